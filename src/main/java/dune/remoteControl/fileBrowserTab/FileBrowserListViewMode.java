/*
 * Selects whether the file browser shows detail rows or tiles.
 */
package dune.remoteControl.fileBrowserTab;

public enum FileBrowserListViewMode {
    DETAILS,
    TILE
}
