package app.nfc.command;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Exception class to represent errors that occur when calling
 * {@link com.galvotix.gt1sdk.INfcServiceInterface#NfcTagTransceive(byte[])}
 */
public class TransceiveException extends Exception
{
    public String errorMessage;

    /**
     * Creates an exception from error/error extended codes
     * @param errorCode error code
     * @param errorExtendedCode error extended code
     * @param message error message
     */
    public TransceiveException(int errorCode, int errorExtendedCode, String message)
    {
        // A null or empty message is replaced by the "TransceiveException - " prefix. Here
        // errorMessage equals getMessage().
        super(
            (message != null && !message.isEmpty() ?
                message + " - " : "TransceiveException - ") + formatCode(errorCode) + " " +
            formatExtendedCode(errorExtendedCode));

        errorMessage = getMessage();
        Log.d("PV-RAW", errorMessage);
    }

    /**
     * Creates an exception from raw response data and command
     * @param response response data
     * @param command command data
     * @param message error message
     */
    public TransceiveException(byte[] response, Command command, String message)
    {
        // Unlike the other constructor, getMessage() keeps only message, and the codes appear only
        // in errorMessage.
        super(message);
        ByteBuffer responseBuffer = ByteBuffer.wrap(response);

        // Codes are read big-endian. response needs at least 4 bytes; the extended code is read
        // only when all 8 are there.
        int errorCode = responseBuffer.getInt();

        int errorExtendedCode = 0;

        if (response.length >= 8)
        {
            errorExtendedCode = responseBuffer.getInt();
        }

        errorMessage = message + " - " + formatCode(errorCode) + " " + formatExtendedCode(errorExtendedCode);
        Log.d("PV-RAW", errorMessage);
    }

    public static String formatCode(int code)
    {
        // %02X pads only to two digits, so 5 prints "0x05" and 0x1234 prints "0x1234". A negative
        // code prints as 8 hex digits.
        return String.format("Code: 0x%02X", code);
    }

    public static String formatExtendedCode(int extendedCode)
    {
        return String.format("ExtendedErrorCode: 0x%02X", extendedCode);
    }
}
