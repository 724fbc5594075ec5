/*
 * Receives power and reader state changes from the NFC controller on behalf of one TagReader and
 * forwards them to the reader's optional user state handler. A power change first gives the reader
 * a chance to send its pending EMV profile. Reader changes manage the feedback player: when the
 * reader is enabled, a new player is created and plays its start sound; on suspend or disable, the
 * player is released and dropped. Exceptions from the user handler are swallowed so they cannot
 * stop the relay.
 */
package com.galvotix.nfcsdk;

import app.nfc.reader.FeedbackPlayer;

import android.util.Log;

public class TagReader$AdapterStateRelay implements INfcAdapterStateHandler
{
    public final TagReader reader;

    public TagReader$AdapterStateRelay(TagReader reader) {
        this.reader = reader;
    }

    public final void notifyPowerState(int value) {
        try {
            if (TagReader.getStateHandler(reader) != null)
                TagReader.getStateHandler(reader).onNfcPowerStateChanged(value);
        } catch (Exception ex) {
            // no op
        }
    }

    public final void notifyReaderState(int value) {
        try {
            if (TagReader.getStateHandler(reader) != null)
                TagReader.getStateHandler(reader).onNfcReaderStateChanged(value);
        } catch (Exception ex) {
            // no op
        }
    }

    @Override
    public void onNfcPowerStateChanged(int state) {
        Log.d(TagReader.getLogTag(reader), ":onNfcPowerStateChanged " + state);
        // Runs before the user is notified. The profile is sent at most once, and only after the
        // controller reports that it is enabled.
        TagReader.updateEmvProfileOf(reader);

        notifyPowerState(state);
    }

    @Override
    public void onNfcReaderStateChanged(int state) {
        Log.d(TagReader.getLogTag(reader), ":onNfcReaderStateChanged " + state);
        switch (state) {
            case NfcReaderState.READERSTATE_ENABLED:
                // Feedback exists only between enable and disable or suspend. The start sound
                // plays before onReaderEnabled. A player left from before a power-off is released.
                if (TagReader.getFeedback(reader) != null)
                    TagReader.getFeedback(reader).release();
                TagReader.setFeedback(reader, new FeedbackPlayer(TagReader.getActivityOf(reader)));
                TagReader.getFeedback(reader).playStart();

                reader.onReaderEnabled(TagReader.getActivityOf(reader));
                break;

            case NfcReaderState.READERSTATE_SUSPENDED:
            case NfcReaderState.READERSTATE_DISABLED:
                // The reader is told first, and only then is the player released and the field set
                // to null.
                reader.onReaderDisabled();
                try {
                    if (TagReader.getFeedback(reader) != null) {
                        TagReader.getFeedback(reader).release();
                        TagReader.setFeedback(reader, null);
                    }
                }
                catch (Exception ex) {
                    //No Op;
                }
                break;
        }

        notifyReaderState(state);
    }
}
