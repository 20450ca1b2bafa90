/*
 * Digit keypad panel for the phone layout. initialize() binds the digit, clear and select keys to
 * this view's inherited click handler, and gives the keyboard button its own listener that goes
 * through KeyboardClient. show() makes the view visible before the base show() runs, and hide()
 * only sets it GONE.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.R;
import dune.remoteControl.client.keyboard.KeyboardClient;
import dune.remoteControl.utils.net.Action;

public class PhoneUCDigitsView extends UCView implements IPhoneUserControlView, Runnable {
    private static final String TAG = PhoneUCDigitsView.class.getSimpleName();

    private ImageButton mKeyboardButton;

    public PhoneUCDigitsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(DuneHD_RC activity) {
        super.initialize(activity);

        // Kept as a field because run() changes its background later, so initialize() has to run
        // before run() is called.
        mKeyboardButton = (ImageButton)findViewById(R.id.phone_uc_digits_button_keyboard);
        mKeyboardButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing reaches KeyboardClient unless Action.prepareToAction() returns true.
                // This view goes in as two of the arguments, so the client also receives the
                // Runnable whose run() restores the button.
                if (Action.prepareToAction()) {
                    KeyboardClient.sharedKeyboardClient().checkKeyboard(PhoneUCDigitsView.this, PhoneUCDigitsView.this, mKeyboardButton, mActivity, R.drawable.phone_digit_keyboard_alert, true);
                }
            }
        });

        initButtons();
    }

    private void initButtons() {
        findViewById(R.id.phone_uc_digits_button_one).setOnClickListener(this);
        findViewById(R.id.phone_uc_digits_button_two).setOnClickListener(this);
        findViewById(R.id.phone_uc_digits_button_three).setOnClickListener(this);
        findViewById(R.id.phone_uc_digits_button_four).setOnClickListener(this);
        findViewById(R.id.phone_uc_digits_button_five).setOnClickListener(this);
        findViewById(R.id.phone_uc_digits_button_six).setOnClickListener(this);
        findViewById(R.id.phone_uc_digits_button_seven).setOnClickListener(this);
        findViewById(R.id.phone_uc_digits_button_eight).setOnClickListener(this);
        findViewById(R.id.phone_uc_digits_button_nine).setOnClickListener(this);
        findViewById(R.id.phone_uc_digits_button_clear).setOnClickListener(this);
        findViewById(R.id.phone_uc_digits_button_zero).setOnClickListener(this);
        findViewById(R.id.phone_uc_digits_button_select).setOnClickListener(this);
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
    public void run() {
        // Sets the ordinary keyboard drawable; checkKeyboard is given a separate alert drawable
        // for the other look.
        mKeyboardButton.setBackgroundResource(R.drawable.button_phone_digit_keyboard);
    }
}
