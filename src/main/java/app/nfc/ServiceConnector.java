/*
 * Handles binding to the communication service. On connect it wraps the binder, registers the
 * service's callback binder so events flow back, and reads the service version. On version 0x0102
 * or later it also requests API mode 1 and sets directMode only when that call returns 0. Each
 * step catches its own exceptions, so bound ends up true even if a step fails, and disconnect sets
 * it back to false.
 */
package app.nfc;

import app.ipc.CommProxy;
import app.ipc.CommStub;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.galvotix.gt1sdk.NfcService;

public class ServiceConnector implements ServiceConnection {

    public final NfcService service;

    public ServiceConnector(NfcService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        Log.d(service.logTag, "Service Connected");

        // asInterface wraps a binder from another process in a CommProxy, which the casts below
        // depend on.
        this.service.serviceBinder = CommStub.asInterface(binder);

        // Registration comes first, so callbacks are set up even if the version query after it
        // throws.
        try {
            ((CommProxy) this.service.serviceBinder).registerCallback(NfcService.getServiceCallbacks(this.service).asBinder());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.service.commServiceVersion = ((CommProxy) this.service.serviceBinder).getServiceVersion();
            Log.d(this.service.logTag, String.format("Service Connected commServiceVersion = 0x%04X", this.service.commServiceVersion));

            // SetApiMode is only called on service versions 0x0102 and later
            if (this.service.commServiceVersion >= 258) {
                try {
                    Log.d(this.service.logTag, "Service Connected, call SetApiMode(1)");

                    // For example, version 0x0101 (257) skips this call, while 0x0102 (258) makes
                    // it. A nonzero reply leaves directMode as it was.
                    if (((CommProxy) this.service.serviceBinder).setApiMode(1) == 0) {
                        this.service.directMode = true;
                        Log.d(this.service.logTag, "Service Connected, useApiMode=" + this.service.directMode);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // A failed version query is ignored
        }

        // This is set after every step, whatever each step's outcome.
        this.service.bound = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.d(service.logTag, "Service Disconnected");

        // Only the flag is cleared; serviceBinder keeps the old proxy.
        this.service.bound = false;
    }
}
