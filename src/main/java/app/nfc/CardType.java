/*
 * Card kinds, each given a number from 0 to 3 that the constructor does not keep.
 */
package app.nfc;

public enum CardType {

    UNDEFINED(0),
    APPLE(1),
    GOOGLE(2),
    MIFARE(3);

    CardType(int value) { }
}
