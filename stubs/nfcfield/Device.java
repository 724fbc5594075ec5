package nfcfield;

import android.nfc.TagLostException;

import java.io.IOException;

/**
 * Stand-in for something held to an NFC reader (a phone or a tag; no real hardware here). It
 * answers each command it is sent; after {@link #leaveAfter} commands it has left the field and a
 * command fails as a lost tag.
 */
public abstract class Device {
    /** Commands answered before the device leaves the field; -1 stays for good. */
    public int commandsLeft = -1;

    /** The device answers this many more commands, then is lost. */
    public Device leaveAfter(int commands) {
        commandsLeft = commands;
        return this;
    }

    public final byte[] transceive(byte[] command) throws IOException {
        if (commandsLeft == 0) {
            throw new TagLostException("Tag was lost.");
        }
        if (commandsLeft > 0) {
            commandsLeft--;
        }
        return answer(command);
    }

    protected abstract byte[] answer(byte[] command) throws IOException;

    /** Technologies the reader sees, as android.nfc.tech.TagTechnology numbers. */
    public abstract int[] technologies();

    /** The UID; the first byte is the manufacturer (0x04 NXP). */
    public abstract byte[] uid();
}
