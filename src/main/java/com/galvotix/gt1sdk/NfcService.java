/*
 * Client side of a bound Android service that drives an NFC reader, and dispatcher for the tags
 * that reader reports. The constructor and Register bind to the communication service, and
 * serviceConnection and serviceCallbacks are built around this instance. Reader commands such as
 * Enable, Reset or SetLed take one of two paths chosen by directMode: a typed binder call that
 * succeeds when it answers 0, or a framed Command with a sequence number, sent under commandLock
 * and decoded as a CommandResponse. Both paths refuse to run while initialized is false.
 * onTagDiscovered parses activation data and starts reader threads that share settings and
 * cardSettings.
 */
package com.galvotix.gt1sdk;

import app.ipc.CommInterface;
import app.ipc.CommProxy;
import app.ipc.Gt1Callbacks;
import app.nfc.CardType;
import app.nfc.CallbackImpl;
import app.nfc.NfcCallback;
import app.nfc.ServiceConnector;
import app.nfc.command.Command;
import app.nfc.command.CommandResponse;
import app.nfc.command.CommandType;
import app.nfc.command.NfcReaderThread;
import app.nfc.command.SearchCriteria;
import app.nfc.command.ServiceNotConnectedException;
import app.nfc.command.TagReaderThread;
import app.nfc.command.TransceiveException;
import app.nfc.ndef.HexUtils;
import app.nfc.tag.ActivationParser;
import app.nfc.tag.NfcTransceiveCommand;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Keep;

import com.galvotix.nfcprotocol.rf.NciRfIntfActivatedNtfPacket;
import com.galvotix.nfcsdk.TagResult;
import com.galvotix.shared.ApplePayConfiguration$Settings;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import lombok.SneakyThrows;

public class NfcService implements INfcServiceInterface {
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    public final String logTag = this.getClass().getName();
    public boolean bound = false;
    /**
     * Held around every framed command so that the sequence number, send and reply of one command
     * are not interleaved with another's; direct-mode calls do not take it.
     */
    public ReentrantLock commandLock = new ReentrantLock();
    /**
     * Cast to CommProxy at each use; while it is null, a command fails and ends in
     * ServiceNotConnectedException.
     */
    public CommInterface serviceBinder;
    public NfcCallback nfcCallback;
    public Context context;
    /**
     * Passed by reference to each TagReaderThread; Apple_SetMerchants changes this same object
     * rather than replacing it.
     */
    public ApplePayConfiguration$Settings settings = new ApplePayConfiguration$Settings();
    /**
     * Shared with TagReaderThread in the same way; Google_Set writes its fields.
     */
    public SearchCriteria cardSettings = new SearchCriteria();
    /**
     * Gate for the reader commands: while false they throw ServiceNotConnectedException without
     * contacting the service.
     */
    public boolean initialized = false;
    /**
     * Starts at 0, so nextSequenceNumber uses the local counter until this reaches 0x0102.
     */
    public int commServiceVersion = 0;

    public int sequenceNumber = 0;  // For old com.galvotix.gt1communication services

    /**
     * True calls typed binder methods such as nfcOn or setLed; false sends serialized Command
     * frames through sendCommand.
     */
    public boolean directMode = false;

    /**
     * Built around this instance so connection events can reach it; bindService and Unregister
     * hand this same object to the Context.
     */
    public ServiceConnection serviceConnection = new ServiceConnector(this);

    public final Gt1Callbacks serviceCallbacks = new CallbackImpl(this);

