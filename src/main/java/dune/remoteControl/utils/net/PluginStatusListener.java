/*
 * Callback for being told the device's plugin is an old one.
 */
package dune.remoteControl.utils.net;

public interface PluginStatusListener {
	void onOldPlugin();
}
