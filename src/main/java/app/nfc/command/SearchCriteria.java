/*
 * Plain holder of search options. Each ApplicationType carries the byte that
 * TransactionRequestCommand writes, one record per selected type; applicationTypes starts empty,
 * and EnumSet iterates in declaration order, so AllNoPPSE comes last despite its value 0x01.
 */
package app.nfc.command;

import java.util.EnumSet;

public class SearchCriteria {
    public enum ApplicationType {
        All((byte) 0x00),
        Loyalty((byte) 0x03),
        Offer((byte) 0x04),
        Giftcard((byte) 0x05),
        PrivateLabel((byte) 0x06),
        EventTicket((byte) 0x07),
        Flight((byte) 0x08),
        Wallet((byte) 0x40),
        AllNoPPSE((byte) 0x01);

        public final byte value;

        ApplicationType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }

    public byte[] collectorId = null;
    public String privateKeyHex = null;
    public EnumSet<ApplicationType> applicationTypes = EnumSet.noneOf(ApplicationType.class);
    public int keyIndex = 0;
}
