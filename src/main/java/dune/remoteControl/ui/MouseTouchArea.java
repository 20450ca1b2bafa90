/*
 * Touch surface that forwards down, move and up events to a listener and also detects clicks and
 * long clicks itself. A press records its start point and time and starts a 900 ms timer. Moving
 * more than 10 pixels from the start, or lifting, sets a flag that stops the timer from reporting
 * a long click. A lift within 300 ms without such movement reports a click.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MouseTouchArea extends LinearLayout {

	private static final int LONG_CLICK_TIMEOUT = 900;
	private static final int SHORT_CLICK_TIMEOUT = 300;

	OnMouseTouchListener mListener;
	float mStartX = 0;
	float mStartY = 0;
	Calendar mTouchTime = null;
	Timer mLongClickTimer = null;
	boolean mClickResetByMoving = false;

	public MouseTouchArea(Context aContext, AttributeSet aAttributeSet) {
		super(aContext, aAttributeSet);
	}

	public void initialize(final OnMouseTouchListener aListener) {

		mListener = aListener;

		OnTouchListener mouseTouchListener = new OnTouchListener() {

			@Override 
			public boolean onTouch(View view, MotionEvent event) {

				// Without a listener the touch is not consumed and nothing is tracked.
				if (mListener == null) {
					return false;
				}

				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					// This view's own state is updated before the listener is called.
					onTouchDown(event);
					mListener.onTouchDown(event);
					break;

				case MotionEvent.ACTION_UP:
					onTouchUp(event);
					mListener.onTouchUp(event);
					break;

				case MotionEvent.ACTION_MOVE:
					onTouchMove(event);
					mListener.onTouchMove(event);
					break;

				}

				// Consuming every event keeps the later move and up events of the same gesture
				// coming to this view.
				return true;
			}
		};

		this.setOnTouchListener(mouseTouchListener);
	}

	public void setListener(OnMouseTouchListener aListener) {
		this.mListener = aListener;
	}

	private void startLongClickTimer() {

		if (mLongClickTimer != null) {
			mLongClickTimer.cancel();
			mLongClickTimer = null;
		}

		mLongClickTimer = new Timer();
		// The task runs on the timer's own thread, not the UI thread, so onLongClick is called
		// there.
		mLongClickTimer.schedule(new TimerTask() {

			@Override
			public void run() {

				if (mListener != null && !mClickResetByMoving) {
					mListener.onLongClick();
				}
			}
		}, LONG_CLICK_TIMEOUT);
	}

	private void onTouchDown(MotionEvent aEvent) {
		mStartX = aEvent.getX();
		mStartY = aEvent.getY();
		mTouchTime = Calendar.getInstance();
		mClickResetByMoving = false;

		startLongClickTimer();
	}

	private void onTouchMove(MotionEvent aEvent) {

		double distance = getDistanceBetweenPoints(mStartX, aEvent.getX(), mStartY, aEvent.getY());
		// Distance is measured from the start point each time, so moving back within range clears
		// the flag. A move from 0, 0 to 6, 8 is exactly 10 and still counts as a click.
		mClickResetByMoving = distance > 10;
	}

	private void onTouchUp(MotionEvent aEvent) {

		if (mTouchTime != null) {

			// calculate how much time took from touch down to up
			long timeUp = Calendar.getInstance().getTimeInMillis() - mTouchTime.getTimeInMillis();

			if (mListener != null && timeUp < SHORT_CLICK_TIMEOUT && !mClickResetByMoving) {
				mListener.onClick();
			}
		}

		// Setting the flag here, rather than cancelling the timer, is what keeps a pending long
		// click from firing after the lift.
		mClickResetByMoving = true;
		mStartX = 0;
		mStartY = 0;
		mTouchTime = null;
	}

	private double getDistanceBetweenPoints(float x1, float x2, float y1, float y2) {
		return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}

	public interface OnMouseTouchListener {
		public void onTouchDown(MotionEvent aEvent);
		public void onTouchUp(MotionEvent aEvent);
		public void onTouchMove(MotionEvent aEvent);
		public void onClick();
		public void onLongClick();
	}
}
