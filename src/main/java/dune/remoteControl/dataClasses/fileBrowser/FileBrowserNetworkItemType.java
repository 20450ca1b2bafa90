/*
 * Levels of a network file browser entry, from browser to source.
 */
package dune.remoteControl.dataClasses.fileBrowser;

public enum FileBrowserNetworkItemType {
	BROWSER,
	PROTOCOL,
	DOMAIN,
	SERVER,
	SOURCE,
	UNKNOWN
}
