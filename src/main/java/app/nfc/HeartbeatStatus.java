/*
 * Decodes the first three bytes of a heartbeat frame; fewer bytes throw and extra bytes are
 * ignored.
 */
package app.nfc;

/**
 * Cradle heartbeat: status, temperature and fan speed, one unsigned byte each in that order.
 */
public class HeartbeatStatus {

    public int status = 0;
    public int temperature = 0;
    public int fanSpeed = 0;

    public HeartbeatStatus(byte[] raw) {
        // Masking gives 0 to 255, so byte -56 reads as 200.
        status = raw[0] & 0xFF;
        temperature = raw[1] & 0xFF;
        fanSpeed = raw[2] & 0xFF;
    }
}
