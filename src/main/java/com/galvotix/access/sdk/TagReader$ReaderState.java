/*
 * Tracks whether the device is cradled and keeps one channel object for the internal reader and
 * one for the external reader. isNfcOn reports the enabled flag of whichever channel the current
 * cradle flag selects. TagReader toggles both channels through setReaderState.
 */
package com.galvotix.access.sdk;

import androidx.annotation.Keep;

@Keep
public class TagReader$ReaderState {


    public final String TAG = "ReaderState";
    public final TagReader tagReader;


    public TagReader$ReaderChannel _internalState = null;
    public TagReader$ReaderChannel _externalState = null;
    public boolean _cradled = false;

    public TagReader$ReaderState(TagReader tagReader) {

        this.tagReader = tagReader;

        _internalState = new TagReader$ReaderChannel(this.tagReader, "Internal");
        _externalState = new TagReader$ReaderChannel(this.tagReader, "External");
    }


    public TagReader$ReaderChannel getExternal() {
        return _externalState;
    }

    public TagReader$ReaderChannel getInternal() {
        return _internalState;
    }

    public boolean isCradled() {
        return _cradled;
    }

    public boolean isNfcOn() {
        // Example: with _cradled true this reads the external flag; with false, the internal one.
        return (_cradled ? _externalState.isEnabled() : _internalState.isEnabled());
    }

    /**
     * The new value is also forwarded to the access controller, which setReaderState reads when
     * choosing a reader.
     */
    public void setCradled(boolean cradled) {
        this._cradled = cradled;

        tagReader.accessController.setCradled(cradled);
    }

}
