/*
 * Captures a reader and its results so they can be posted as a Runnable, and hands both to
 * TagReader.forwardResultsOf when it runs.
 */
package app.nfc.reader;

import com.galvotix.nfcsdk.TagReader;
import com.galvotix.nfcsdk.TagResult;

/**
 * Delivers results on an Activity listener's UI thread.
 */
public class ActivityResultRunnable implements Runnable {
    public final TagReader reader;
    public final TagResult[] results;

    public ActivityResultRunnable(TagReader reader, TagResult[] results) {
        this.reader = reader;
        this.results = results;
    }

    @Override
    public void run() {
        TagReader.forwardResultsOf(reader, results);
    }
}
