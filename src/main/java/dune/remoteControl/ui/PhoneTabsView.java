/*
 * A tab bar measured at twice the display width, holding a first and a second screen-wide page of
 * buttons and scrolled so that one page fills the screen. Clicking a button selects it, flips the
 * main button's image and tag when needed, and reports the button to the listener. Drags and
 * flings drive an OverScroller. The inner runnable steps the scroller by reposting itself; when
 * the scroller stops, it pulls the bar back inside 0 to the display width or snaps it to one page.
 * initialize must be called after inflation and before any selection, because it looks up the
 * buttons.
 */
package dune.remoteControl.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.R;

public class PhoneTabsView extends LinearLayout {

	public interface OnChangeListeaner {
		void onChange(ImageButton button);
	}

	private enum TABS {
		MAIN,
		ADDITIONAL;
	}

	private ImageButton mMainButton;
	private ImageButton mDigitsButton;
	private ImageButton mFavoritesButton;
	private ImageButton mOtherButton;
	private ImageButton mMouseButton;
	private ImageButton mMoreNextButton;

	private ImageButton mFileBrowserButton;
	private ImageButton mNowPlayingButton;
	private ImageButton mPlaylistButton;
	private ImageButton mSettingsButton;

	/**
	 * The button now marked selected. It is null until initialize makes the first SelectButton
	 * call.
	 */
	private ImageButton mSelectedButton;
	private OnChangeListeaner mListeaner;
	private Drawable mBackground;
	/**
	 * The display size is read once at construction. The measured width and the scroll limits come
	 * from it, not from the parent's layout size.
	 */
	private int mDisplayWidth;
	private int mDisplayHeight;

	private final MyGestureListner mMyGestureListner;
	private final GestureDetector mGestureDetector;
	private OverScroller mOverScroller;
	/**
	 * Durations in milliseconds: SCROLL_DURATION for each drag step, OVER_SCROLL_DURATION for
	 * pulling back from beyond either end.
	 */
	private final int SCROLL_DURATION = 75;
	private final int OVER_SCROLL_DURATION = 250;
	/**
	 * A quarter of the display width. This is how far a page must be dragged from where it rests
	 * before release snaps to the other page; on a 1080-wide display it is 270.
	 */
	private final int SCROLL_DISTANCE;
	/**
	 * The page the bar last settled on or is heading to. The snap rules in MyGestureListner.run
	 * compare the scroll position against this page.
	 */
	private TABS mCurrentTab = TABS.MAIN;
	/**
	 * The last scroll x that run applied, used for the bounds check once the scroller has
	 * finished.
	 */
	private int mCurrentX;

	public PhoneTabsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this a LinearLayout skips onDraw, and the background would never be drawn.
		setWillNotDraw(false);
		mBackground = context.getResources().getDrawable(R.drawable.tab_bar_bg);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		mDisplayWidth = display.getWidth();
		mDisplayHeight = display.getHeight();
		SCROLL_DISTANCE = mDisplayWidth / 4;

		mMyGestureListner = new MyGestureListner();
		mGestureDetector = new GestureDetector(context, mMyGestureListner);

