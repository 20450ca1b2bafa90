/*
 * Arranges a five-key directional pad, an enter key with an arrow on each side, inside a square
 * that scales to fit. onFinishInflate finds the keys by id and then calls the changeView hook,
 * through which a subclass can replace those keys and the paddings. onLayout measures each child
 * at its natural size and derives separate horizontal and vertical scale factors so three keys in
 * a row, minus two overlaps plus padding, fill the square. It then remeasures every child at
 * exactly its scaled size and places the arrows and the enter key around one center point.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import dune.remoteControl.R;

public class UCControlCircleView extends ViewGroup{

	/**
	 * Key references read by layout; set in onFinishInflate and possibly overwritten by
	 * changeView.
	 */
	protected ImageButton mEnterButton;
	protected ImageButton mArrowLeftButton;
	protected ImageButton mArrowRightButton;
	protected ImageButton mArrowUpButton;
	protected ImageButton mArrowDownButton;
	
	/**
	 * Unscaled pixels by which each arrow overlaps the enter key, also subtracted twice in each
	 * scale denominator.
	 */
	protected int mOverlapSize;
	// mOverlapSize scaled as the buttons are, set by each layout pass.
	private int mScaledOverlapX;
	private int mScaledOverlapY;
	protected int mPaddingLeft;
	protected int mPaddingRight;
	protected int mPaddingTop;
	protected int mPaddingBottom;

	/**
	 * Overlap and paddings are pixel dimensions. Layout scales the overlap with the buttons and
	 * uses the paddings unscaled.
	 */
	public UCControlCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOverlapSize = context.getResources().getDimensionPixelSize(R.dimen.overlapping);
		mPaddingLeft = context.getResources().getDimensionPixelSize(R.dimen.padding_left);
		mPaddingRight = context.getResources().getDimensionPixelSize(R.dimen.padding_right);
		mPaddingTop = context.getResources().getDimensionPixelSize(R.dimen.padding_top);
		mPaddingBottom = context.getResources().getDimensionPixelSize(R.dimen.padding_bottom);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mEnterButton = (ImageButton)findViewById(R.id.uc_control_button_enter);
		mArrowLeftButton = (ImageButton)findViewById(R.id.uc_control_button_arrow_l);
		mArrowRightButton = (ImageButton)findViewById(R.id.uc_control_button_arrow_r);
		mArrowUpButton = (ImageButton)findViewById(R.id.uc_control_button_arrow_u);
		mArrowDownButton = (ImageButton)findViewById(R.id.uc_control_button_arrow_d);
		changeView();
	}
	
	/**
	 * This group doesn't scroll, so a key shows as pressed from its touch-down on, as the repeat
	 * timers that read its pressed state expect.
	 */
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	/**
	 * Hook run once after the default keys are found; it does nothing here.
	 */
	protected void changeView() {}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// Square of the smaller offered side; for example 600 by 400 measures as 400 by 400.
		int size = Math.min(width, height);

		setMeasuredDimension(size, size); 
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The smaller side again, in case the parent assigned a non-square area.
		int size = Math.min(r - l, b - t);
		
		// First pass: an unconstrained measure reads each child's natural size, which the scale
		// factors are built from.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		
		for(int i = 0; i < getChildCount(); i++){
			getChildAt(i).measure(spec, spec);
		}
		
		// Example: natural heights up 100, enter 200, down 100, overlap 20 and paddings 10 and 10
		// give 100+200+100-40+20 = 380; in a 380 px square the factor is 1.0, in a 760 px square
		// it is 2.0.
		float coeficientY = (float)size / (mArrowUpButton.getMeasuredHeight() + 
				mEnterButton.getMeasuredHeight() + 
				mArrowDownButton.getMeasuredHeight() - mOverlapSize * 2 + mPaddingTop + mPaddingBottom);
		
		float coeficientX = (float)size / (mArrowLeftButton.getMeasuredWidth() + 
				mEnterButton.getMeasuredWidth() + 
				mArrowRightButton.getMeasuredWidth() - mOverlapSize * 2 + mPaddingLeft + mPaddingRight);
		
		for(int i = 0; i < getChildCount(); i++){
			View child = getChildAt(i);
			
			// Second pass: EXACTLY specs fix each child's measured size to its scaled size, which
			// the layout helpers read back; the int cast can drop up to a pixel per child.
			int childWidthSpec = MeasureSpec.makeMeasureSpec((int)(child.getMeasuredWidth() * coeficientX), MeasureSpec.EXACTLY);
			int childHeightSpec = MeasureSpec.makeMeasureSpec((int)(child.getMeasuredHeight() * coeficientY), MeasureSpec.EXACTLY);
			child.measure(childWidthSpec, childHeightSpec);
		}
		mScaledOverlapX = (int)(mOverlapSize * coeficientX);
		mScaledOverlapY = (int)(mOverlapSize * coeficientY);
		
		// The center shifts by the padding difference in raw pixels; with the example's equal
		// paddings it stays at 190 in a 380 px square.
		int centerX = size/2 + mPaddingLeft - mPaddingRight;
		int centerY = size/2 + mPaddingTop - mPaddingBottom;
		
		// Both helpers read only measured sizes and the scaled overlaps, so they must follow the
		// second measure pass and the overlap update.
		layoutOutCentredButton(centerX, centerY);
		layoutCenteredButton(centerX, centerY);
	}

	private void layoutOutCentredButton(int centerX, int centerY) {
		
		int top;
		int left;
		int bottom;
		int right;
		
		// Each arrow sits against an edge of the enter button and overlaps it by the scaled
		// overlap.
		top = centerY - mEnterButton.getMeasuredHeight() / 2  + mScaledOverlapY - mArrowUpButton.getMeasuredHeight();
		left = centerX - mArrowUpButton.getMeasuredWidth() /2;
		bottom = top + mArrowUpButton.getMeasuredHeight();
		right = left + mArrowUpButton.getMeasuredWidth();
		mArrowUpButton.layout(left, top, right, bottom);
		
		// The down key starts half the enter height below center, pulled up by the overlap; in the
		// example it spans 270 to 370 and the up key 10 to 110, leaving the 10 px paddings.
		top = mEnterButton.getMeasuredHeight()/2 + centerY - mScaledOverlapY;
		left = centerX - mArrowDownButton.getMeasuredWidth() /2;
		bottom = top + mArrowDownButton.getMeasuredHeight();
		right = left + mArrowDownButton.getMeasuredWidth();
		mArrowDownButton.layout(left, top, right, bottom);
		
		top = centerY - mArrowLeftButton.getMeasuredHeight()/2;
		// Left and right keys mirror the up and down placement horizontally, centered on centerY.
		left = centerX - mEnterButton.getMeasuredWidth()/2 + mScaledOverlapX - mArrowLeftButton.getMeasuredWidth();
		bottom = top + mArrowLeftButton.getMeasuredHeight();
		right = left + mArrowLeftButton.getMeasuredWidth();
		mArrowLeftButton.layout(left, top, right, bottom);
		
		top = centerY - mArrowRightButton.getMeasuredHeight()/2;
		left = mEnterButton.getMeasuredWidth()/2 + centerX - mScaledOverlapX ;
		bottom = top + mArrowRightButton.getMeasuredHeight();
		right = left + mArrowRightButton.getMeasuredWidth();
		mArrowRightButton.layout(left, top, right, bottom);
	}

	private void layoutCenteredButton(int centerX, int centerY) {
		
		int top;
		int left;
		int bottom;
		int right;
		
		top = centerY - mEnterButton.getMeasuredHeight() / 2;
		left = centerX - mEnterButton.getMeasuredWidth() /2 ;
		bottom = top + mEnterButton.getMeasuredHeight();
		right = left + mEnterButton.getMeasuredWidth();
		mEnterButton.layout(left, top, right, bottom);

	}
	
}
