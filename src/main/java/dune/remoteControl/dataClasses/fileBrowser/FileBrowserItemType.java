/*
 * Item kinds; their declaration order sets the sort order used by FileBrowserItemTypeComparator.
 */
package dune.remoteControl.dataClasses.fileBrowser;

public enum FileBrowserItemType {
	SOURCES,
	FAVORITES,
	USB_DRIVE, 
	FOLDER,
	AUDIO,
	VIDEO,
	PICTURE,
	PLAYLIST,
	PLUGIN,
	UNKNOWN,
	SPECIAL_INFO
}
