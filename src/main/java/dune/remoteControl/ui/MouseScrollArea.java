/*
 * Scroll strip that turns a gesture direction into one-step scroll commands for the shared mouse
 * client. initialize sets the minimum gesture length to 15.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.util.AttributeSet;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.layout.TouchLayout;
import dune.remoteControl.tcp.MouseTcpClient;

public class MouseScrollArea extends TouchLayout {
	
	private DuneHD_RC mActivity;
	
	final int SCROLL_SENSITIVITY = 15;

	public MouseScrollArea(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initialize(DuneHD_RC aActivity){
		mActivity = aActivity;
		mMinLength = SCROLL_SENSITIVITY;
	}

	@Override
	protected void onTouchClick() {
	}

	@Override
	protected void proccesEvent(double aLengthProportion) {
		
		// Rotates the direction by 45 degrees: 80 gives 125 and sends -1, and 250 gives 295 and
		// sends +1. Other directions send nothing.
		double angle = (aLengthProportion + 45) % 360;
		
		if(angle > 90 && angle < 180){
			MouseTcpClient.sharedMouseTcpClient().sendCircleOffset(-1);
		}
		else {
			if (angle > 270){
				MouseTcpClient.sharedMouseTcpClient().sendCircleOffset(1);
			}
		}
	}	
}
