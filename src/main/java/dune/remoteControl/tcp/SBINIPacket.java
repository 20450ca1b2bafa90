/*
 * Assembles a transaction buffer in this order: a start signature, the total size, a system-type
 * signature, the bytes of each data packet in list order, then an end signature. The three
 * signatures are read from app resources.
 */
package dune.remoteControl.tcp;

import dune.remoteControl.R;
import dune.remoteControl.utils.Utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SBINIPacket {
	
	public ByteBuffer data;
	
	ArrayList<SBINIDataPacket> packets;
	
	public SBINIPacket(ArrayList<SBINIDataPacket> aPackets){
		
		int transactionStartSignature = Utils.getActivity().getResources().getInteger(R.integer.SBINI_TRANSACTION_START);
		int transactionEndSignature   = Utils.getActivity().getResources().getInteger(R.integer.SBINI_TRANSACTION_END);
		int transactionSystemTypeSignature = Utils.getActivity().getResources().getInteger(R.integer.SBINI_SYSTEM_TYPE);
		
		packets = aPackets;
		
		// 16 covers the four integers written around the packets; for example, two packets of 12
		// and 8 bytes give 36.
		int dataSize = 16;
		for (SBINIDataPacket packet : aPackets) {
			dataSize += packet.packetSize;
		}
		
		data = ByteBuffer.allocate(dataSize);
		data.position(0);
		
		SBINIDataPacket.addIntToByteBuffer(transactionStartSignature, data);
		// The size written here counts the header and trailer as well as the packets.
		SBINIDataPacket.addIntToByteBuffer(dataSize, data);
		SBINIDataPacket.addIntToByteBuffer(transactionSystemTypeSignature, data);
		
		for (SBINIDataPacket packet : aPackets){
			// The sum of packetSize above must cover every byte of these arrays, since the buffer
			// is allocated to exactly that total.
			SBINIDataPacket.addBytesToByteBuffer(packet.dataPacketBytes.array(), data);
		}
		
		SBINIDataPacket.addIntToByteBuffer(transactionEndSignature, data);
		
	}
	
}
