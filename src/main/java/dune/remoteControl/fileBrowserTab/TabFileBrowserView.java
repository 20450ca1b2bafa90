/*
 * A tablet file-browser screen with a now-playing panel at the bottom that the user opens or
 * closes by tapping or dragging a handle button. Touches on the handle go through the listener to
 * the down, move and up handlers, which move mState through Pressed, Drag and Animate and change
 * mCurrentOffset. While mState is not Idle, dispatchDraw places the children by hand from that
 * offset instead of using the normal layout. animateNowPlayingView posts one frame at a time until
 * the target offset is reached, then returns to Idle and starts or stops the panel's player-state
 * scanning.
 */
package dune.remoteControl.fileBrowserTab;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.R;
import dune.remoteControl.ui.TabUCNowPlayingView;
import dune.remoteControl.utils.Utils;

public class TabFileBrowserView extends PhoneUCFileBrowserView {
  private enum State {
    Idle,
    Pressed,
    Drag,
    Animate
  }

  /**
   * Vertical movement, in pixels, that a press may make and still count as a tap rather than a
   * drag.
   */
  private final int TAP_RANGE = 8;

  private PullToRefresh mFileBrowserTable;
  private LinearLayout mTopBar;
  private TabUCNowPlayingView mNowPlayingView;
  private ImageButton mDragger;

  /**
   * Time in milliseconds for a full open or close; shorter distances get a proportional share.
   */
  private final int DEFAULT_ANIMATION_TIME = 500;
  private State mState = State.Idle;

  /**
   * Revealed height of the panel in pixels, kept by setCurrentOffset between 0 (closed) and the
   * panel's height (fully open).
   */
  private int mCurrentOffset = 0;
  /**
   * Reference Y during a drag, chosen so that the offset equals mStartPosition minus the current
   * Y.
   */
  private int mStartPosition = 0;

  public TabFileBrowserView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void initialize(DuneHD_RC activity) {
    super.initialize(activity);
    mTopProgressBar = (ProgressBar) findViewById(R.id.top_bar_activity_indicator);
    mTopBar = (LinearLayout) findViewById(R.id.tab_file_browser_top_bar);
    mFileBrowserTable = (PullToRefresh) findViewById(R.id.phone_uc_file_browser_list_view);
    mNowPlayingView = (TabUCNowPlayingView) findViewById(R.id.tab_now_playing_view);
    mNowPlayingView.initialize(mActivity);
    mNowPlayingView.setVisibility(GONE);

    mDragger = (ImageButton) findViewById(R.id.now_playing_button);
    mDragger.setOnTouchListener(mDraggerOnTouchListener);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (mNowPlayingView.getVisibility() == View.GONE) {
      // the hidden now-playing view is measured by hand so its height is known for dragging
      int widthMeasureSpec = MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY);
      int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
      mNowPlayingView.measure(widthMeasureSpec, heightMeasureSpec);
      mNowPlayingView.layout(0, 0, mNowPlayingView.getMeasuredWidth(), mNowPlayingView.getMeasuredHeight());
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    if (mState == State.Idle) {
      super.dispatchDraw(canvas);
    } else {
      // Worked example: a view height of 800, a handle height of 60 and an offset of 200 give 540,
      // so the list is clipped above 540 and the handle and panel are drawn from there down.
      int bottomPanelTop = getHeight() - mDragger.getHeight() - mCurrentOffset;
      drawChildAtZero(canvas, mTopBar);
      canvas.save();
      canvas.clipRect(0, 0, getWidth(), bottomPanelTop);
      canvas.translate(0, mTopBar.getHeight());
      drawChildAtZero(canvas, mFileBrowserTable);
      canvas.restore();
      canvas.save();
      canvas.translate(0, bottomPanelTop);
      drawChildAtZero(canvas, mDragger);
      canvas.translate(0, mDragger.getHeight());
      drawChildAtZero(canvas, mNowPlayingView);
      canvas.restore();
    }
  }

  /**
   * Cancels the child's layout position so that it draws at the canvas's current origin, letting
   * dispatchDraw stack the children wherever the offset puts them.
   */
  private void drawChildAtZero(Canvas canvas, View child) {
    canvas.save();
    canvas.translate(-child.getLeft(), -child.getTop());
    drawChild(canvas, child, 0);
    canvas.restore();
  }

  private void showNowPlayingView() {
    animateNowPlayingView(true, new Runnable() {
      @Override
      public void run() {
        mNowPlayingView.setVisibility(View.VISIBLE);
      }
    });
  }

  private void hideNowPlayingView() {
    animateNowPlayingView(false, new Runnable() {
      @Override
      public void run() {
        Utils.disableDrawingCache(mTopBar);
        Utils.disableDrawingCache(mFileBrowserTable);
        Utils.disableDrawingCache(mDragger);
        Utils.disableDrawingCache(mNowPlayingView);
        mNowPlayingView.setVisibility(GONE);
      }
    });
  }

  private void onNowPlayingHide() {
    mNowPlayingView.stopPlayerStateScanning();
  }

