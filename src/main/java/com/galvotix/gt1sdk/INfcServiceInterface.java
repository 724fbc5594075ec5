/*
 * Declares the reader operations a client calls on the NFC service: switching the field on and
 * off, reset, revision, raw tag exchange, LED and polling settings, card removal, and per-scheme
 * setup data, with Register and Unregister around their use.
 */
package com.galvotix.gt1sdk;

import app.nfc.NfcCallback;
import app.nfc.command.ServiceNotConnectedException;
import app.nfc.command.TransceiveException;

import android.os.RemoteException;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public interface INfcServiceInterface {
    boolean Disable() throws ServiceNotConnectedException;
    boolean Enable() throws ServiceNotConnectedException;
    int GetCommServiceVersion();

    public String GetRevision() throws ServiceNotConnectedException;
    void Google_Set(byte[] collectorId, String privateKeyHex, int keyIndex);
    byte[] NfcTagTransceive(byte[] command) throws TransceiveException;
    /**
     * NfcService returns its own instance here.
     */
    INfcServiceInterface Register(NfcCallback callback);
    boolean RemoveCard() throws ServiceNotConnectedException;

    public boolean Reset() throws ServiceNotConnectedException;

    boolean SetLed(byte ledIndex, int[] rgbValues, int onTime, int offTime);
    /**
     * In framed mode each value goes to the reader as a 16-bit big-endian field; in direct mode
     * both are passed on as ints.
     */
    boolean SetSettings(short idleTimeout, short pollingPeriodMS) throws ServiceNotConnectedException;
    void Unregister() throws RemoteException;

    void Apple_SetMerchants(ArrayList merchants);
}
