/*
 * Client-side binder proxy for the decryption service. Each call writes the interface token and
 * then its byte-array arguments, sends them under a fixed transaction code, and reads back one
 * byte array. readException rethrows any exception the service wrote into the reply before the
 * result is read. Both parcels are recycled in finally blocks whether the call succeeds or throws.
 */
package app.decryption.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class DecryptionServiceProxy implements IDecryptionService {
    /**
     * The binder handed over by DecryptionServiceStub.asInterface; every call is sent through it.
     */
    public IBinder binder = null;

    public DecryptionServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    public byte[] decryptSimple(byte[] rawResult, byte[] merchantBytes, byte[] keyBytes) throws RemoteException{
        Parcel request = Parcel.obtain();
        Parcel response = Parcel.obtain();
        byte [] responseData;
        try {
            // The service reads transaction 1 in the order written here, so swapping the three
            // arrays would make it read the wrong fields.
            request.writeInterfaceToken("com.galvotix.decryption.IDecryptionServiceInterface");
            request.writeByteArray(rawResult);
            request.writeByteArray(merchantBytes);
            request.writeByteArray(keyBytes);

            // Flags of 0 make this a blocking two-way call, so response is already filled when
            // transact returns.
            binder.transact(1, request, response, 0);

            response.readException();
            responseData = response.createByteArray();
        } finally {
            response.recycle();
            request.recycle();
        }
        return responseData;
    }

    public byte[] decryptFull(byte[] terminalNonce, byte[] deviceNonce, byte[] collectorBytes, byte[] signature,
                              byte[] rawResult, byte[] privateKeyData, byte[] negotiateEphemeralKey,
                              byte[] negotiatePublicKey) throws RemoteException
    {
        Parcel request = Parcel.obtain();
        Parcel response = Parcel.obtain();
        byte [] responseData;
        try {
            // The eight arrays are written in parameter order for transaction 2 and must be read
            // back in that same order.
            request.writeInterfaceToken("com.galvotix.decryption.IDecryptionServiceInterface");
            request.writeByteArray(terminalNonce);
            request.writeByteArray(deviceNonce);
            request.writeByteArray(collectorBytes);
            request.writeByteArray(signature);
            request.writeByteArray(rawResult);
            request.writeByteArray(privateKeyData);
            request.writeByteArray(negotiateEphemeralKey);
            request.writeByteArray(negotiatePublicKey);

            binder.transact(2, request, response, 0);

            response.readException();
            responseData = response.createByteArray();
        } finally {
            response.recycle();
            request.recycle();
        }
        return responseData;
    }
}
