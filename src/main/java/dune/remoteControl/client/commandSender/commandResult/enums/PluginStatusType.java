/*
 * Plugin status values, from unknown through ok to setup or run failure.
 */
package dune.remoteControl.client.commandSender.commandResult.enums;

public enum PluginStatusType {
	pluginStatusUnknown,
	pluginStatusOk,
	PluginStatusOkFirstTime,
	pluginStatusSetupFailed,
	pluginStatusRunFailed
}
