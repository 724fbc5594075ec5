/*
 * Subclass of Tag2 with no extra fields; its constructor keeps the inherited defaults.
 */
package app.nfc;

public class TagInfo extends Tag2 {

    public TagInfo() { }
}
