/*
 * Reads a reply to the select command: parse takes the status word, big-endian, from the trailing
 * two bytes. For longer replies it lets extractSmartTapKey copy a fixed 32-byte slice into
 * smartTapData, which stays null otherwise.
 */
package app.nfc.command;

import android.util.Log;

import java.nio.ByteBuffer;

public class SelectSmartTapResponse
{
    public short statusWord;
    public byte[] smartTapData;

    public SelectSmartTapResponse() {}

    public SelectSmartTapResponse parse(byte[] responseBytes)
    {
        ByteBuffer responseByteBuffer;

        // A 2-byte reply is the status word alone; replies shorter than 2 bytes reach the else
        // branch and throw at the wrap, whose offset would be negative.
        if (responseBytes.length == 2)
        {
            responseByteBuffer = ByteBuffer.wrap(responseBytes);
        }
        else
        {
            byte[] dataBytes = new byte[responseBytes.length];

            System.arraycopy(responseBytes, 0, dataBytes, 0, responseBytes.length);
            extractSmartTapKey(dataBytes);
            responseByteBuffer = ByteBuffer.wrap(responseBytes,responseBytes.length - 2, 2);
        }

        this.statusWord = responseByteBuffer.getShort();
        return this;

    }

    public final void extractSmartTapKey(byte[] dataBytes)
    {
        try
        {
            ByteBuffer responseBytes = ByteBuffer.wrap(dataBytes);

            if (dataBytes.length >= 4)
            {
                responseBytes.getShort();
            }
            if (dataBytes.length >= 6)
            {
                responseBytes.getShort();
            }
            // 47 = 15-byte offset + 32 copied bytes; e.g. a 40-byte reply leaves smartTapData
            // null.
            if(dataBytes.length >= 47) {

                smartTapData = new byte[32];

                System.arraycopy(dataBytes, 15, smartTapData, 0, 32);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.e("SelectSmartTapResponse", ex.getMessage());
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        return sb.toString();
    }
}
