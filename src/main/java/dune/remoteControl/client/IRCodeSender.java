/*
 * Sends remote-control button presses to the player whose IP the activity currently holds, by
 * issuing an HTTP request on a background thread. Each button method passes one fixed code string
 * to sendIrCodeToCurrentIp. That method checks the target IP and the phone's own connection first.
 * A static flag shared by all instances lets only one request be in flight, and presses made while
 * one is running are dropped. The Sender thread restores the flag once its request ends.
 */
package dune.remoteControl.client;

import dune.remoteControl.DuneHD_RC;
import dune.remoteControl.R;
import dune.remoteControl.utils.Utils;

public class IRCodeSender {

    private DuneHD_RC mActivity;
    /**
     * True when no request is running; shared by every IRCodeSender instance because it is static.
     */
    private static Boolean mCanSend = true;
    
    private static synchronized  boolean getCanSend()
    {
	synchronized (mCanSend)
	{
	    return mCanSend;
	}
    }
    
    private static synchronized  void swapCanSend()
    {
	// Toggles instead of setting, so each swap that clears the flag must be matched by exactly one
	// swap in Sender.run, or the flag stays inverted.
	mCanSend = !mCanSend;
    }
    
    public IRCodeSender(DuneHD_RC aActivity)
    {
        mActivity = aActivity;
    }

    // ИК КОДЫ КНОПОК

    public boolean sendPower() {
	// Each button method returns sendIrCodeToCurrentIp's result, so true means the press passed
	// the IP and connection checks, not that the player received it.
	return sendIrCodeToCurrentIp("BC43BF00");
    }

    public boolean sendTopMenu() {
	return sendIrCodeToCurrentIp("AE51BF00");
    }

    public boolean sendPopupMenu() {
	return sendIrCodeToCurrentIp("F807BF00");
    }

    public boolean sendSetup() {
	return sendIrCodeToCurrentIp("B14EBF00");
    }

    public boolean sendMute() {
	return sendIrCodeToCurrentIp("B946BF00");
    }

    public boolean sendVolumeUp() {
	return sendIrCodeToCurrentIp("AD52BF00");
    }

    public boolean sendVolumeDown() {
	return sendIrCodeToCurrentIp("AC53BF00");
    }

    public boolean sendChannelUp() {
	return sendIrCodeToCurrentIp("B44BBF00");
    }

    public boolean sendChannelDown() {
	return sendIrCodeToCurrentIp("B34CBF00");
    }

    public boolean sendInfo() {
	return sendIrCodeToCurrentIp("AF50BF00");
    }

    public boolean sendEnter() {
	return sendIrCodeToCurrentIp("EB14BF00");
    }

    public boolean sendReturn() {
	return sendIrCodeToCurrentIp("FB04BF00");
    }

    public boolean sendArrowUp() {
	return sendIrCodeToCurrentIp("EA15BF00");
    }

    public boolean sendArrowDown() {
	return sendIrCodeToCurrentIp("E916BF00");
    }

    public boolean sendArrowLeft() {
	return sendIrCodeToCurrentIp("E817BF00");
    }

    public boolean sendArrowRight() {
	return sendIrCodeToCurrentIp("E718BF00");
    }

    public boolean sendDigit0() {
	return sendIrCodeToCurrentIp("F50ABF00");
    }

    public boolean sendDigit1() {
	return sendIrCodeToCurrentIp("F40BBF00");
    }

    public boolean sendDigit2() {
	return sendIrCodeToCurrentIp("F30CBF00");
    }

    public boolean sendDigit3() {
	return sendIrCodeToCurrentIp("F20DBF00");
    }

    public boolean sendDigit4() {
	return sendIrCodeToCurrentIp("F10EBF00");
    }

    public boolean sendDigit5() {
	return sendIrCodeToCurrentIp("F00FBF00");
    }

    public boolean sendDigit6() {
	return sendIrCodeToCurrentIp("FE01BF00");
    }

    public boolean sendDigit7() {
	return sendIrCodeToCurrentIp("EE11BF00");
    }

    public boolean sendDigit8() {
	return sendIrCodeToCurrentIp("ED12BF00");
    }

    public boolean sendDigit9() {
	return sendIrCodeToCurrentIp("EC13BF00");
    }

    public boolean sendClear() {
	return sendIrCodeToCurrentIp("FA05BF00");
    }

    public boolean sendSelect() {
	return sendIrCodeToCurrentIp("BD42BF00");
    }

