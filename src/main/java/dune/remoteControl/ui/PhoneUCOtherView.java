/*
 * Panel of fifteen extra remote keys for the phone layout. initialize() binds each key to this
 * view's onClick. The class declares View.OnClickListener but does not define the method, so
 * onClick comes from UCView. show() makes the view visible before the base show() runs, and hide()
 * only sets it GONE.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.R;

public class PhoneUCOtherView extends UCView implements IPhoneUserControlView, View.OnClickListener  {

    public PhoneUCOtherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(DuneHD_RC activity) {
        super.initialize(activity);

        // Unlike the main panel, which rebinds on every show(), this panel binds its listeners
        // once here.
        initButtons();
    }

    private void initButtons() {
        findViewById(R.id.phone_uc_other_eject).setOnClickListener(this);
        findViewById(R.id.phone_uc_other_rec).setOnClickListener(this);
        findViewById(R.id.phone_uc_other_power).setOnClickListener(this);
        findViewById(R.id.phone_uc_other_setup).setOnClickListener(this);
        findViewById(R.id.phone_uc_other_repeat).setOnClickListener(this);
        findViewById(R.id.phone_uc_other_subtitle).setOnClickListener(this);
        findViewById(R.id.phone_uc_other_mute).setOnClickListener(this);
        findViewById(R.id.phone_uc_other_search).setOnClickListener(this);
        findViewById(R.id.phone_uc_other_mode).setOnClickListener(this);
        findViewById(R.id.phone_uc_other_audio).setOnClickListener(this);
        findViewById(R.id.phone_uc_other_zoom).setOnClickListener(this);
        findViewById(R.id.phone_uc_other_shuffle_pip).setOnClickListener(this);
        findViewById(R.id.phone_uc_other_angle_rotate).setOnClickListener(this);
        findViewById(R.id.phone_uc_other_url).setOnClickListener(this);
        findViewById(R.id.phone_uc_other_dune).setOnClickListener(this);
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

}
