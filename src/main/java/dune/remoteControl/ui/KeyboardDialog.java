/*
 * Text-entry dialog that sends its text through the shared keyboard client. While it is shown, an
 * orientation listener turns device rotation into a requested orientation for the activity and
 * resizes the layout to portrait or landscape sizes computed once in onCreate. show, send and
 * dismiss switch that listener on and off, and the activity is put back to portrait on opening and
 * on dismissal. Cancel closes at once when the text is unchanged; otherwise it asks through a
 * CancelDialog, which may write mOriginalString or call showKeyboard and dismiss.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.R;
import dune.remoteControl.client.keyboard.KeyboardClient;
import dune.remoteControl.controls.SingleDialog;
import dune.remoteControl.utils.Utils;

public class KeyboardDialog extends SingleDialog {
    private int mPortraitWidth;
    private int mPortaitHeight;

    private int mLandscapeWidth;
    private int mLandscapeHeight;

    /**
     * Text the field started with. cancel compares the current text against it, and null stands
     * for an empty field.
     */
    public String mOriginalString;

    /**
     * Gate read by the orientation listener; sensor events are dropped while it is false, as
     * during a send.
     */
    private boolean isAutorotatingEnabled = false;

    private DuneHD_RC mActivity;
    private Button mSendButton;
    private Button mCancelButton;

    public OrientationEventListener myOrientationEventListener;

    private EditText mEditText;

    /**
     * Created on the first cancel with changed text and reused afterwards.
     */
    private CancelDialog mCancelDialog = null;

    public KeyboardDialog(DuneHD_RC activity, String originalString) {
        super(activity);
        mOriginalString = originalString;
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCanceledOnTouchOutside(true);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.keyboard_dialog_layout, null);

        int width = 0;
        int height = 0;

        height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // Approximates the status bar as 25 dp converted to pixels; at density 3.0 that is 75.
        int statusBarHeight = (int) Math.ceil(25 * mActivity.getResources().getDisplayMetrics().density);

        // Swaps the values so that width is always the shorter side, whatever the current
        // orientation.
        if (width > height) {
            int tempWidth = width;
            width = height;
            height = tempWidth;
        }

        // For a 1080 by 1920 display at density 3.0, portrait is 1040 wide by 960 high, and
        // landscape is 1880 wide by 1080 - 75 - 90 = 915 high.
        mPortaitHeight = (height / 2);
        mPortraitWidth = width - 40;

        mLandscapeHeight = width - statusBarHeight - 90;
        mLandscapeWidth = height - 40;

        ((LinearLayout) view).setMinimumHeight(mPortaitHeight);
        ((LinearLayout) view).setMinimumWidth(mPortraitWidth);
        // The minimum sizes use the portrait values because show locks the activity to portrait.
        setContentView(view);

        mSendButton = (Button) view.findViewById(R.id.keyboard_dialog_send);
        mCancelButton = (Button) view.findViewById(R.id.keyboard_dialog_cancel);

        mEditText = (EditText) view.findViewById(R.id.keyboard_dialog_text_edit);
        mEditText.setSingleLine(false);
        mEditText.setLines(4);
        // onKey fires for both key down and key up, so one Back press can call cancel twice; the
        // isShowing check in cancel keeps the confirmation from opening twice. Returning false
        // leaves the event unconsumed.
        mEditText.setOnKeyListener(
                new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                KeyboardDialog.this.cancel();
                                break;
                        }
                        return false;
                    }
                });

        // Tapping the field brings back a hidden soft keyboard.
        mEditText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showKeyboard();
                    }
                });

        if (mOriginalString != null) {
            mEditText.setText(mOriginalString);
        }

        mSendButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardDialog.this.send();
                    }
                });

        mCancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardDialog.this.cancel();
                    }
                });

        // Asks for the soft keyboard to be visible whenever the dialog window gets input focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // onCreate runs once per dialog, so this listener is built once; show, send and dismiss
        // only enable or disable it.
        if (myOrientationEventListener == null) {
            myOrientationEventListener = initializeAutorotateListener();
        }

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.3f;
    }

    private OrientationEventListener initializeAutorotateListener() {

        OrientationEventListener myOrientationEventListener = new OrientationEventListener(mActivity) {

            @Override
            public void disable() {
                super.disable();
                Log.d("KeyboardDialog", "onOrientationChanged: " + "disable");
            }

            @Override
            public void onOrientationChanged(int rotation) {
                if (isAutorotatingEnabled) {
                    int requestedOrientation = 0;
                    // Looked up on each sensor event from the dialog's content.
                    LinearLayout ll = (LinearLayout) findViewById(R.id.keyboard_dialog_linear_layout);
                    // The sensor gives no orientation, for example, when the device lies flat.
                    if (rotation != ORIENTATION_UNKNOWN) {
                        if (Utils.isTablet()) {
                            // Shifts tablet readings back by 90 degrees before mapping: 30 becomes
                            // -60, which wraps to 300 and maps to landscape.
                            rotation = rotation - 90;
                            if (rotation < 0) {
                                rotation = rotation + 360;
                            }
                        }
                        // The four ranges split the circle at 45, 135, 225 and 315. A reading of
                        // exactly 315 matches none of them and keeps the initial 0, which equals
                        // SCREEN_ORIENTATION_LANDSCAPE, so it also yields landscape.
                        if ((rotation > 315 || (rotation >= 0 && rotation < 45))) {
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        }
                        if (rotation >= 135 && rotation < 225) {
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        }
                        if (rotation >= 45 && rotation < 135) {
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        }
                        if (rotation >= 225 && rotation < 315) {
                            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        }
                        // Acts only when the orientation changes, so the steady stream of sensor
                        // events does not re-request the orientation or redo the layout each time.
                        if (mActivity.getRequestedOrientation() != requestedOrientation) {
                            mActivity.setRequestedOrientation(requestedOrientation);
                            FrameLayout.LayoutParams layoutParams;
                            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                layoutParams = new FrameLayout.LayoutParams(mLandscapeWidth, mLandscapeHeight);
                            } else {
                                layoutParams = new FrameLayout.LayoutParams(mPortraitWidth, mPortaitHeight);
                            }
                            ll.setLayoutParams(layoutParams);
                        }
                    }

                }
            }
        };
        return myOrientationEventListener;
    }

    @Override
    public void show() {
        // Locks the activity to portrait before showing, matching the portrait minimum sizes.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.show();
        // Enabled after super.show because the first show runs onCreate, which creates the
        // listener.
        isAutorotatingEnabled = true;
        myOrientationEventListener.enable();
    }

    /**
     * Rotation is paused during the send. Success dismisses the dialog, which keeps rotation off;
     * a false result or an exception shows a message and switches rotation back on.
     */
    private void send() {
        isAutorotatingEnabled = false;
        myOrientationEventListener.disable();
        try {
            // Sends the whole current text on the calling thread.
            if (KeyboardClient.sharedKeyboardClient().sendData(mActivity, mEditText.getText().toString())) {
                dismiss();
                return;
            } else {
                mActivity.showQuickMessage("Failed data send!");
                Log.d("KeyboardDialog", "send: " + "else");

            }
        } catch (Exception e) {
            mActivity.showQuickMessage("Failed data send!");
            isAutorotatingEnabled = true;
            myOrientationEventListener.enable();
        }
        isAutorotatingEnabled = true;
        myOrientationEventListener.enable();
    }

    @Override
    public void cancel() {
        String editTextString = mEditText.getText().toString();

        if ((mOriginalString == null && editTextString.equalsIgnoreCase("")) || (mOriginalString != null && mOriginalString.equals(editTextString))) {
            super.cancel();
        } else {
            if (mCancelDialog != null) {
                if (!mCancelDialog.isShowing()) {
                    mCancelDialog.show();
                }
            } else {
                // Passes the portrait width, from which the confirmation subtracts its own margin.
                mCancelDialog = new CancelDialog(getContext(), this, editTextString, mPortraitWidth);
                mCancelDialog.show();
            }
        }
    }

    @Override
    public void dismiss() {
        isAutorotatingEnabled = false;
        myOrientationEventListener.disable();
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.dismiss();
    }

    /**
     * Shared with the confirmation's No button; SHOW_IMPLICIT marks the request as one the user
     * did not explicitly make.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
    }
}