    /**
     * Binding starts here; any exception from bindService is printed and dropped, so a failed bind
     * only shows later as ServiceNotConnectedException from the commands.
     */
    public NfcService(Context context) {

        this.context = context;
        try {
            bindService();
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    @Override
    public void Apple_SetMerchants(ArrayList merchants) {
        this.settings.replaceMerchants(merchants);
    }

    @Override
    public boolean Disable() throws ServiceNotConnectedException {
        // Direct path: a throwing binder call is swallowed and falls through to
        // ServiceNotConnectedException, while a reply other than 0 returns false instead of
        // throwing.
        if (directMode) {
            if (initialized) {
                try {
                    return ((CommProxy)serviceBinder).nfcOff() == 0;
                } catch (Exception E) {}
            }
            throw new ServiceNotConnectedException();
        } else {
            commandLock.lock();
            try {
                try {
                    if (!initialized) {
                        throw new ServiceNotConnectedException();
                    } else {
                        int sequence = nextSequenceNumber();

                        Command command = new Command(sequence, CommandType.NFC_OFF);
                        // The framed NFC_OFF command carries an empty payload.
                        command.setPayload(ByteBuffer.allocate(0).array());

                        ByteBuffer response = ByteBuffer.wrap(((CommProxy)this.serviceBinder).sendCommand(command.serialize()));
                        CommandResponse resp = new CommandResponse(response);
                        // A nonzero return code builds a TransceiveException, but the catch below
                        // turns it, like any other failure, into ServiceNotConnectedException.
                        if (resp.getReturnCode() != 0) {
                            throw new TransceiveException(resp.getData(), command, "Disable");
                        } else {
                            Log.i(this.logTag, "Disable Success");
                            return true;
                        }
                    }
                } catch (Exception E) {
                    E.printStackTrace();
                    throw new ServiceNotConnectedException();
                }
            } finally {
                commandLock.unlock();
            }
        }
    }

    @Override
    public boolean Enable() throws ServiceNotConnectedException {
        // Same two paths and error handling as Disable, with NFC_ON in place of NFC_OFF.
        if (directMode) {
            if (initialized) {
                try {
                    return ((CommProxy)serviceBinder).nfcOn() == 0;
                } catch (Exception E) {}
            }
            throw new ServiceNotConnectedException();
        } else {
            commandLock.lock();
            try {
                try {
                    if (!initialized) {
                        throw new ServiceNotConnectedException();
                    } else {
                        int sequence = nextSequenceNumber();

                        Command command = new Command(sequence, CommandType.NFC_ON);
                        command.setPayload(ByteBuffer.allocate(0).array());

                        ByteBuffer response = ByteBuffer.wrap(((CommProxy)this.serviceBinder).sendCommand(command.serialize()));
                        CommandResponse resp = new CommandResponse(response);
                        if (resp.getReturnCode() != 0) {
                            throw new TransceiveException(resp.getData(), command, "Enable");
                        } else {
                            Log.i(this.logTag, "Enable Success");
                            return true;
                        }
                    }
                } catch (Exception E) {
                    E.printStackTrace();
                    throw new ServiceNotConnectedException();
                }
            } finally {
                commandLock.unlock();
            }
        }
    }

    @Override
    public int GetCommServiceVersion() {
        return commServiceVersion;
    }

    @Override
    @Keep
    public String GetRevision() throws ServiceNotConnectedException {
        if (directMode) {
            if (initialized) {
                try {
                    int state = ((CommProxy) serviceBinder).getRevision();
                    // The high byte and low byte are printed with a dot between them, so 0x0102
                    // gives 1.2; zero or a negative value returns the not-connected text instead
                    // of throwing.
                    if (state > 0) {
                        return String.format("%d.%d", ((state >> 8) & 0xFF), (state & 0xFF));
                    } else {
                        return "Not Connected";
                    }
                } catch (Exception E) {
                }
            }
            throw new ServiceNotConnectedException();
        } else {
            commandLock.lock();
            try {
                try {
                    if (!initialized) {
                        throw new ServiceNotConnectedException();
                    } else {
                        int sequence = nextSequenceNumber();
                        Command command = new Command(sequence, CommandType.VERSION);
                        command.setPayload(ByteBuffer.allocate(0).array());
                        ByteBuffer response = ByteBuffer.wrap(((CommProxy) this.serviceBinder).sendCommand(command.serialize()));
                        CommandResponse resp = new CommandResponse(response);
                        Log.d(this.logTag, "Response: " + HexUtils.bytesToHex(resp.getData()));

                        if (resp.getReturnCode() != 0) {
                            throw new TransceiveException(resp.getData(), command, "GetRevision");
                        } else {
                            // The first two data bytes print as signed Java bytes: data 02 05
                            // gives 2.5, 0x80 would print as -128, and fewer than two bytes end in
                            // ServiceNotConnectedException through the catch below.
                            return String.valueOf(resp.getData()[0]) + "." + String.valueOf(resp.getData()[1]);
                        }
                    }
                } catch (Exception E) {
                    throw new ServiceNotConnectedException();
                }
            } finally {
                commandLock.unlock();
            }
        }
    }

    @Override
    public void Google_Set(byte[] collectorId, String privateKeyHex, int keyIndex) {
        // These fields are set on the same SearchCriteria object that onTagDiscovered hands to
        // each new TagReaderThread.
        cardSettings.keyIndex = keyIndex;
        cardSettings.privateKeyHex = privateKeyHex;
        cardSettings.collectorId = collectorId;
        // All is added at most once. Each call overwrites the collector id, private key and key
        // index.
        if (!cardSettings.applicationTypes.contains(SearchCriteria.ApplicationType.All)) {
            cardSettings.applicationTypes.add(SearchCriteria.ApplicationType.All);
        }
    }

    @Override
    @SneakyThrows
    public byte[] NfcTagTransceive(byte[] command) {
        if (directMode) {
            if (initialized) {
                try {
                    byte[] response = ((CommProxy)this.serviceBinder).exchangeData(command);
                    // A null or empty reply counts as a failed exchange and raises
                    // TransceiveException with fixed codes; any other binder failure becomes
                    // ServiceNotConnectedException.
                    if (response != null && response.length != 0) {
                        return response;
                    } else {
                        throw new TransceiveException(16, 178, "NfcTagTransceive");
                    }
                } catch (TransceiveException ex) {
                    throw ex;
                } catch (Exception E) {
                }
            }
            throw new ServiceNotConnectedException();
        }
        commandLock.lock();
        try {
            try {
                if (!initialized) {
                    throw new ServiceNotConnectedException();
                } else {
                    int sequence = nextSequenceNumber();
                    NfcTransceiveCommand cmd = new NfcTransceiveCommand(sequence);
                    cmd.setPayload(command);

                    byte[] response = ((CommProxy)this.serviceBinder).sendCommand(cmd.serialize());
                    // The raw reply is logged first, then the data that CommandResponse extracts
                    // from it.
                    Log.d("PV_RAW", "NfcTagTransceive Response: " + HexUtils.bytesToHex(response));

                    ByteBuffer responseBuffer = ByteBuffer.wrap(response);
                    CommandResponse resp = new CommandResponse(responseBuffer);
                    Log.d("PV_RAW", "NfcTagTransceive Response: " + HexUtils.bytesToHex(resp.getData()));

                    if (resp.getReturnCode() != 0) {
                        throw new TransceiveException(resp.getData(), cmd, "TransceiveInternal");
                    } else {
                        return resp.getData();
                    }
                }
            } catch (TransceiveException ex) {
                throw ex;
            } catch (Exception E) {
                E.printStackTrace();
                throw new ServiceNotConnectedException();
            }
        } finally {
            commandLock.unlock();
        }
    }

    @Override
    @SneakyThrows
    public INfcServiceInterface Register(NfcCallback callback) {
        try {
            // Issues a bind request of its own, then tells the new callback at once whether the
            // reader is initialized.
            bindService();
            this.nfcCallback = callback;
            callback.usbConnected(initialized);
            Log.d(this.logTag, "LifeCycle Callbacks set : " + this.nfcCallback);
            return this;
        } catch (Exception E) {
            // Any failure is rethrown as a plain Exception that keeps the message and has the
            // original as its cause; @SneakyThrows lets it pass undeclared.
            Exception exception = new Exception(E.getMessage());
            exception.initCause(E);
            throw exception;
        }
    }

    @Override
    public boolean RemoveCard() throws ServiceNotConnectedException {
        // Uses a fixed delay of 1500, which the framed path sends as the 16-bit field 05 DC.
        return removeCardWithTimeout(1500);
    }

    @Override
    @Keep
    public boolean Reset() throws ServiceNotConnectedException {
        if (directMode) {
            if (initialized) {
                try {
                    int resp = ((CommProxy)serviceBinder).reset();
                    return resp == 0;
                } catch (Exception ex) {

                }
            }
            throw new ServiceNotConnectedException();
        } else {
            commandLock.lock();
            try {
                try {
                    if (!initialized) {
                        throw new ServiceNotConnectedException();
                    } else {
                        int sequence = nextSequenceNumber();
                        Command command = new Command(sequence, CommandType.RESET);
                        // Two-byte big-endian payload holding 500, that is bytes 01 F4.
                        ByteBuffer data = ByteBuffer.allocate(2);
                        data.putShort((short) 500);
                        command.setPayload(data.array());
                        byte[] respBuffer = ((CommProxy) this.serviceBinder).sendCommand(command.serialize());
                        ByteBuffer response = ByteBuffer.wrap(respBuffer);
                        CommandResponse resp = new CommandResponse(response);
                        Log.d(this.logTag, "Response from reset: " + HexUtils.bytesToHex(respBuffer));
                        if (resp.getReturnCode() != 0) {
                            throw new TransceiveException(resp.getData(), command, "Reset");
                        } else {
                            initialized = true;
                            return true;
                        }
                    }
                } catch (Exception E) {
                    throw new ServiceNotConnectedException();
                }
            } finally {
                commandLock.unlock();
            }
        }
    }

    @Override
    @SneakyThrows
    public boolean SetLed(byte ledIndex, int[] rgbValues, int onTime, int offTime) {
        if (directMode) {
            if (initialized) {
                try {
                    return ((CommProxy)serviceBinder).setLed(ledIndex, rgbValues, onTime, offTime) == 0;
                } catch (Exception E) {

                }
            }
            throw new ServiceNotConnectedException();
        } else {
            commandLock.lock();
            try {
                try {
                    if (!initialized) {
                        throw new ServiceNotConnectedException();
                    } else {
                        ByteBuffer rgb = ByteBuffer.allocate(6);
                        // The framed path needs exactly three colour values; any other count
                        // throws here and, through the catch below, reaches the caller as
                        // ServiceNotConnectedException. The direct path passes the array on
                        // unchecked.
                        if(rgbValues.length == 3) {
                            rgb.putShort((short) rgbValues[0]);
                            rgb.putShort((short) rgbValues[1]);
                            rgb.putShort((short) rgbValues[2]);
                        } else {
                            throw new Exception("Invalid RGB values. " + rgbValues.length + " values in parameter. Only 3 allowed");
                        }
                        int sequence = nextSequenceNumber();
                        Command command = new Command(sequence, CommandType.LED_BLINK);
                        // Eleven bytes: the LED index, then the three colour values, on time and
                        // off time, each cut to a 16-bit big-endian field, so 70000 is sent as
                        // 4464.
                        ByteBuffer data = ByteBuffer.allocate(11);
                        data.put(ledIndex);
                        data.putShort((short) rgbValues[0]);
                        data.putShort((short) rgbValues[1]);
                        data.putShort((short) rgbValues[2]);
                        data.putShort((short) onTime);
                        data.putShort((short) offTime);
                        command.setPayload(data.array());
                        ByteBuffer response = ByteBuffer.wrap(((CommProxy) this.serviceBinder).sendCommand(command.serialize()));
                        CommandResponse resp = new CommandResponse(response);
                        if (resp.getReturnCode() != 0) {
                            throw new TransceiveException(resp.getData(), command, "SetLed");
                        } else {
                            Log.i(this.logTag, "SetLed Success");
                            return true;
                        }
                    }
                } catch (Exception E) {
                    E.printStackTrace();
                    throw new ServiceNotConnectedException();
                }
            } finally {
                commandLock.unlock();
            }
        }
    }

    @Override
    public boolean SetSettings(short idleTimeout, short pollingPeriodMS) throws ServiceNotConnectedException {
        if (directMode) {
            if (initialized) {
                try {
                    return ((CommProxy)serviceBinder).setSettings(idleTimeout, pollingPeriodMS) == 0;
                } catch (Exception ex) {}
            }
            throw new ServiceNotConnectedException();
        } else {
            commandLock.lock();
            try {
                try {
                    if (!initialized) {
                        throw new ServiceNotConnectedException();
                    } else {
                        int sequence = nextSequenceNumber();
                        Command command = new Command(sequence, CommandType.SETTINGS);
                        ByteBuffer payload = ByteBuffer.allocate(4);
                        payload.putShort(idleTimeout);
                        payload.putShort(pollingPeriodMS);
                        command.setPayload(payload.array());

                        ByteBuffer response = ByteBuffer.wrap(((CommProxy)this.serviceBinder).sendCommand(command.serialize()));
                        CommandResponse resp = new CommandResponse(response);
                        if (resp.getReturnCode() != 0) {
                            throw new TransceiveException(resp.getData(), command, "SetSettings");
                        } else {
                            Log.i(this.logTag, "SetSettings Success");
                            return true;
                        }
                    }
                } catch (Exception E) {
                    E.printStackTrace();
                    throw new ServiceNotConnectedException();
                }
            } finally {
                commandLock.unlock();
            }
        }
    }

    /**
     * Polling is stopped through the binder before unbinding; the binding is released even when
     * that call fails. bound is cleared, so a second call does not unbind again.
     */
    @Override
    public void Unregister() throws RemoteException {
        try {
            ((CommProxy)this.serviceBinder).stopPolling();
        } finally {
            Log.d(this.logTag, "Unregistering com.galvotix.gt1communication Service");
            if (this.bound) {
                this.context.unbindService(this.serviceConnection);
                this.bound = false;
            }
        }
    }

    public void bindService() {
        // BIND_AUTO_CREATE starts the named service if it is not running. The connection arrives
        // asynchronously through serviceConnection, so commands sent right after this call can
        // still fail.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.galvotix.gt1communication", "com.galvotix.gt1communication.service.Gt1CommunicationService"));
        this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Chooses a reader for an activated tag by the RF protocol in its NCI activation notification.
     * ISO-DEP tags get a TagReaderThread; MIFARE Type 2 tags are first announced through
     * tagDiscovered and then read by an NfcReaderThread. Every other case sends the callback one
     * TagResult carrying the error, and exceptions are printed and dropped.
     */
    public void onTagDiscovered(final byte[] activationData) {
        // Handle tag discovering in async mode
        try {
            // Only the error paths fill and send this; the reader-thread branches return first.
            TagResult result = new TagResult();
            NciRfIntfActivatedNtfPacket parsedPacket = ActivationParser.parseActivation(activationData);
            if (parsedPacket != null) {
                int tagType = parsedPacket.getRFProtocol();
                switch (tagType) {
                    case 0x04:
                        // ISO-DEP
                        new TagReaderThread(this, this.nfcCallback, this.settings, this.cardSettings, activationData).start();
                        return;
                    case 0x02:
                        // Type 2 tag; anything but MIFARE is reported as unsupported
                        if (ActivationParser.getTagProtocol(activationData) == CardType.MIFARE) {
                            this.nfcCallback.tagDiscovered(activationData);
                            new NfcReaderThread(this, this.nfcCallback).start();
                            return;
                        }
                    default:
                        result.Error = "Error - Unsupported TAG: " + parsedPacket.toString();
                }
            } else {
                result.Error = "Error - Unknown TAG technology";
            }
            Log.w(this.logTag, result.Error);
            // Each result sent from here has IgnoreResponse set, and nothing is sent when no
            // callback is registered.
            result.IgnoreResponse = true;
            if (this.nfcCallback != null) {
                this.nfcCallback.tagDecoded(new TagResult[]{result});
            }

        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * The delay goes to the reader unchanged in direct mode and as a 16-bit big-endian field in
     * framed mode, so values above 32767 wrap: 40000 is sent as -25536. In framed mode any nonzero
     * return code ends as ServiceNotConnectedException.
     */
    public boolean removeCardWithTimeout(int delay) throws ServiceNotConnectedException {
        if (directMode) {
            if (initialized) {
                try {
                    return ((CommProxy)serviceBinder).removeCard(delay) == 0;
                } catch (Exception E) {}
            }
            throw new ServiceNotConnectedException();
        } else {
            commandLock.lock();
            try {
                try {
                    if (!initialized) {
                        throw new ServiceNotConnectedException();
                    } else {
                        int sequence = nextSequenceNumber();

                        Command command = new Command(sequence, CommandType.NFC_REMOVECARD);
                        ByteBuffer data = ByteBuffer.allocate(2);
                        data.putShort((short) delay);
                        command.setPayload(data.array());

                        ByteBuffer response = ByteBuffer.wrap(((CommProxy)this.serviceBinder).sendCommand(command.serialize()));
                        CommandResponse resp = new CommandResponse(response);
                        if (resp.getReturnCode() != 0) {
                            throw new TransceiveException(resp.getData(), command, "RemoveCard");
                        } else {
                            Log.i(this.logTag, "RemoveCard Success");
                            return true;
                        }
                    }
                } catch (Exception E) {
                    throw new ServiceNotConnectedException();
                }
            } finally {
                commandLock.unlock();
            }
        }
    }

    /**
     * In service versions from 0x0102 up, the number comes from the binder's getSequenceNumber call. In
     * older versions, or when that call fails, the local counter is used, so the first number is
     * 1. The command paths call this while holding commandLock, so the counter never hands out the
     * same number twice.
     */
    public int nextSequenceNumber() {
        if (commServiceVersion >= 0x0102) {
            try {
                return ((CommProxy) this.serviceBinder).getSequenceNumber();
            } catch (Exception ex) {
            }
        }
        return ++sequenceNumber;
    }

    /**
     * Static accessors for the two callback fields; the NfcCallback one can be null before
     * Register has run.
     */
    public static Gt1Callbacks getServiceCallbacks(NfcService service) {
        return service.serviceCallbacks;
    }

    public static NfcCallback getNfcCallback(NfcService service) {
        return service.nfcCallback;
    }
}
