/*
 * Three states for a command status in a reply: missing, failed or ok.
 */
package dune.remoteControl.client.commandSender.commandResult.enums;

public enum CommandStatusType {
	noCommandStatusTag,
	commandStatusFailed,
	commandStatusOk
}
