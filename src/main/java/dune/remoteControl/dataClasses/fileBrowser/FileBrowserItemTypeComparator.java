/*
 * Sorts file browser items by the declaration order of their type, so a FOLDER (ordinal 3) sorts
 * before an AUDIO item (ordinal 4). The three branches cover every case, so 666 is never returned.
 */
package dune.remoteControl.dataClasses.fileBrowser;

import java.util.Comparator;

public class FileBrowserItemTypeComparator implements Comparator<FileBrowserItem> {

	@Override
	public int compare(FileBrowserItem obj1, FileBrowserItem obj2) {
		int returnValue = 666;
		if(obj1.getType().ordinal() < obj2.getType().ordinal()) {
			returnValue = -1;
		} else {
			if(obj1.getType().ordinal() == obj2.getType().ordinal()) {
				returnValue = 0;
			} else {
				if(obj1.getType().ordinal() > obj2.getType().ordinal()) {
					returnValue = 1;
				}
			}
		}
		return returnValue;
	}
}
