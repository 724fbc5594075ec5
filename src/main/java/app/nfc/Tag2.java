/*
 * Plain data record for one tag. It starts as label "Unknown", not present, unlocked, with an
 * empty serial, TagType.Unknown and sequence 0; data starts null.
 */
package app.nfc;

public class Tag2 {

    public String label      = "Unknown";
    public boolean present   = false;
    public boolean locked    = false;
    public String serial     = "";
    public TagType tagType   = TagType.Unknown;
    public int sequence      = 0;
    public byte[] data;

    public Tag2() { }
}
