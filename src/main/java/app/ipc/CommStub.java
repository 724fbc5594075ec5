/*
 * Converts a raw IBinder into a CommInterface. Null stays null, a local object registered under
 * the descriptor is returned as it is, and any other binder is wrapped in a CommProxy.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class CommStub extends Binder implements CommInterface {

    public static CommInterface asInterface(IBinder remote) {
        CommInterface result;

        if (remote == null) {
            result = null;

        } else {
            IInterface iInterface = remote.queryLocalInterface("com.galvotix.gt1communication.IGT1CommunicationInterface");
            // A binder from another process yields null here, so it is always wrapped in a proxy.
            if ((iInterface == null) || !(iInterface instanceof CommInterface)) {
                result = new CommProxy(remote);

            } else {
                result = (CommInterface) iInterface;
            }
        }

        return result;
    }
}
