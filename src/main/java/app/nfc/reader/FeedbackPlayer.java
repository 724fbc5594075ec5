/*
 * Loads three sounds once per activity and replays them on demand until release frees them.
 */
package app.nfc.reader;

import android.app.Activity;
import android.media.MediaPlayer;

import com.galvotix.nfcsdk.R$raw;

/**
 * The start, end and error sounds of the reader. A sound the device cannot load stays silent.
 */
public class FeedbackPlayer {
    public MediaPlayer start;
    public MediaPlayer end;
    public MediaPlayer error;

    public FeedbackPlayer(Activity activity) {
        // MediaPlayer.create returns null when a sound cannot be prepared, and play treats null as
        // silence.
        start = MediaPlayer.create(activity, R$raw.nfcstart);
        end = MediaPlayer.create(activity, R$raw.nfcend);
        error = MediaPlayer.create(activity, R$raw.nfcerror);
    }

    public void playStart() {
        play(start);
    }

    public void playEnd() {
        play(end);
    }

    public void playError() {
        play(error);
    }

    public static void play(MediaPlayer sound) {
        if (sound != null) {
            // Rewinding first makes every call play from the start, whether the last play finished
            // or not.
            sound.seekTo(0);
            sound.start();
        }
    }

    public void release() {
        for (MediaPlayer sound : new MediaPlayer[] {start, end, error}) {
            if (sound != null) {
                sound.release();
            }
        }
        // Cleared after release so that later play calls do nothing.
        start = end = error = null;
    }
}
