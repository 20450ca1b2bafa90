/*
 * Wraps one blocking TCP socket. connect opens the socket and keeps its streams, writeToServer
 * sends raw bytes, and disconnect closes everything and clears the fields so that connect can be
 * called again.
 */
package dune.remoteControl.tcp;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class TcpClient {

	private Socket mSocket = null;

	private OutputStream mOutputStream = null;
	private InputStream mInputStream = null;

	public TcpClient(OnTcpMessageReceivedListener aOnMessageReceived) {}


	public TcpClient() {}


	/**
	 * Needs a successful connect first; without one the stream is null and throws
	 * NullPointerException, which this catch does not handle.
	 */
	public void writeToServer(byte[] aData) {

		try {
			mOutputStream.write(aData);
			mOutputStream.flush();
		} catch (IOException e) {
			Log.v("tcp client --- error", "cannot write data to output stream of socket = \n" + e.getMessage());
		}
	}

	/**
	 * Close all streams and socket
	 */
	public void disconnect() {

		// An IOException stops the remaining closes, but the fields are still set to null
		// afterwards.
		try {

			if (mOutputStream != null) {
				mOutputStream.flush();
				mOutputStream.close();
			}

			if (mInputStream != null) {
				mInputStream.close();
			}

			if (mSocket != null) {
				mSocket.close();
			}

		} catch (IOException e) {
			Log.v("tcp client --- error", "cannot close streams or socket = \n" + e.getMessage());
		}

		mOutputStream = null;
		mInputStream = null;
		mSocket = null;

	}

	/**
	 * Returns false on any exception, such as a host that cannot be resolved or a refused
	 * connection, after logging it.
	 */
	public boolean connect(String aIp, int aPort) {
        boolean connected = false;
		try {
			InetAddress serverAddr = InetAddress.getByName(aIp);
			mSocket = new Socket(serverAddr, aPort);
			mOutputStream = mSocket.getOutputStream();
			mInputStream = mSocket.getInputStream();
            connected = true;
		} catch (Exception e) {
			Log.v("tcp client --- error", "cannot create socket = \n" + e.getMessage());
            connected = false;
		}
        return connected;
	}

	public interface OnTcpMessageReceivedListener {
		public void onDataReceived(byte[] data);
	}

}
