package dune.remoteControl.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Turns touches into direction events. Each time the pointer travels more than mMinLength from the
 * last anchor, proccesEvent receives the direction in degrees. A short, quick touch calls
 * onTouchClick instead.
 */
public abstract class TouchLayout extends LinearLayout implements
		View.OnTouchListener {

	private Calendar mTouchTime;

	/**
	 * Длина линии, по которой будет производится распознование положения точки
	 * на экране*
	 */
	protected float mMinLength = 50;
	/** Координаты указателя при касании экрана */
	protected float mXPointer = 0;
	protected float mYPointer = 0;

	public TouchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnTouchListener(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			handleAction(ev);
		case MotionEvent.ACTION_MOVE:
			handleAction(ev);
		case MotionEvent.ACTION_UP:
			handleAction(ev);
			break;
		}
		// Never intercepts, so children still receive their events; handleAction only observes
		// them.
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleAction(event);
		case MotionEvent.ACTION_MOVE:
			handleAction(event);
		case MotionEvent.ACTION_UP:
			handleAction(event);
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleAction(event);
			break;
		case MotionEvent.ACTION_UP:
			handleAction(event);
			break;
		case MotionEvent.ACTION_MOVE:
			handleAction(event);
			break;

		}
		// Consumes every event that reaches the layout itself.
		return true;
	}

	protected void handleAction(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mXPointer = event.getX();
			mYPointer = event.getY();
			mTouchTime = Calendar.getInstance();
		}
		double length = lineLength(mXPointer, event.getX(), mYPointer,
				event.getY());

		// All press time
		if (event.getAction() == MotionEvent.ACTION_UP && mTouchTime != null) {
			long timeUp = (Calendar.getInstance().getTimeInMillis() - mTouchTime
					.getTimeInMillis());

			// A click means the pointer moved less than 5 px and was released within 500 ms of the
			// down event.
			if (length < 5 && timeUp < 500) {
				mTouchTime = null;
				onTouchClick();
			}

			mTouchTime = null;
		}
		if (length > mMinLength) {
			// отправка нового положения
			proccesEvent(getAngle(mXPointer, event.getX(), mYPointer,
					event.getY()));
			// The anchor moves to the current point, so a long swipe emits one event for each step
			// longer than mMinLength. A touch that has sent a direction is no click.
			mXPointer = event.getX();
			mYPointer = event.getY();
			mTouchTime = null;
		}

	}

	/**
	 * Возвращает угол в градусах между прямой, параллельной оси x от изначальной
	 * точки до смещенной с заданными параметрами в пределах от 0 до 360
	 * 
	 * @param x2
	 *            , y2 координаты смещенной точка
	 */
	private double getAngle(float x1, float x2, float y1, float y2) {
		// Screen y grows downward, so upward motion keeps an angle of 0 to 180 and downward motion
		// becomes 360 minus the angle. Right is 0, up 90, left 180 and down 270.
		int sign = (y1 < y2) ? -1 : 1;
		// The reference vector points along +x; its length cancels out of the cosine.
		float x3 = x1 + 100;
		float y3 = y1;
		double cosAng = ((x3 - x1) * (x2 - x1) + (y3 - y1) * (y2 - y1))
				/ (lineLength(x1, x3, y1, y3) * lineLength(x1, x2, y1, y2));
		double angleGrad = (Math.acos(cosAng) * 180) / Math.PI;
		// acos gives NaN when the cosine falls outside -1 to 1 or a length is zero; the direction
		// then falls back to horizontal.
		if (Double.isNaN(angleGrad)) {
			angleGrad = (x1 < x2) ? 0 : 180;
		} else if (sign != 1) {
			angleGrad = 360.0 - angleGrad;
		}
		return angleGrad;
	}

	/**
	 * Возвращает длину линии между точкам, по заданным координатам
	 */
	private double lineLength(float x1, float x2, float y1, float y2) {
		return Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
	}

	/**
	 * задает чувствительность чтения координат для распознования
	 */
	protected void setTouchLength(int length) {
		mMinLength = length;
	}

	protected int getTouchLength() {
		return (int) mMinLength;
	}

	/**
	 * Функция обработки события изменения координат при прокрутке
	 * 
	 * @param angle
	 */
	protected abstract void proccesEvent(double angle);

	protected abstract void onTouchClick();
}
