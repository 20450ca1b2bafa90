package dune.remoteControl.ui.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import dune.remoteControl.tcp.MouseTcpClient;
import dune.remoteControl.utils.Utils;

/**
 * Moves the player's pointer by turning the device: the gyroscope's angular speed about the
 * vertical axis moves the pointer sideways, tilting moves it up and down.
 */
public class Gyro implements Input, SensorEventListener {

	/** Pixels per radian of turn. */
	private static final float PIXELS_PER_RADIAN = 400f;

	private final SensorManager mSensorManager;
	private final Sensor mGyroscope;
	private long mLastTimestamp;
	private boolean mStarted;

	public Gyro() {
		mSensorManager = (SensorManager) Utils.getActivity().getSystemService(Context.SENSOR_SERVICE);
		mGyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
	}

	public boolean isGyroscopeEnabled() {
		return mGyroscope != null;
	}

	public void start() {
		if (mStarted || mGyroscope == null)
			return;
		mStarted = true;
		mLastTimestamp = 0;
		mSensorManager.registerListener(this, mGyroscope, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		if (!mStarted)
			return;
		mStarted = false;
		mSensorManager.unregisterListener(this);
	}

	/**
	 * values[0] is the speed about the x axis (tilting forward moves the pointer down), values[2]
	 * about the z axis (turning left moves the pointer left), in radians per second.
	 */
	public void onSensorChanged(SensorEvent event) {
		float seconds = mLastTimestamp == 0 ? 0.02f : (event.timestamp - mLastTimestamp) / 1e9f;
		mLastTimestamp = event.timestamp;
		int dx = (int) (-event.values[2] * seconds * PIXELS_PER_RADIAN);
		int dy = (int) (-event.values[0] * seconds * PIXELS_PER_RADIAN);
		if (dx != 0 || dy != 0)
			MouseTcpClient.sharedMouseTcpClient().sendCoordinate(dx, dy, false, false, false);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
