/*
 * One-shot timer thread: the constructor starts it at once, run sleeps the given milliseconds and
 * then calls the listener's onTime a single time on this background thread. An interrupt ends the
 * sleep early and onTime still fires.
 */
package dune.remoteControl.utils;

public class UCTimer extends Thread{
		
		private long mTime;
		private TimerListenear mListenear;
		
		
		public UCTimer(TimerListenear listenear, long time){
			mListenear = listenear;
			mTime = time;
			start();
		}
		
		public void run(){
			try {
				Thread.sleep(mTime);
			} catch (Exception e) {
			}
			if(mListenear!=null) mListenear.onTime();
		}
		
		public interface TimerListenear{
			public void onTime();
		}
	}
