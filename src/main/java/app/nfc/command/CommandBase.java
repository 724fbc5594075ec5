/*
 * Empty abstract base for the APDU builders, which each hold their own byte buffer.
 */
package app.nfc.command;

public abstract class CommandBase {
}
