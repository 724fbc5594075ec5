/*
 * Lists the device command kinds with the code that Command.serialize writes as one byte after the
 * command id; the codes do not follow declaration order, and ERROR's 0xff fits that byte after
 * masking.
 */
package app.nfc.command;

public enum CommandType {
    UNDEFINED(0x00),
    VERSION(0x02),
    LED_BLINK(0x01),
    RESET(0x03),
    SETTINGS(0x04),
    NFC_ON(0x0b),
    NFC_OFF(0x0c),
    NFC_TRANSCEIVE(0x0d),
    NFC_TAGAVAILABLE(0x0e),
    NFC_REMOVECARD(0x10),
    NFC_NOTIFICATION(0x11),
    HEARTBEAT(0x2a),
    ECHO(0x50),
    ACKNOWLEDGEMENT(0x63),
    ERROR(0xff);

    public int code;

    CommandType(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
