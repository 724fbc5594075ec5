/*
 * Kinds of tag; every Tag2 record starts as Unknown.
 */
package app.nfc;

public enum TagType {

    Unknown,
    Google,
    Apple,
    Passive;
}
