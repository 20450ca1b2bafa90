/*
 * Network share protocols an item can use, or UNKNOWN.
 */
package dune.remoteControl.dataClasses.fileBrowser;

public enum NetworkProtocolType {
	SMB,
	NFS,
	UNKNOWN
}
