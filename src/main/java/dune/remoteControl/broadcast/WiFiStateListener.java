package dune.remoteControl.broadcast;

/**
 * Callbacks WiFiBroadcast runs on each registered listener after every connectivity broadcast.
 */
public interface WiFiStateListener {
	void onConnected();
	void onDisconnected();
}
