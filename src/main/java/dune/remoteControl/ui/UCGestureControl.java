/*
 * Turns swipes and taps on a touch area into arrow and enter commands sent to the player.
 * initialize must supply the activity before any touch is handled, as both handlers reach the code
 * sender through it, and any send that reports failure triggers noDeviceIP.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.util.AttributeSet;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.layout.TouchLayout;

public class UCGestureControl extends TouchLayout{
	
	private DuneHD_RC mActivity;

	public UCGestureControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initialize(DuneHD_RC activity) {
		mActivity = activity;
	}
	
	@Override
	protected void proccesEvent(double angle) {
		// Adding 45 turns the four 90-degree sectors centered on the axes into ranges starting at
		// 0; a swipe at 100 degrees becomes 145 and sends up, one at 30 becomes 75 and sends
		// right.
		angle = (45 + angle) % 360;
		
		if(angle < 90){
			if(!mActivity.getCodeSender().sendArrowRight()) mActivity.noDeviceIP();
			
		}else if(angle < 180) {
			if(!mActivity.getCodeSender().sendArrowUp()) mActivity.noDeviceIP();
		
		} else if(angle < 270) {
			if(!mActivity.getCodeSender().sendArrowLeft()) mActivity.noDeviceIP();
		
		} else {
			if(!mActivity.getCodeSender().sendArrowDown()) mActivity.noDeviceIP();
		}
	}

	@Override
	protected void onTouchClick() {
		if(!mActivity.getCodeSender().sendEnter()) mActivity.noDeviceIP();
	}
	
}
