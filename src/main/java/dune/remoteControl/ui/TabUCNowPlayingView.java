/*
 * Tablet version of the now-playing panel, reusing the phone version's setup steps and adding
 * switches for an inherited request-ignoring flag.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.util.AttributeSet;

import dune.remoteControl.DuneHD_RC;

public class TabUCNowPlayingView extends PhoneUCNowPlayingView
{
	public TabUCNowPlayingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void initialize(final DuneHD_RC actv)
	{
		// The activity is stored before the three setup steps run.
		mActivity = actv;
		initializeValues();
		initializeViewVariables();
		initializePlaybackButtons();
	}

	public void startRequestsIgnoring()
	{
		mIsIgnoring = true;
	}

	public void stopRequestsIgnoring()
	{
		mIsIgnoring = false;
	}
}