		mOverScroller = new OverScroller(context);
	}

	public void initialize(DuneHD_RC activity, OnChangeListeaner listeaner) {
		mListeaner = listeaner;
		initialize(activity);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The background spans from one view width left of the origin to two widths right, so it
		// also covers the area shown while scrolled or overscrolled.
		mBackground.setBounds(-getWidth(), 0, getWidth() * 2, getHeight());
		mBackground.draw(canvas);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		float scaleFactor = getScaleFactor();

		// Each child gets an equal share of twice the display width, and its height follows the
		// width-to-height ratio of the main drawable. For example, with a 1080 display, no padding
		// and 10 children, each is 216 wide, and a 200x100 image makes each 108 tall. The bar
		// reports itself 2160 wide whatever spec the parent passes.
		int childWidth = (mDisplayWidth*2 - getPaddingLeft() - getPaddingRight()) / getChildCount();
		int childHeight = (int)(childWidth / scaleFactor);
		setMeasuredDimension(mDisplayWidth*2, getPaddingTop() + childHeight + getPaddingBottom());
		int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
		int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}
	}

	private float getScaleFactor() {
		Bitmap main = BitmapFactory.decodeResource(getResources(), R.drawable.main);
		// Falls back to a ratio of 1, which gives square children, if decoding returns null.
		return (main != null) ? (float)main.getWidth() / main.getHeight() : 1;
	}

	public void initialize(DuneHD_RC activity) {

		mMainButton = (ImageButton)findViewById(R.id.phone_tabs_main);
		mDigitsButton = (ImageButton)findViewById(R.id.phone_tabs_digits);
		mFavoritesButton = (ImageButton)findViewById(R.id.phone_tabs_favorites);
		mOtherButton = (ImageButton)findViewById(R.id.phone_tabs_other);
		mMouseButton = (ImageButton)findViewById(R.id.phone_tabs_mouse);
		mMoreNextButton = (ImageButton)findViewById(R.id.phone_tabs_more_next);
		mFileBrowserButton = (ImageButton)findViewById(R.id.phone_tabs_file_browser);
		mNowPlayingButton = (ImageButton)findViewById(R.id.phone_tabs_now_playing);
		mPlaylistButton = (ImageButton)findViewById(R.id.phone_tabs_playlist);
		mSettingsButton = (ImageButton)findViewById(R.id.phone_tabs_settings);

		// The tag starts at 1; each SelectButton on this button flips it through
		// arrangeMainButton.
		mMainButton.setTag(Integer.valueOf(1));
		mMainButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setMain();
			}
		});
		mDigitsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setDigits();
			}
		});
		mFavoritesButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setGesture();
			}
		});
		mOtherButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setOther();
			}
		});
		mMouseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setMouse();
			}
		});
		mMoreNextButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				setAdditionalTab(1000);
			}
		});
		mFileBrowserButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setFileBrowser();
			}
		});
		mNowPlayingButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setNowPlaying();
			}
		});
		mPlaylistButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setPlaylist();
			}
		});
		mSettingsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setSettings();
			}
		});

		// Starts a zero-length scroll one display width to the right and marks the second page as
		// current, so the first scroll step moves the bar there without animation.
		mOverScroller.startScroll(mOverScroller.getCurrX(), mOverScroller.getCurrY(), mDisplayWidth, 0, 0);
		mCurrentTab = TABS.ADDITIONAL;
		// setMain and then update each run SelectButton on the main button, so the tag flips
		// twice. It goes from 1 to 0, which briefly shows the gesture panel, then back to 1, which
		// shows the main panel. The button is left with the gesture image.
		setMain();
		update();
	}

	public void update()
	{
		SelectButton(mSelectedButton);
	}

	/**
	 * Flips the main button when it is pressed, or when another button is pressed while main was
	 * selected. Tag 0 switches to the gesture image and tag 1; any other tag switches to the main
	 * image and tag 0. Pressing main again and again alternates the panel PhoneMainView shows.
	 * Leaving main and coming back flips twice, so the same panel returns.
	 */
	private void arrangeMainButton(ImageButton nowPressedButton){
		if(mSelectedButton == mMainButton && nowPressedButton != mMainButton || nowPressedButton == mMainButton){
			if( mMainButton.getTag() == Integer.valueOf(0) ){
				mMainButton.setImageResource(R.drawable.phone_gesture_tab_button);
				mMainButton.setTag(Integer.valueOf(1));
			} else {
				mMainButton.setImageResource(R.drawable.phone_main_tab_button);
				mMainButton.setTag(Integer.valueOf(0));
			}
		}
	}

	public void setMain(){
		SelectButton(mMainButton);
	}

	public void setDigits(){
		SelectButton(mDigitsButton);
	}

	public void setGesture(){
		SelectButton(mFavoritesButton);
	}

	public void setOther(){
		SelectButton(mOtherButton);
	}

	public void setMouse(){
		SelectButton(mMouseButton);
	}

	public void setAdditionalTab(Integer animationTime)
	{
		// Animates from the scroller's current x to half the view's width, the start of the second
		// page. Posting the runnable starts the frame steps.
		mOverScroller.startScroll(mOverScroller.getCurrX(), 0, (getWidth() / 2) - mOverScroller.getCurrX(), 0, animationTime);
		mCurrentTab = TABS.ADDITIONAL;
		post(mMyGestureListner);
	}
	
	public void setMainTab(Integer animationTime)
	{
		// Scrolls back by the current x, which ends at 0, the first page.
		mOverScroller.startScroll(mOverScroller.getCurrX(), 0, -mOverScroller.getCurrX(), 0, animationTime);
		mCurrentTab = TABS.MAIN;
		post(mMyGestureListner);
	}
	
	public void setFileBrowser() {
		SelectButton(mFileBrowserButton);
	}

	public void setNowPlaying() {
		SelectButton(mNowPlayingButton);
	}

	public void setPlaylist() {
		SelectButton(mPlaylistButton);
	}

	public void setSettings() {
		SelectButton(mSettingsButton);
		// Unlike the other setters, this one also slides the bar to the second page.
		setAdditionalTab(1000);
	}

	public ImageButton getMainButton() {
		return mMainButton;
	}

	public ImageButton getDigitsButton() {
		return mDigitsButton;
	}

	public ImageButton getGestureButton() {
		return mFavoritesButton;
	}

	public ImageButton getOtherButton() {
		return mOtherButton;
	}

	public ImageButton getMoreNextButton() {
		return mMoreNextButton;
	}

	public ImageButton getMouseButton() {
		return mMouseButton;
	}

	public ImageButton getFileBrowserButton() {
		return mFileBrowserButton;
	}

	public ImageButton getNowPlayingButton() {
		return mNowPlayingButton;
	}

	public ImageButton getPlaylistButton() {
		return mPlaylistButton;
	}

	public ImageButton getSettingsButton() {
		return mSettingsButton;
	}

	/**
	 * Order matters: the main button's tag must be flipped before the listener runs, because
	 * PhoneMainView reads that tag to choose between two panels.
	 */
	private void SelectButton(ImageButton button) {
		if (mSelectedButton != null) {
			mSelectedButton.setSelected(false);
		}
		arrangeMainButton(button);
		mSelectedButton = button;
		mSelectedButton.setSelected(true);
		callListeaner();
	}

	private void callListeaner() {
		if (mListeaner != null) {
			mListeaner.onChange(mSelectedButton);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);
		
		Log.d("PhoneTabsView", "onInterceptTouchEvent: X = " + this.getScrollX());
		
		// Every touch is fed to the gesture detector, but returning false lets the buttons still
		// get their clicks while drags and flings also move the bar.
		mGestureDetector.onTouchEvent(ev);
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		// Returning true keeps delivering the rest of a gesture that starts on the bar outside any
		// button.
		return true;
	}

	@Override
	public void computeScroll() {
		// Runs during drawing; posting the runnable here keeps the scroller being stepped after
		// each invalidate in run.
		post(mMyGestureListner);
	}


	/**
	 * Handles the gesture callbacks and also serves as the scroll stepper: each post of this
	 * Runnable advances the OverScroller by one step.
	 */
	private class MyGestureListner extends GestureDetector.SimpleOnGestureListener implements Runnable{
		
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			Log.d("PhoneTabsView", "onFling: " + velocityX);
			
			// A leftward fling, with negative velocity, goes to the second page; any other fling
			// goes to the first.
			if (velocityX < 0) {
				setAdditionalTab(1000);
			}
			else {
				setMainTab(1000);
			}
			
			post(this);
			
			return true;
		}
		
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			Log.d("PhoneTabsView", "onScroll: " + getScrollX() + " " + mOverScroller.getCurrX());
			// Each drag step starts a short scroll from the current scroll x by the finger's
			// distance. A finger moving left gives a positive distanceX, so the bar scrolls right.
			mOverScroller.startScroll(getScrollX(), 0, (int)distanceX, 0, SCROLL_DURATION);
			post(this);
			return true;
		}

		public void run() {
			// While the scroller is still running, this applies its x, redraws and reposts itself.
			if (mOverScroller.computeScrollOffset()) {
				
				mCurrentX = mOverScroller.getCurrX();
				scrollTo(mCurrentX, 0);

				invalidate();

				post(this);
			} else {
				// Past either end, the bar is pulled back to the nearer edge; for example, at -50
				// it scrolls +50 back to 0.
				if (mCurrentX < 0) {
					mOverScroller.startScroll(mCurrentX, 0, -mCurrentX, 0, OVER_SCROLL_DURATION);
				} else if (mCurrentX > mDisplayWidth) {
					mOverScroller.startScroll(mCurrentX, 0, mDisplayWidth - mCurrentX, 0, OVER_SCROLL_DURATION);
				} else if (mCurrentTab == TABS.MAIN && getScrollX() > 0 && getScrollX() <= SCROLL_DISTANCE) {
					setMainTab(1000);
				} else if (mCurrentTab == TABS.MAIN && getScrollX() > SCROLL_DISTANCE) {
					setAdditionalTab(1000);
				} else if (mCurrentTab == TABS.ADDITIONAL && getScrollX() < mDisplayWidth && getScrollX() >= mDisplayWidth - SCROLL_DISTANCE) {
					setAdditionalTab(1000);
				} else if (mCurrentTab == TABS.ADDITIONAL && getScrollX() < mDisplayWidth - SCROLL_DISTANCE) {
					setMainTab(1000);
				}
			}
		}
	}
}
