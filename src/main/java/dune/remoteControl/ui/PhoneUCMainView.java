/*
 * Main remote panel for the phone layout: arrows and enter, channel and volume, menu, playback and
 * colour keys. Unlike the other panels, it binds every listener in show(), so each showing rebinds
 * them and resets the repeat marker on the arrow, channel and volume buttons. Those buttons also
 * get a touch listener that keeps firing clicks from Timer threads while held, with the
 * TAG_ONLINE_ID tag recording whether a repeat chain is already running.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import dune.remoteControl.R;
import dune.remoteControl.client.SearchManager;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneUCMainView extends UCView implements IPhoneUserControlView {
    /**
     * Milliseconds held before the first repeated click, then between later repeats.
     */
    protected static final int REPEATING_CLICK_FIRST_DELAY = 1000;
    protected static final int REPEATING_CLICK_DELAY = 500;

    public PhoneUCMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);

        // Setting a listener again replaces the previous one, so rebinding on every show() does
        // not stack handlers.
        initArrowControls();
        initSideButtons();
        initMainButtons();
        initPlaybackButtons();
        initColorButton();

        super.show();
    }

    private void initArrowControls() {
        findViewById(R.id.uc_control_button_enter).setOnClickListener(this);

        initImageButton(R.id.uc_control_button_arrow_d);
        initImageButton(R.id.uc_control_button_arrow_l);
        initImageButton(R.id.uc_control_button_arrow_u);
        initImageButton(R.id.uc_control_button_arrow_r);

    }

    private void initSideButtons() {
        initImageButton(R.id.uc_control_button_channel_up);
        initImageButton(R.id.uc_control_button_channel_down);
        initImageButton(R.id.uc_control_button_vol_up);
        initImageButton(R.id.uc_control_button_vol_down);
    }

    private void initMainButtons() {
        findViewById(R.id.uc_control_button_info).setOnClickListener(this);
        findViewById(R.id.uc_control_button_return).setOnClickListener(this);
        findViewById(R.id.uc_control_button_popup_menu).setOnClickListener(this);
        findViewById(R.id.uc_control_button_top_menu).setOnClickListener(this);
    }

    private void initPlaybackButtons() {
        findViewById(R.id.phone_uc_main_button_play).setOnClickListener(this);
        findViewById(R.id.phone_uc_main_button_pause).setOnClickListener(this);
        findViewById(R.id.phone_uc_main_button_previous).setOnClickListener(this);
        findViewById(R.id.phone_uc_main_button_next).setOnClickListener(this);
        findViewById(R.id.phone_uc_main_button_stop).setOnClickListener(this);
        findViewById(R.id.phone_uc_main_button_slow).setOnClickListener(this);
        findViewById(R.id.phone_uc_main_button_fb).setOnClickListener(this);
        findViewById(R.id.phone_uc_main_button_ff).setOnClickListener(this);
    }

    private void initColorButton() {
        findViewById(R.id.phone_uc_main_button_red).setOnClickListener(this);
        findViewById(R.id.phone_uc_main_button_green).setOnClickListener(this);
        findViewById(R.id.phone_uc_main_button_yellow).setOnClickListener(this);
        findViewById(R.id.phone_uc_main_button_blue).setOnClickListener(this);
    }

    /**
     * Tag 0 means no repeat chain; the touch listener stores R.id.TAG_ONLINE_ID itself as the
     * running marker. The normal click listener stays, so a short tap still sends one click.
     */
    private void initImageButton(int aResourceId) {
        final ImageButton aButton = (ImageButton)findViewById(aResourceId);
        aButton.setTag(R.id.TAG_ONLINE_ID, 0);
        aButton.setOnTouchListener(mRepeatingButtonListener);
        aButton.setOnClickListener(this);
    }

    private OnTouchListener mRepeatingButtonListener = new OnTouchListener() {

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // Only a press starts a chain, and only if none is marked on this button and
            // SearchManager.checkIpForDune accepts the current device address. Returning false
            // leaves the event to the button, so its pressed state and ordinary click still
            // happen.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Integer.valueOf(R.id.TAG_ONLINE_ID).equals(v.getTag(R.id.TAG_ONLINE_ID))) {
                    if (SearchManager.checkIpForDune(mActivity.getCurrentDeviceIP())) {

                        v.setTag(R.id.TAG_ONLINE_ID, R.id.TAG_ONLINE_ID);

                        // Each Timer runs one task and cancels itself inside it, ending its
                        // thread.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                timer.cancel();
                                performRepeatingClick((ImageView)v);
                            }
                        }, REPEATING_CLICK_FIRST_DELAY);
                    }
                }
            }

            return false;
        }
    };

    /**
     * Runs on a Timer thread. While the button reports state_pressed, it posts a click to the UI
     * thread and rechecks 500 ms later; once the button is released, it resets the tag to 0 so the
     * next press can start a chain. Example: held for 2.2 s, repeats fire at about 1.0, 1.5 and
     * 2.0 s, the 2.5 s check finds it released, and the ordinary click on release makes four
     * clicks.
     */
    private void performRepeatingClick(final ImageView aButton) {
        for (int aState :aButton.getDrawableState()) {
            if (aState == android.R.attr.state_pressed) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        aButton.performClick();
                    }
                });
                final Timer aTimer = new Timer();
                aTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        aTimer.cancel();
                        performRepeatingClick(aButton);
                    }
                }, REPEATING_CLICK_DELAY);
                return;
            }
        }
        aButton.setTag(R.id.TAG_ONLINE_ID, 0);
    }
}
