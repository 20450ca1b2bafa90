/*
 * Now-playing panel for the phone layout. While shown, it polls the player status once a second
 * and mirrors it into a file-name label, a time label and a seek bar that can also send a new
 * position. Polling runs on a Timer thread, but the status, counters and views are read and
 * written in Runnables posted to the UI thread. initialize() must precede show(), because polling
 * uses the views found in initializeViewVariables(). Channel and volume keys repeat while held, as
 * on the main panel.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.R;
import dune.remoteControl.client.SearchManager;
import dune.remoteControl.client.commandSender.CommandSender;
import dune.remoteControl.client.commandSender.commandResult.CommandResult;
import dune.remoteControl.client.commandSender.commandResult.PlaybackStatusCommandResult;
import dune.remoteControl.dataClasses.nowPlaying.PlayerStatus;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneUCNowPlayingView extends UCView implements IPhoneUserControlView {
    protected static final int REPEATING_CLICK_FIRST_DELAY = 1000;
    protected static final int REPEATING_CLICK_DELAY = 500;

    protected Timer mTimer = null;
    /**
     * Last parsed status, or null after a poll with no XML result; refreshPlaybackViews() does
     * nothing while it is null.
     */
    protected PlayerStatus mCurrentStatus = null;
    protected SeekBar mSeekBar;
    protected TextView mFileNameTextView;
    protected TextView mCurrentTimeStatusTextView;
    /**
     * True while the user drags the seek bar, so polled positions do not move the thumb under the
     * finger.
     */
    protected Boolean mIsIgnoring = false;
    protected ImageView mConnectionProblemImage;
    protected Boolean mIsAlertShown;
    /**
     * Upcoming poll results whose views update is skipped; set to 1 after a seek so the first poll
     * after it is not applied.
     */
    protected Integer mScanIterationsToBeIgnored;
    protected Integer mScanIterationsDidFail;
    /**
     * Starts true so the first switch to idle really resets the views; setNoPlayback() acts only
     * on the change from playing to idle.
     */
    protected Boolean mIsPlayback;

    public PhoneUCNowPlayingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void initializePlaybackButtons() {

        findViewById(R.id.phone_uc_now_playing_info).setOnClickListener(this);
        findViewById(R.id.phone_uc_now_playing_mute).setOnClickListener(this);

        initImageButton(R.id.phone_uc_now_playing_channel_up);
        initImageButton(R.id.phone_uc_now_playing_channel_down);

        initImageButton(R.id.phone_uc_now_playing_vol_up);
        initImageButton(R.id.phone_uc_now_playing_vol_down);

        findViewById(R.id.phone_uc_now_playing_button_play).setOnClickListener(this);
        findViewById(R.id.phone_uc_now_playing_button_pause).setOnClickListener(this);
        findViewById(R.id.phone_uc_now_playing_button_previous).setOnClickListener(this);
        findViewById(R.id.phone_uc_now_playing_button_next).setOnClickListener(this);
        findViewById(R.id.phone_uc_now_playing_button_stop).setOnClickListener(this);
        findViewById(R.id.phone_uc_now_playing_button_slow).setOnClickListener(this);
        findViewById(R.id.phone_uc_now_playing_button_fb).setOnClickListener(this);
        findViewById(R.id.phone_uc_now_playing_button_ff).setOnClickListener(this);

    }

    private void initImageButton(int aResourceId) {
        final ImageButton aButton = (ImageButton)findViewById(aResourceId);
        aButton.setTag(R.id.TAG_ONLINE_ID, 0);
        aButton.setOnTouchListener(mRepeatingButtonListener);
        aButton.setOnClickListener(this);
    }

    protected void initializeColorButtons() {
        findViewById(R.id.phone_uc_now_playing_button_red).setOnClickListener(this);
        findViewById(R.id.phone_uc_now_playing_button_green).setOnClickListener(this);
        findViewById(R.id.phone_uc_now_playing_button_yellow).setOnClickListener(this);
        findViewById(R.id.phone_uc_now_playing_button_blue).setOnClickListener(this);
    }

    protected void initializeViewVariables() {

        mSeekBar = (SeekBar) findViewById(R.id.phone_uc_now_playing_seek_bar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mIsIgnoring = false;
                mScanIterationsToBeIgnored = 1;
                CommandSender.sharedCommandSender().setNowPlayingMediaPosition(mSeekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mIsIgnoring = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                mCurrentTimeStatusTextView.setText(makeTimeStatusString(mSeekBar.getProgress(), mSeekBar.getMax()));
            }
        });

        mFileNameTextView = (TextView)findViewById(R.id.phone_uc_now_playing_file_name);
        mCurrentTimeStatusTextView = (TextView)findViewById(R.id.phone_uc_now_playing_status_time);

        mConnectionProblemImage = (ImageView)findViewById(R.id.uc_now_playing_connection_problem_indicator);
    }

    protected void initializeValues() {
        mCurrentStatus = null;
        mIsPlayback = true;
        mIsAlertShown = false;
        mScanIterationsToBeIgnored = 0;
        mScanIterationsDidFail = 0;
    }

    @Override
    public void initialize(DuneHD_RC activity) {
        super.initialize(activity);

        // The seek bar listener writes to mCurrentTimeStatusTextView, which is assigned later in
        // the same method, before any poll can move the bar.
        initializeValues();
        initializeViewVariables();
        initializePlaybackButtons();
        initializeColorButtons();
    }

    private OnTouchListener mRepeatingButtonListener = new OnTouchListener() {

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // Same repeat start as on the main panel: on a press with no chain marked and a device
            // address accepted by SearchManager.checkIpForDune, it marks the button and schedules
            // the first repeat after 1000 ms.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!Integer.valueOf(R.id.TAG_ONLINE_ID).equals(v.getTag(R.id.TAG_ONLINE_ID))) {
                    if (SearchManager.checkIpForDune(mActivity.getCurrentDeviceIP())) {

                        v.setTag(R.id.TAG_ONLINE_ID, R.id.TAG_ONLINE_ID);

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
     * Later calls do nothing until refreshPlaybackViews() sets mIsPlayback back to true.
     */
    private void setNoPlayback() {

        if (mIsPlayback) {

           // setMax and setProgress can trigger onProgressChanged, which would write a label from
           // max 100 such as 00:00/01:40, so the fixed 00:00/00:00 text must come afterwards.
           mSeekBar.setMax(100);
           mSeekBar.setProgress(0);
           mSeekBar.setEnabled(false);

            mFileNameTextView.setText(mActivity.getResources().getString(R.string.now_playing_playback_idle));
            mFileNameTextView.setTextColor(Color.LTGRAY);

            mCurrentTimeStatusTextView.setText("00:00/00:00");
            mCurrentTimeStatusTextView.setTextColor(Color.LTGRAY);

            mIsPlayback = false;
        }
    }

    /**
     * Formats two second counts as position/total, each field zero-padded to at least two digits.
     * Hours show only when the total reaches an hour: 65 of 250 gives 01:05/04:10, and 3725 of
     * 7384 gives 01:02:05/02:03:04.
     */
    private String makeTimeStatusString(Integer secondsFromStart, Integer allSeconds) {
        String timeStatus;

        int positionHours = secondsFromStart / 3600;
        int positionMinutes = (secondsFromStart % 3600) / 60;
        int positionSeconds = secondsFromStart % 60;

        int hours = allSeconds / 3600;
        int minutes = (allSeconds % 3600) / 60;
        int seconds = allSeconds % 60;

        String positionHoursString;
        if (positionHours >= 10)
            positionHoursString = String.valueOf(positionHours);
        else
            positionHoursString = "0" + positionHours;

        String positionMinutesString;
        if (positionMinutes >= 10)
            positionMinutesString = String.valueOf(positionMinutes);
        else
            positionMinutesString = "0" + positionMinutes;

        String positionSecondsString;
        if (positionSeconds >= 10)
            positionSecondsString = String.valueOf(positionSeconds);
        else
            positionSecondsString = "0" + positionSeconds;

        String hoursString;
        if (hours >= 10)
            hoursString = String.valueOf(hours);
        else
            hoursString = "0" + hours;

        String minutesString;
        if (minutes >= 10)
            minutesString = String.valueOf(minutes);
        else
            minutesString = "0" + minutes;

        String secondsString;
        if (seconds >= 10)
            secondsString = String.valueOf(seconds);
        else
            secondsString = "0" + seconds;

        if (hours == 0)
            timeStatus = positionMinutesString + ":" + positionSecondsString + "/" + minutesString + ":" + secondsString;
        else
            timeStatus = positionHoursString + ":" + positionMinutesString + ":" + positionSecondsString + "/" + hoursString
                            + ":" + minutesString + ":" + secondsString;

        return timeStatus;
    }

    /**
     * Counts one more failed poll and shows the connection indicator, the same steps the polling
     * callback takes on a null result.
     */
    private void handleConnectingPromlems() {
        mScanIterationsDidFail = mScanIterationsDidFail + 1;
        mConnectionProblemImage.setVisibility(View.VISIBLE);
    }

    /**
     * Skips entirely during a drag or with no status held. Any held status clears the failure
     * count and hides the indicator, even when the bar is pressed.
     */
    private void refreshPlaybackViews() {

        if (!mIsIgnoring && mCurrentStatus != null) {

            mIsAlertShown = false;
            mScanIterationsDidFail = 0;
            mConnectionProblemImage.setVisibility(View.INVISIBLE);

            // Only the state file_playback, in any case, counts as playing; every other state goes
            // to setNoPlayback().
            if (!mSeekBar.isPressed()) {
                if (mCurrentStatus.getPlayerState().equalsIgnoreCase("file_playback")) {
                    if (!mIsPlayback) {
                        mCurrentTimeStatusTextView.setTextColor(Color.WHITE);
                    }

                    mIsPlayback = true;

                    mSeekBar.setEnabled(true);

                    // Rewritten only when the URL changes, so a repeated status does not reset or
                    // refocus the label every second.
                    if (!mFileNameTextView.getText().toString().equalsIgnoreCase(mCurrentStatus.getPlaybackUrl())) {
                        mFileNameTextView.setText(mCurrentStatus.getPlaybackUrl());
                        mFileNameTextView.setTextColor(Color.WHITE);
                        mFileNameTextView.requestFocus();
                    }

                    mCurrentTimeStatusTextView.setText(makeTimeStatusString(
                            mCurrentStatus.getPlaybackPosition(), mCurrentStatus.getPlaybackDuration()));

                    // The max is set before the progress, so a new position beyond the old max is
                    // not clamped by the seek bar.
                    mSeekBar.setMax(mCurrentStatus.getPlaybackDuration());
                    mSeekBar.setProgress(mCurrentStatus.getPlaybackPosition());

                } else {
                    setNoPlayback();
                }
            }
        }
    }

    /**
     * Shows the held status at once, then polls with no initial delay and a 1000 ms period.
     */
    public void startPlayerStateScanning() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                refreshPlaybackViews();
            }
        });

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Runs on the Timer thread; only a result reporting an XML response is cast to
                // PlaybackStatusCommandResult, and any other becomes null.
                CommandResult commandResult = CommandSender.sharedCommandSender().getPlayerStatus();

                PlaybackStatusCommandResult result = (PlaybackStatusCommandResult) (commandResult.isXmlResponse()
                        ? commandResult : null);

                final PlaybackStatusCommandResult parsedResult = result;

                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Written here on the UI thread, where refreshPlaybackViews() reads it.
                        mCurrentStatus = (parsedResult != null) ? parsedResult.playbackStatus : null;

                        // On a skipped tick the status field still updates but the views wait; a
                        // null result counts a failure. Example after a seek: the counter is 1,
                        // the next tick only decrements it, and the tick after refreshes.
                        if (mScanIterationsToBeIgnored > 0) {
                            mScanIterationsToBeIgnored = mScanIterationsToBeIgnored - 1;
                        } else if (parsedResult == null) {

                            mScanIterationsDidFail = mScanIterationsDidFail + 1;

                            mConnectionProblemImage.setVisibility(View.VISIBLE);

                        } else {
                            refreshPlaybackViews();
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Does nothing when no timer is held; cancel stops further ticks.
     */
    public void stopPlayerStateScanning() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void hide() {
        stopPlayerStateScanning();
        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        startPlayerStateScanning();
        setVisibility(View.VISIBLE);

        super.show();
    }

    /**
     * Same loop as on the main panel: on a Timer thread, it posts a click and rechecks after 500
     * ms while pressed, then resets the tag to 0.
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
