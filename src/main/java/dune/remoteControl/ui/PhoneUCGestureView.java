/*
 * Gesture panel for the phone layout. initialize() hands the activity to the embedded
 * UCGestureControl and binds seven shortcut buttons to this view's inherited click handler. show()
 * makes the view visible before the base show() runs, and hide() only sets it GONE.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.R;

public class PhoneUCGestureView extends UCView implements IPhoneUserControlView {

    public PhoneUCGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);

        super.show();
    }

    @Override
    public void initialize(DuneHD_RC activity) {
        super.initialize(activity);

        // Reads mActivity only after super.initialize(activity) has run, so the base class has
        // seen the activity first.
        UCGestureControl gestureControl = (UCGestureControl) findViewById(R.id.gesture_control);
        gestureControl.initialize(mActivity);

        findViewById(R.id.phone_uc_gesture_popup).setOnClickListener(this);
        findViewById(R.id.phone_uc_gesture_info).setOnClickListener(this);
        findViewById(R.id.phone_uc_gesture_topmenu).setOnClickListener(this);
        findViewById(R.id.phone_uc_gesture_play).setOnClickListener(this);
        findViewById(R.id.phone_uc_gesture_enter).setOnClickListener(this);
        findViewById(R.id.phone_uc_gesture_return).setOnClickListener(this);
        findViewById(R.id.phone_uc_gesture_stop).setOnClickListener(this);
    }

}