    public boolean sendA() {
	return sendIrCodeToCurrentIp("BF40BF00");
    }

    public boolean sendB() {
	return sendIrCodeToCurrentIp("E01FBF00");
    }

    public boolean sendC() {
	return sendIrCodeToCurrentIp("FF00BF00");
    }

    public boolean sendD() {
	return sendIrCodeToCurrentIp("BE41BF00");
    }

    public boolean sendPlay() {
	return sendIrCodeToCurrentIp("B748BF00");
    }

    public boolean sendStop() {
	return sendIrCodeToCurrentIp("E619BF00");
    }

    public boolean sendPause() {
	return sendIrCodeToCurrentIp("E11EBF00");
    }

    public boolean sendSlow() {
	return sendIrCodeToCurrentIp("E51ABF00");
    }

    public boolean sendForward() {
	return sendIrCodeToCurrentIp("E41BBF00");
    }

    public boolean sendReward() {
	return sendIrCodeToCurrentIp("E31CBF00");
    }

    public boolean sendPrevious() {
	return sendIrCodeToCurrentIp("B649BF00");
    }

    public boolean sendNext() {
	return sendIrCodeToCurrentIp("E21DBF00");
    }

    public boolean sendRecord() {
	return sendIrCodeToCurrentIp("9F60BF00");
    }

    public boolean sendRepeat() {
	return sendIrCodeToCurrentIp("B04FBF00");
    }

    public boolean sendEject() {
	return sendIrCodeToCurrentIp("EF10BF00");
    }

    public boolean sendSubtitle() {
	return sendIrCodeToCurrentIp("AB54BF00");
    }

    public boolean sendSearch() {
	return sendIrCodeToCurrentIp("F906BF00");
    }

    public boolean sendMode() {
	return sendIrCodeToCurrentIp("BA45BF00");
    }

    public boolean sendAudio() {
	return sendIrCodeToCurrentIp("BB44BF00");
    }

    public boolean sendZoom() {
	return sendIrCodeToCurrentIp("FD02BF00");
    }

    public boolean sendShuffle() {
	return sendIrCodeToCurrentIp("B847BF00");
    }

    public boolean sendAngle() {
	return sendIrCodeToCurrentIp("B24DBF00");
    }

    public boolean sendUrl() {
	return sendIrCodeToCurrentIp("FC03BF00");
    }

    public boolean sendDune() {
	return sendIrCodeToCurrentIp("9E61BF00");
    }
    
    public boolean testConnection()
    {
	// An empty code still goes through the same checks; the result does not depend on any reply
	// from the player.
	return sendIrCodeToCurrentIp("");
    }

    /**
     * Returns true only when the activity's IP is non-null, passes Utils.isCorrectIP, and the
     * phone's own address is not 0.0.0.0.
     */
    public boolean sendIrCodeToCurrentIp(String aIrCode)
    {
	boolean result = false;
	String ipString = mActivity.getIp();

	// проверяем IP адрес на валидность и корректность
	if ((ipString != null) && Utils.isCorrectIP(ipString))
	{
	    //проверяем наличие соединения
	    if (!Utils.getIp(mActivity).equalsIgnoreCase("0.0.0.0"))
	    {
		// When a send is already running, the press is dropped, yet result below is still set to
		// true.
		if (getCanSend())
		{
		    // Flipped here, before the thread starts, so a quick second press sees it.
		    swapCanSend();
		    Thread send = new Sender(ipString, aIrCode);
		    send.start();
		}
		// Set whether or not a Sender thread was started, so callers cannot tell a dropped press
		// from a sent one.
		result = true;
	    }
	}
	else
	{
	    // Shown only for a missing or invalid IP; with no local connection the method returns
	    // false without a message.
	    mActivity.showQuickMessage(mActivity.getResources().getString(R.string.no_device_selected_alert_message));	  
	}
	return result;
    }
    
    /**
     * One thread per key press. sendIRcodeToURL catches its own exceptions, so the swap after it
     * always runs and restores the flag.
     */
    private class Sender extends Thread {
	
	private String mIrCode;
	private String mIpString;
	
	
        /**
         * Keeps the IP and code so the thread uses the values from the moment of the press.
         */
        public Sender( String ipString, String aIrCode)
        {
            super();
            mIrCode = aIrCode;
            mIpString = ipString;
        }
 
	@Override
	public void run() {
	    SearchManager.sendIRcodeToURL(mIpString, mIrCode);
	    swapCanSend();		
	}

    }


}
