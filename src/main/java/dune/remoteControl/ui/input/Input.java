/*
 * Interface of two no-argument void methods, start and stop, for input types to implement.
 */
package dune.remoteControl.ui.input;

public interface Input {
	void start();
	void stop();
}
