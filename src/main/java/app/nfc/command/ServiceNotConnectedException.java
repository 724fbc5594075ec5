package app.nfc.command;

import android.os.RemoteException;
import android.util.Log;

/**
 * Exception class to represent errors that occur when calling the Gt1CommService
 * and it's not connected.
 */
public class ServiceNotConnectedException extends RemoteException
{
    /**
     * Logs its message on construction, so each instance writes one error line even if it is never
     * thrown.
     */
    public ServiceNotConnectedException()
    {
        super("Gt1CommService not connected");
        Log.e("ServiceException", getMessage());
    }
}
