/*
 * Subclass of Tag2 that adds no members and keeps all of Tag2's fields and defaults.
 */
package app.nfc;

public class TagEntry extends Tag2 {
}
