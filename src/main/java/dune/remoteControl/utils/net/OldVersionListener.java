/*
 * Callback run on the first launch after an older version set the reboot flag.
 */
package dune.remoteControl.utils.net;

public interface OldVersionListener {
	void onFirstLounchAfterOldVersion();
}
