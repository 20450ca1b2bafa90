/*
 * A tablet remote-control panel that turns button presses into commands sent through the
 * activity's code sender. initialize looks up each child view by id and attaches a click handler
 * that calls one send method; when that send returns false, the handler calls noDeviceIP on the
 * activity. The arrow, volume and channel buttons also share a touch listener. It starts a timer
 * chain that keeps clicking the button while it stays pressed, and each button's tag serves as the
 * "chain running" flag. show/hide toggle the whole panel, showGesture/showMain swap between the
 * gesture pad and the main circle, and initialize must run before any of them.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.Dune_HD_RC_Application;
import dune.remoteControl.R;
import dune.remoteControl.client.SearchManager;
import dune.remoteControl.tcp.MouseTcpClient;
import dune.remoteControl.utils.net.Action;

import java.util.Timer;
import java.util.TimerTask;

public class TabUCView extends LinearLayout implements IPhoneUserControlView {
    /**
     * Milliseconds from the press to the first automatic click. Later clicks follow every
     * REPEATING_CLICK_DELAY ms. Example: holding an arrow for 2.2 s gives automatic clicks at
     * 1000, 1500 and 2000 ms. The check at 2500 ms finds the button released and ends the chain,
     * and the normal click on release adds one more.
     */
    private static final int REPEATING_CLICK_FIRST_DELAY = 1000;
    private static final int REPEATING_CLICK_DELAY = 500;

    /**
     * Set only in initialize and used by every handler, so any call before initialize fails on
     * this null field.
     */
    private DuneHD_RC mActivity;

    /**
     * Shown instead of mMainCircle by showGesture, and hidden again by showMain.
     */
    private UCGestureControl mGestureControl;
    /**
     * Holds the enter and arrow buttons, which initializeCenter looks up inside this group rather
     * than in the whole panel.
     */
    private ViewGroup mMainCircle;


    /**
     * Shared by every repeating button and keyed on the view's tag: 0 means idle, 1 means a chain
     * is scheduled or running. getTag() is dereferenced directly, so each view must get setTag(0)
     * before this listener is attached.
     */
    private OnTouchListener mRepeatingButtonListener = new OnTouchListener() {
        @Override public boolean onTouch(final View v, MotionEvent event) {
            // A chain starts only on ACTION_DOWN, only when none is already running for this view,
            // and only when the current device IP passes checkIpForDune. Otherwise the press
            // behaves as a plain button.
            if (event.getAction() == MotionEvent.ACTION_DOWN && !v.getTag().equals(1) &&
                    SearchManager.checkIpForDune(mActivity.getCurrentDeviceIP())) {
                // Marking the view before scheduling means a second ACTION_DOWN during the 1000 ms
                // wait cannot schedule a parallel chain.
                v.setTag(1);
                // Each press gets its own Timer with a single task. The task cancels the timer so
                // its thread ends, then calls performRepeatingClick on that timer thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        performRepeatingClick((ImageView) v);
                    }
                }, REPEATING_CLICK_FIRST_DELAY);
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling
            // still sets its pressed state and fires the normal click on release.
            // performRepeatingClick relies on that pressed state.
            return false;
        }
    };

    /**
     * Used for inflation from XML. It wires nothing, so the owner must call initialize once the
     * children exist.
     */
    public TabUCView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the activity first because every listener attached below reads it. The
     * initializeCenter call must come after mMainCircle is assigned, since it searches only inside
     * that group.
     */
    @Override
    public void initialize(DuneHD_RC activity) {
        mActivity = activity;

        // The gesture control gets the same activity so it can send on its own.
        mGestureControl = (UCGestureControl) findViewById(R.id.tab_gesture_control);
        mGestureControl.initialize(mActivity);

        mMainCircle = (ViewGroup) findViewById(R.id.tab_main_circle);

        initializeButtonsDigit();
        initializeButtonsOther();
        initializeButtonsPlauback();

        initializeSideButton();
        initializeCenter();
    }

    @Override
    public void hide() {
        // GONE rather than INVISIBLE, so the hidden panel takes no layout space.
        setVisibility(GONE);
    }

    @Override
    public void show() {
        // On the first show after launch, the method only clears the first-launch flag and skips
        // the status check. Every later show posts the check instead.
        if (Dune_HD_RC_Application.isFirstLounch())
            Dune_HD_RC_Application.avoidFirstLounch();
        else
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The network and plugin check runs only when prepareToAction(false) returns
                    // true.
                    if (Action.prepareToAction(false))
                        MouseTcpClient.sharedMouseTcpClient().checkNetworkAndPluginStatus(false);
                }
            });

        setVisibility(VISIBLE);
    }

    /**
     * Exactly one of the two areas is visible after this call; showMain restores the other. The
     * prepareToAction result is ignored here.
     */
    public void showGesture() {
        mGestureControl.setVisibility(VISIBLE);
        mMainCircle.setVisibility(GONE);
        Action.prepareToAction(false);
    }

    public void showMain() {
        mGestureControl.setVisibility(GONE);
        mMainCircle.setVisibility(VISIBLE);
    }

    // Keeps clicking the button while it stays pressed
    private void performRepeatingClick(final ImageView aButton) {
        // Runs on a Timer thread. The drawable state array is scanned for state_pressed. Finding
        // it sends one click and schedules the next step in REPEATING_CLICK_DELAY ms. Not finding
        // it ends the chain by resetting the tag.
        int[] states = aButton.getDrawableState();
        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                // performClick is handed to the UI thread because it touches the view and runs the
                // button's click handler, which calls the code sender.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        aButton.performClick();
                    }
                });

                // A fresh single-use Timer per step, cancelled by its own task. This way at most
                // one pending step exists per chain, and finished timer threads do not accumulate.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override public void run() {
                        timer.cancel();
                        performRepeatingClick(aButton);
                    }
                }, REPEATING_CLICK_DELAY);
                // Returning here skips the tag reset, so the flag stays 1 for the whole chain. New
                // ACTION_DOWN events on this button do not start a second one.
                return;
            }
        }
        // Not pressed: resetting the flag to 0 lets the next press on this button start a new
        // chain.
        aButton.setTag(0);
    }

    /**
     * Enter is a plain click. The four arrows repeat while held, and each gets tag 0 before the
     * shared touch listener is attached.
     */
    private void initializeCenter() {
        mMainCircle.findViewById(R.id.uc_control_button_tab_enter).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every send call in this class follows the same rule: a false result means the
                // command could not be sent, and the activity's noDeviceIP is invoked.
                if (!mActivity.getCodeSender().sendEnter()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        final ImageButton left = (ImageButton) mMainCircle.findViewById(R.id.uc_control_button_tab_arrow_l);
        // Required before the touch listener, which reads the tag on the first press.
        left.setTag(0);
        // The touch listener only schedules repeats. The click listener below does the sending for
        // both normal and repeated clicks.
        left.setOnTouchListener(mRepeatingButtonListener);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendArrowLeft()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        final ImageButton up = (ImageButton) mMainCircle.findViewById(R.id.uc_control_button_tab_arrow_u);
        up.setTag(0);
        up.setOnTouchListener(mRepeatingButtonListener);
        up.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendArrowUp()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        final ImageButton right = (ImageButton) mMainCircle.findViewById(R.id.uc_control_button_tab_arrow_r);
        right.setTag(0);
        right.setOnTouchListener(mRepeatingButtonListener);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendArrowRight()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        final ImageButton down = (ImageButton) mMainCircle.findViewById(R.id.uc_control_button_tab_arrow_d);
        down.setTag(0);
        down.setOnTouchListener(mRepeatingButtonListener);
        down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendArrowDown()) {
                    mActivity.noDeviceIP();
                }
            }
        });
    }

    /**
     * Volume and channel buttons repeat while held, like the arrows. Info, return, popup and top
     * send once per click. These are found in the whole panel, not inside mMainCircle.
     */
    private void initializeSideButton() {
        findViewById(R.id.tab_side_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendInfo()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        final ImageButton volUp = (ImageButton) findViewById(R.id.tab_side_vol_up);
        // Tag must be 0 before the repeating listener sees a press; the same holds for every
        // repeating button below.
        volUp.setTag(0);
        volUp.setOnTouchListener(mRepeatingButtonListener);
        volUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendVolumeUp()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        final ImageButton volDown = (ImageButton) findViewById(R.id.tab_side_vol_down);
        volDown.setTag(0);
        volDown.setOnTouchListener(mRepeatingButtonListener);
        volDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendVolumeDown()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        // Single-click only: with no touch listener and no tag, holding this button sends nothing
        // extra.
        findViewById(R.id.tab_side_return).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendReturn()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_side_popup).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendPopupMenu()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        // Channel up and down use the same repeat chain as volume, so holding one steps through
        // channels every 500 ms after the first second.
        final ImageButton channelUp = (ImageButton) findViewById(R.id.tab_side_channel_up);
        channelUp.setTag(0);
        channelUp.setOnTouchListener(mRepeatingButtonListener);
        channelUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendChannelUp()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        final ImageButton channelDown = (ImageButton) findViewById(R.id.tab_side_channel_down);
        channelDown.setTag(0);
        channelDown.setOnTouchListener(mRepeatingButtonListener);
        channelDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendChannelDown()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_side_top).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendTopMenu()) {
                    mActivity.noDeviceIP();
                }
            }
        });
    }

    /**
     * Every playback button sends exactly one command per click, with no repeat. The fb button is
     * wired to sendReward and ff to sendForward.
     */
    private void initializeButtonsPlauback() {
        findViewById(R.id.tab_playback_record).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendRecord()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_playback_setup).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendSetup()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        // Eject uses the same false-result handling as the other buttons; nothing here checks
        // playback state first.
        findViewById(R.id.tab_playback_eject).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendEject()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_playback_play).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendPlay()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_playback_pause).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendPause()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_playback_prev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendPrevious()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_playback_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendNext()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_playback_stop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendStop()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_playback_slow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendSlow()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_playback_fb).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendReward()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_playback_ff).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendForward()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        // The four lettered buttons a–d each map one-to-one to sendA through sendD.
        findViewById(R.id.tab_playback_a).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendA()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_playback_b).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendB()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_playback_c).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendC()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_playback_d).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendD()) {
                    mActivity.noDeviceIP();
                }
            }
        });
    }

    /**
     * Mode, mute, power, search, audio, subtitle, shuffle, url, dune, repeat, zoom and angle each
     * send one command per click.
     */
    private void initializeButtonsOther() {
        findViewById(R.id.tab_other_mode).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendMode()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_other_mute).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendMute()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        // Power is a plain click like the rest, so a held press sends it once, on release.
        findViewById(R.id.tab_other_power).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendPower()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_other_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendSearch()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_other_audio).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendAudio()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_other_subtitle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendSubtitle()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_other_shuffle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendShuffle()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_other_url).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendUrl()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_other_dune).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendDune()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_other_repeat).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendRepeat()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_other_zoom).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendZoom()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_other_angle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendAngle()) {
                    mActivity.noDeviceIP();
                }
            }
        });
    }

    /**
     * Digits 1–9 and 0, plus clear and select, each send one command per click. Clear is wired
     * between digit 9 and digit 0, matching the keypad order, not numeric order.
     */
    private void initializeButtonsDigit() {
        findViewById(R.id.tab_digit_1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendDigit1()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_digit_2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendDigit2()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_digit_3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendDigit3()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_digit_4).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendDigit4()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_digit_5).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendDigit5()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_digit_6).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendDigit6()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_digit_7).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendDigit7()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_digit_8).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendDigit8()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_digit_9).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendDigit9()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        // Clear and select share the keypad but call their own send methods rather than a digit
        // method.
        findViewById(R.id.tab_digit_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendClear()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        findViewById(R.id.tab_digit_0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendDigit0()) {
                    mActivity.noDeviceIP();
                }
            }
        });

        // Select uses the same false-result handling, so a missing device reports through
        // noDeviceIP like every other button.
        findViewById(R.id.tab_digit_select).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mActivity.getCodeSender().sendSelect()) {
                    mActivity.noDeviceIP();
                }
            }
        });
    }
}