  private void onNowPlayingShow() {
    mNowPlayingView.stopRequestsIgnoring();
    mNowPlayingView.startPlayerStateScanning();
  }

  private void animateNowPlayingView(final boolean show, final Runnable callback) {
    final int src = mCurrentOffset;
    final int dst = show ? mNowPlayingView.getHeight() : 0;

    // Duration scales with the remaining distance: with a panel height of 400 and an offset of
    // 100, showing takes 500*300/400 = 375 ms. Math.max avoids division by zero when the panel
    // height is 0.
    final long duration = DEFAULT_ANIMATION_TIME * Math.abs(dst - src) / Math.max(1, mNowPlayingView.getHeight());
    final long startTime = System.currentTimeMillis();
    Runnable animate = new Runnable() {
      private boolean mIsLastFrame = false;

      @Override
      public void run() {
        // If a new touch has changed mState from Animate, this posted frame does nothing and the
        // chain of frames stops.
        if (mState == State.Animate) {
          long timePassed = Math.min(duration, System.currentTimeMillis() - startTime);
          // The frame that reaches the duration still draws the final offset while in Animate. The
          // next frame switches to Idle, so setCurrentOffset requests a real layout, and the show
          // or hide hooks and the callback run.
          if (!mIsLastFrame) {
            mIsLastFrame = timePassed >= duration;
          } else {
            mState = State.Idle;
          }
          setCurrentOffset((int) (src + (dst - src) * timePassed / Math.max(1.0f, duration)));
          if (mState != State.Idle) {
            TabFileBrowserView.this.invalidate();
            TabFileBrowserView.this.post(this);
          } else {
            if (show) {
              onNowPlayingShow();
            } else {
              onNowPlayingHide();
            }
            if (callback != null)
              callback.run();
          }
        }
      }
    };
    mState = State.Animate;
    post(animate);
  }

  private void setCurrentOffset(int value) {
    mCurrentOffset = value;
    mCurrentOffset = Math.max(mCurrentOffset, 0);
    mCurrentOffset = Math.min(mCurrentOffset, mNowPlayingView.getHeight());

    // Once Idle, a full layout applies the offset. During a press, drag or animation only a redraw
    // is needed, because dispatchDraw positions the children itself.
    if (mState == State.Idle) {
      requestLayout();
    } else {
      invalidate();
    }
  }

  private boolean handleActionDown(MotionEvent event) {
    // Paired with stopRequestsIgnoring in onNowPlayingShow.
    mNowPlayingView.startRequestsIgnoring();

    // Gives the list the height between the top bar and the handle, so the manual drawing can clip
    // it. The drawing caches enabled below are disabled again by the hide callback.
    int height = getHeight() - mTopBar.getHeight() - mDragger.getHeight();
    int widthMeasureSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
    int heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    mFileBrowserTable.measure(widthMeasureSpec, heightMeasureSpec);
    mFileBrowserTable.layout(0, mTopBar.getHeight(), mFileBrowserTable.getMeasuredWidth(), mTopBar.getHeight() + mFileBrowserTable.getMeasuredHeight());
    Utils.enableDrawingCache(mTopBar);
    Utils.enableDrawingCache(mFileBrowserTable);
    Utils.enableDrawingCache(mDragger);
    Utils.enableDrawingCache(mNowPlayingView);

    mState = State.Pressed;
    mStartPosition = (int) event.getY();
    return true;
  }

  private boolean handleActionMove(MotionEvent event) {
    if ((mState == State.Pressed) && (Math.abs(event.getY() - mStartPosition) > TAP_RANGE)) {
      mState = State.Drag;
      // When the panel is already open, its height is added so the drag starts at full offset
      // instead of jumping to 0.
      mStartPosition = (int) event.getY();
      if (mNowPlayingView.getVisibility() == VISIBLE)
        mStartPosition += mNowPlayingView.getMeasuredHeight();
    }

    if (mState == State.Drag) {
      setCurrentOffset((int) (mStartPosition - event.getY()));
      this.invalidate();
    }
    return true;
  }

  private boolean handleActionUp(MotionEvent event) {
    if (mState == State.Drag) {
      // Releasing past half the panel height opens it, otherwise it closes; with a height of 400,
      // an offset of 250 opens.
      if (mCurrentOffset > (mNowPlayingView.getMeasuredHeight() / 2)) {
        showNowPlayingView();
      } else {
        hideNowPlayingView();
      }
    } else if (mState == State.Pressed) {
      if (mNowPlayingView.getVisibility() != VISIBLE) {
        showNowPlayingView();
      } else {
        hideNowPlayingView();
      }
    }
    return true;
  }

  private View.OnTouchListener mDraggerOnTouchListener = new android.view.View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      boolean result = false;
      // Events whose action index is not 0 are not handled and return false.
      if (event.getActionIndex() == 0) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN: {
            result = handleActionDown(event);
            break;
          }
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_CANCEL:
          case MotionEvent.ACTION_POINTER_UP: {
            result = handleActionUp(event);
            break;
          }
          case MotionEvent.ACTION_MOVE: {
            result = handleActionMove(event);
            break;
          }
        }
      }
      return result;
    }
  };
}
