/*
 * Receives the action tag of the clicked popup button.
 */
package dune.remoteControl.fileBrowserTab;

public interface FileBrowserPopupDelegate {
    void onPopupButtonClick(Integer aActionTag);
}
