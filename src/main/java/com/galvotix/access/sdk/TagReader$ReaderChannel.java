/*
 * Holds the enabled flag of one reader channel; the reader state keeps one internal and one
 * external instance.
 */
package com.galvotix.access.sdk;

public class TagReader$ReaderChannel {

    public boolean enabled = false;

    public TagReader$ReaderChannel(TagReader tagReader, String channelName) {

    }


    public void setCradleState(boolean cradled) {

    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


}
