/*
 * Same capture and delivery as ActivityResultRunnable; the subclass only gives fragment callers a
 * type of their own.
 */
package app.nfc.reader;

import com.galvotix.nfcsdk.TagReader;
import com.galvotix.nfcsdk.TagResult;

/**
 * Delivers results on the UI thread of a Fragment listener's activity.
 */
public class FragmentResultRunnable extends ActivityResultRunnable {

    public FragmentResultRunnable(TagReader reader, TagResult[] results) {
        super(reader, results);
    }
}
