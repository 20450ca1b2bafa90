/*
 * Loads the ndk_demo native library when the class is first initialized and declares two native
 * methods.
 */
package dune.remoteControl.server;

public class AMRConverter {
	
	static {
		System.loadLibrary("ndk_demo");
	}
	
	public native String hello();
	  public native int add(int a, int b);

}
