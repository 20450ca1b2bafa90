/*
 * Builds a data packet holding one integer. The value goes into a 4-byte buffer, which initialize
 * receives together with the command and the integer-type signature read from app resources.
 */
package dune.remoteControl.tcp;

import dune.remoteControl.R;
import dune.remoteControl.utils.Utils;

import java.nio.ByteBuffer;

public class SBINIIntegerDataPacket extends SBINIDataPacket{
	
	public SBINIIntegerDataPacket(int aData, int aCommand){
		
		int dataPacketIntegerSignature = Utils.getActivity().getResources().getInteger(R.integer.SBINI_DATA_TYPE_INT);
		
		ByteBuffer dataInteger = ByteBuffer.allocate(4);
		addIntToByteBuffer(aData, dataInteger);
		
		initialize(aCommand, dataPacketIntegerSignature, dataInteger);
	}
}
