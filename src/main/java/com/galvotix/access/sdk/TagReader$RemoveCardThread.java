/*
 * Runs one card-removal step for the external reader on its own thread, so the caller returns at
 * once. Services reporting comm version 518 or higher use the service's timed removal. Older ones
 * get it emulated by disabling the reader, sleeping for the delay and enabling it again. With
 * twice set, a second, shorter removal follows the first. Exceptions are logged rather than
 * thrown, so a failure only shows in the log.
 */
package com.galvotix.access.sdk;

import android.util.Log;

public class TagReader$RemoveCardThread extends Thread {

    public final TagReader reader;
    public boolean twice = false;
    public int delay = 1000;

    public TagReader$RemoveCardThread(TagReader reader, int delay, boolean twice) {
        this.reader = reader;
        this.delay = delay;
        this.twice = twice;
    }

    /**
     * Returns false instead of throwing when the service call fails; the emulation path in run
     * ignores the result.
     */
    public boolean disableReader() {

        try {

            reader.externalTagReader.Disable();
            return true;
        }
        catch (Exception ex) {

        }

        return false;
    }

    public boolean enableReader() {

        try {

            reader.externalTagReader.Enable();
            return true;
        }
        catch (Exception ex) {

        }

        return false;
    }

    @Override
    public void run() {
        Log.d(reader.TAG, "Remove Card");

        try {

            if (reader.nfcServiceInterface.GetCommServiceVersion() >= 518) {

                if (!reader.externalTagReader.removeCardWithTimeout(delay)) {

                    Log.e(reader.TAG, "Remove Card failed");
                }
                else if (twice) {

                    // The second removal runs only after the first succeeded: a 2000 ms pause,
                    // then a 500 ms timeout whose result is not checked.
                    Thread.sleep(2000);
                    reader.externalTagReader.removeCardWithTimeout(500);
                }
            }
            else {

                // older comm services: emulate card removal by toggling the reader
                this.disableReader();
                Thread.sleep(delay);

                this.enableReader();

                if (twice) {

                    Thread.sleep(1000);

                    this.disableReader();
                    Thread.sleep(500);

                    this.enableReader();
                }
            }
        }
        catch (Exception ex) {
            Log.e(reader.TAG, "Remove Card failed");

            ex.printStackTrace();
        }
    }
}
