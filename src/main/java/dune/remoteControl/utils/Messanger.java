/*
 * Static helper with a single no-argument method whose body is empty, so calling it has no visible
 * effect.
 */
package dune.remoteControl.utils;

public class Messanger {

	public static void showNoSuchDeviceMessage(){
	}
	
}
