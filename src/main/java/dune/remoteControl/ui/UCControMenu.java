/*
 * Lays out a remote-control panel: a square directional circle centered between four corner
 * buttons, with volume keys on the left edge and channel keys on the right, each pair split by a
 * marker image at mid-height. onFinishInflate looks up every child by id, onMeasure fixes the
 * panel height from its width, and onLayout derives scale factors from a 464 by 400 reference
 * frame. It then places the circle, the corner buttons and the side buttons in that order. The
 * circle's edge comes from mCircleSize, which only onMeasure sets, so layout relies on measure
 * having run first.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import dune.remoteControl.R;

public class UCControMenu extends ViewGroup {
	
	/**
	 * Pixels taken off the circle size beyond the info button's width, read once from resources.
	 */
	private int mOverlapping;
	private ImageButton mReturn;
	private ImageButton mInfo;
	
	private ImageButton mTopMenu;
	private ImageButton mPopupMenu;
	
	private UCControlCircleView mCircleView;
	/**
	 * Edge of the square circle view and also the panel's measured height; set in onMeasure and
	 * read by layoutMainCircle.
	 */
	private int mCircleSize;
	
	private ImageButton mVolUp;
	private ImageButton mVolDown;
	private ImageButton mChannelUp;
	private ImageButton mChannelDown;
	
	private ImageView mImageCheckLeft;
	private ImageView mImageCheckRight;
	
	/**
	 * Ratios of the actual panel size to the 464 by 400 reference, set at the start of every
	 * onLayout before any layout helper reads them.
	 */
	private float mComprCoefWidth;
	private float mComprCoefHeigth;
	
	public UCControMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOverlapping = context.getResources().getDimensionPixelSize(R.dimen.button_circle_overlapping);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The inflated layout must contain each of these ids, since the layout pass dereferences
		// every field without a null check.
		mReturn = (ImageButton) findViewById(R.id.uc_control_button_return);
		mInfo = (ImageButton) findViewById(R.id.uc_control_button_info);

		mTopMenu = (ImageButton) findViewById(R.id.uc_control_button_top_menu);
		mPopupMenu = (ImageButton) findViewById(R.id.uc_control_button_popup_menu);
		
		mCircleView = (UCControlCircleView) findViewById(R.id.phone_uc_control_menu_cirle);
		
		mVolUp = (ImageButton) findViewById(R.id.uc_control_button_vol_up);
		mVolDown = (ImageButton) findViewById(R.id.uc_control_button_vol_down);
		mChannelUp = (ImageButton) findViewById(R.id.uc_control_button_channel_up);
		mChannelDown = (ImageButton) findViewById(R.id.uc_control_button_channel_down);
		
		mImageCheckLeft = (ImageView) findViewById(R.id.uc_control_chek_left);
		mImageCheckRight = (ImageView) findViewById(R.id.uc_control_chek_right);
		
	}
	
	/**
	 * This group doesn't scroll, so a key shows as pressed from its touch-down on, as the repeat
	 * timers that read its pressed state expect.
	 */
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Each child gets an unconstrained measure so the side buttons report natural sizes, which
		// layoutSideButtons then scales.
		int measureSpecWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int measureSpecHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		
		for(int i = 0; i < getChildCount(); i++){
			getChildAt(i).measure(measureSpecWidth, measureSpecHeight);
		}
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The info button's width as layoutMainButtons will lay it out: 90 of the 464 reference.
		// Example: width 464, info 90, overlap 10 gives a 364 px high menu.
		mCircleSize = width - ((int) (90 * (float) width / 464) + mOverlapping);
		
		setMeasuredDimension(width, mCircleSize);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int width = r - l;
		int height = b - t;
		int left = 0;
		int top =0;
		
		// Example: a 464 by 364 panel gives 1.0 horizontally and 0.91 vertically, so the 100 px
		// reference corner button becomes 91 px high.
		mComprCoefWidth = (float)(width - left) / 464;
		mComprCoefHeigth = (float)(height - top) / 400;

		// The helpers get the panel's own coordinates with origin 0,0 rather than l and t, because
		// child positions are relative to this group.
		layoutMainCircle(left, top, width, height);
		layoutMainButtons(left, top, width, height);
		layoutSideButtons(left, top, width, height);
		
	}
	
	private void layoutSideButtons(int l, int t, int r, int b) {
		// Vertical midpoint of the panel; the marker images straddle it, the up keys end half an
		// image height above it and the down keys start half an image height below it.
		int height = (t + b)/ 2;
		int buttonWidth = (int) (mVolUp.getMeasuredWidth() * mComprCoefWidth);
		int buttonHeigth = (int) (mVolUp.getMeasuredHeight() * mComprCoefHeigth);
		int imageHalfHeigth = (int) (mImageCheckLeft.getMeasuredHeight()* mComprCoefHeigth / 2);
		// Only the right marker uses this width, 9 px narrower and kept flush with the right edge;
		// the left marker takes the full button width.
		int imageWidth = buttonWidth - 9;
		
		mVolUp.layout(l, height - buttonHeigth - imageHalfHeigth, l + buttonWidth, height - imageHalfHeigth);
		mVolDown.layout(l, height + imageHalfHeigth, l + buttonWidth, height + buttonHeigth + imageHalfHeigth);
		mChannelUp.layout(r - buttonWidth, height - buttonHeigth - imageHalfHeigth, r, height - imageHalfHeigth);
		mChannelDown.layout(r - buttonWidth, height + imageHalfHeigth, r, height + buttonHeigth + imageHalfHeigth);
		mImageCheckLeft.layout(l, height - imageHalfHeigth, l + buttonWidth, height + imageHalfHeigth);
		mImageCheckRight.layout(r - imageWidth, height - imageHalfHeigth, r, height + imageHalfHeigth);
		
	}

	private void layoutMainCircle(int l, int t, int r, int b) {
		// Centers the square in the panel; when the panel gets its measured height, equal to
		// mCircleSize, top comes out 0 and the circle fills the height.
		int left = (r - l)/2 - mCircleSize/2;
		int top = (b - t)/2 - mCircleSize/2;
		mCircleView.layout(left, top, left + mCircleSize, top + mCircleSize);
	}

	private void layoutMainButtons(int l, int t, int r, int b) {
		// Corner buttons are 90 by 100 in the reference frame, matching the 90 that onMeasure
		// subtracts; info and return sit on the left, popup and top menu on the right.
		int buttonWidth = (int) (90 * mComprCoefWidth);
		int buttonHeight = (int) (100 * mComprCoefHeigth);
		
		mInfo.layout(l, t, l + buttonWidth, t + buttonHeight);
		mPopupMenu.layout(r - buttonWidth, t, r, t + buttonHeight);
		mTopMenu.layout(r - buttonWidth, b - buttonHeight, r, b);
		mReturn.layout(l, b - buttonHeight, l + buttonWidth, b);
	}
	
}
