package dune.remoteControl.playlistTab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import dune.remoteControl.R;

/**
 * A list whose rows are moved by dragging their handle (drag_image_view): a copy of the row
 * follows the finger, the list scrolls near its edges, and letting go reports the move. Touches
 * elsewhere reach the rows as usual.
 */
public class ReorderableListView extends ListView {

	public interface DropListener {
		void onDrop(int from, int to);
	}

	public interface RemoveListener {
		void onRemove(int which);
	}

	public interface DragListener {
		void onDrag(int x, int y, ListView listView);

		void onStartDrag(View itemView);

		void onStopDrag(View itemView);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private DragListener mDragListener;

	private View mDraggedRow;
	private Bitmap mDragBitmap;
	private int mFrom;
	private int mTo;
	private int mDragY;
	/** Where in the row the finger holds it. */
	private int mGrabOffset;
	private final Paint mDragPaint = new Paint();

	public ReorderableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDragPaint.setAlpha(0xc0);
	}

	public void setDropListener(DropListener aListener) {
		mDropListener = aListener;
	}

	public void setRemoveListener(RemoveListener aListener) {
		mRemoveListener = aListener;
	}

	public void setDragListener(DragListener aListener) {
		mDragListener = aListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY()))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	/** Starts a drag when the touch is on a row's drag handle. */
	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION)
			return false;
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(R.id.drag_image_view);
		if (handle == null || handle.getVisibility() != VISIBLE)
			return false;
		Rect handleRect = new Rect();
		handle.getHitRect(handleRect);
		for (View parent = (View) handle.getParent(); parent != row; parent = (View) parent.getParent())
			handleRect.offset(parent.getLeft(), parent.getTop());
		if (!handleRect.contains(x - row.getLeft(), y - row.getTop()))
			return false;

		mDraggedRow = row;
		mFrom = mTo = position;
		mDragY = y;
		mGrabOffset = y - row.getTop();
		if (row.getWidth() > 0 && row.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
			row.draw(new Canvas(mDragBitmap));
		}
		if (mDragListener != null)
			mDragListener.onStartDrag(row);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDraggedRow == null)
			return super.onTouchEvent(ev);
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mDragY = y;
			int position = pointToPosition(x, y);
			if (position == INVALID_POSITION)
				position = y < 0 ? getFirstVisiblePosition() : (getChildCount() > 0 && y >= getChildAt(getChildCount() - 1).getBottom() ? getCount() - 1 : mTo);
			mTo = position;
			if (mDragListener != null)
				mDragListener.onDrag(x, y, this);
			int edge = getHeight() / 6;
			if (y < edge)
				smoothScrollBy(-edge / 2, 100);
			else if (y > getHeight() - edge)
				smoothScrollBy(edge / 2, 100);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			View row = mDraggedRow;
			mDraggedRow = null;
			if (mDragBitmap != null) {
				mDragBitmap.recycle();
				mDragBitmap = null;
			}
			if (mDragListener != null)
				mDragListener.onStopDrag(row);
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDropListener != null && mTo != mFrom)
				mDropListener.onDrop(mFrom, mTo);
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null)
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mGrabOffset, mDragPaint);
	}
}
