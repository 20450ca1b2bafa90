/*
 * Variant of the directional circle for a tab layout: it keeps all of the parent's measuring and
 * positioning and only swaps which children and paddings that logic uses.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import dune.remoteControl.R;

public class UCControlCircleTabView extends UCControlCircleView {


	public UCControlCircleTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Runs at the end of the parent's onFinishInflate, so these lookups replace the default key
	 * references and the tab paddings replace the constructor's before any layout pass; the
	 * overlap keeps the parent's value.
	 */
	@Override
	protected void changeView() {
		mEnterButton = (ImageButton)findViewById(R.id.uc_control_button_tab_enter);
		mArrowLeftButton = (ImageButton)findViewById(R.id.uc_control_button_tab_arrow_l);
		mArrowRightButton = (ImageButton)findViewById(R.id.uc_control_button_tab_arrow_r);
		mArrowUpButton = (ImageButton)findViewById(R.id.uc_control_button_tab_arrow_u);
		mArrowDownButton = (ImageButton)findViewById(R.id.uc_control_button_tab_arrow_d);
		
		mPaddingLeft = getContext().getResources().getDimensionPixelSize(R.dimen.tab_padding_left);
		mPaddingRight = getContext().getResources().getDimensionPixelSize(R.dimen.tab_padding_right);
		mPaddingTop = getContext().getResources().getDimensionPixelSize(R.dimen.tab_padding_top);
		mPaddingBottom = getContext().getResources().getDimensionPixelSize(R.dimen.tab_padding_bottom);
	}
}
