/*
 * Runnable that hands the stored results to the reader's implementation through OnTagDecoded when
 * run, so the delivery can be scheduled as a task. It keeps only the reader and results array
 * given to its constructor.
 */
package app.galraria;

import com.galvotix.access.sdk.TagReader;
import com.galvotix.access.sdk.TagResult;

public class TagDecodeNotifier implements Runnable {
    @Override
    public void run()
    {
        reader.implementation.OnTagDecoded(results);
    }

    public TagDecodeNotifier(TagReader tagReader, TagResult[] tagResults)
    {
        reader = tagReader;
        results = tagResults;
    }
    public final TagReader reader;
    public final TagResult[] results;

}
