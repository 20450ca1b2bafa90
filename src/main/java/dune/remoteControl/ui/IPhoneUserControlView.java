/*
 * Contract for a control view that is first given the activity and is then hidden or shown.
 */
package dune.remoteControl.ui;

import dune.remoteControl.DuneHD_RC;

public interface IPhoneUserControlView {
	public void hide();
	public void show();
	public void initialize(DuneHD_RC aActivity);
}
