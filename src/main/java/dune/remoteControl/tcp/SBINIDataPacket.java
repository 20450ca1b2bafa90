/*
 * Serializes one SBINI data sub-packet into dataPacketBytes: a 16-byte header of start signature,
 * total size, command and data type, each a big-endian int, then the raw payload bytes.
 */
package dune.remoteControl.tcp;

import dune.remoteControl.R;
import dune.remoteControl.utils.Utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SBINIDataPacket {
    
    public int command = 0;
    public int dataType = 0;
    public ByteBuffer data = null;
    public ByteBuffer dataPacketBytes = null;
    /**
     * Stays -1 until initialize runs; then it is header plus payload, e.g. a 4-byte payload gives
     * 16 + 4 = 20.
     */
    public int packetSize = -1;

    public SBINIDataPacket ()
    {

    }

    public SBINIDataPacket (int aCommand, int aDataType, ByteBuffer aData)
    {
        initialize(aCommand, aDataType, aData);
    }

    protected void initialize (int aCommand, int aDataType, ByteBuffer aData)
    {
        final int dataPacketStartSignature = Utils.getActivity().getResources().getInteger(R.integer.SBINI_DATA_PACKET_START); 
        command = aCommand;
        dataType = aDataType;
        data = aData;
        // Counts the payload's full capacity rather than its remaining bytes, matching the whole
        // backing array copied below.
        packetSize = 4 /*dataPacketStartSignature*/ + 4 /* packetSize */ + 4 /* command */ + 4 /* dataType */ + aData.capacity();

        dataPacketBytes = ByteBuffer.allocate(packetSize);
        ((Buffer) dataPacketBytes).position(0);
       
        addIntToByteBuffer(dataPacketStartSignature, this.dataPacketBytes);
        addIntToByteBuffer(packetSize, this.dataPacketBytes);
        addIntToByteBuffer(command, this.dataPacketBytes);
        addIntToByteBuffer(dataType, this.dataPacketBytes);
        addBytesToByteBuffer(aData.array(), this.dataPacketBytes);
    }

    /**
     * Writes the most significant byte first, so 0x01020304 becomes 01 02 03 04. The byte cast
     * keeps only the low 8 bits, so the sign-extending >> 24 gives the right top byte for negative
     * values too.
     */
    public static void addIntToByteBuffer (int aInt, ByteBuffer aBuffer)
    {
    	byte firstByte = (byte) (aInt & 0xFF);
        byte secondByte = (byte) ((aInt & 0xFF00) >> 8);
        byte thirdByte = (byte) ((aInt & 0xFF0000) >> 16);
        byte fourthByte = (byte) ((aInt) >> 24);
       
        // Big-endian order
        aBuffer.put(fourthByte);
        aBuffer.put(thirdByte);
        aBuffer.put(secondByte);
        aBuffer.put(firstByte);
    }

    public static void addBytesToByteBuffer (byte[] aBytes, ByteBuffer aBuffer)
    {
        for (int i = 0; i < aBytes.length; i++) {
            aBuffer.put(aBytes[i]);
        }
    }

}
