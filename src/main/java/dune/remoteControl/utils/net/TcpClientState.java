/*
 * Stages of the TCP client's connection, from disconnected through waiting states to connected.
 */
package dune.remoteControl.utils.net;

public enum TcpClientState {
	disconnected,
	waitingForPluginStatus,
	waitingForConnection,
	waitingForReconnection,
	connected
}
