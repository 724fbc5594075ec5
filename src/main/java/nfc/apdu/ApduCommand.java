/*
 * Common base for the command builders in this package; it declares no members.
 */
package nfc.apdu;

public abstract class ApduCommand {
}
