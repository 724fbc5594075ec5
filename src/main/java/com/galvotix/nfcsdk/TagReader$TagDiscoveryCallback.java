/*
 * Runs when platform reader mode discovers a tag. It logs the tag's technologies and offers the
 * tag to the reader's custom handler. If the handler does not take it, the tag is decoded, and
 * each result that is not ignored goes to handleResult, followed by a sound and dispatch to the
 * decoded listeners.
 */
package com.galvotix.nfcsdk;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.util.Log;

import java.util.Arrays;

public class TagReader$TagDiscoveryCallback implements NfcAdapter.ReaderCallback {
    public final TagReader reader;

    public TagReader$TagDiscoveryCallback(TagReader reader) {
        this.reader = reader;
    }

    @Override
    public void onTagDiscovered(Tag tag)
    {
        Log.d(TagReader.getLogTag(reader), "Found Tag");
        for (String tech : Arrays.asList(tag.getTechList()))
        {
            Log.d(TagReader.getLogTag(reader), tech);
        }
        if (TagReader.dispatchTag(reader, tag)) return;

        // Holds the code of the last ignored or successful result. For example, results [success,
        // ignored] end at -1, so no sound plays and nothing is dispatched, while a single failure
        // stays at 0 and plays the error sound.
        int responseCode = 0;
        TagResult [] results = TagReader.readTagsFrom(reader, tag);

        for (TagResult result : results)
        {
            if (result.IgnoreResponse)
            {
                Log.d(TagReader.getLogTag(reader), "Ignoring Response");
                responseCode = -1;
                continue;
            }

            Log.d(TagReader.getLogTag(reader), "Vendor Response:" + result.vendor + " Success:" + result.IsSuccess);
            if (result.IsSuccess) {
                responseCode = 1;
            }
            else
            {
                Log.d(TagReader.getLogTag(reader), "Error:" + result.Error);
            }
            reader.handleResult(result);
        }

        if (responseCode == 1)
        {
            TagReader.playEndFeedback(reader);
        }
        else if (responseCode == 0)
        {
            TagReader.playErrorFeedback(reader);
        }

        // Unless the code is -1, the whole array, ignored entries included, goes to the decoded
        // listeners.
        if (responseCode >= 0) TagReader.dispatchDecoded(reader, results);
    }
}
