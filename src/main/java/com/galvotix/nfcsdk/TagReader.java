/*
 * Central reader tied to one Activity. It builds an NFC controller whose state changes come back
 * through an adapter state relay, turns reader mode on and off, and routes each discovered tag
 * through a custom handler or the tag processor. Decoded results go to either the newer decoded
 * listener or the inherited compat listener, on the UI thread when that listener is an Activity or
 * Fragment. Static accessors let the relay and the discovery callback reach this reader's fields.
 * enableVas starts reading and disableVas stops it, while pauseActivity and resumeActivity pass
 * lifecycle steps to the controller.
 */
package com.galvotix.nfcsdk;

import app.nfc.applepay.TagProcessor;
import app.deviceinfo.DeviceInfo;
import app.nfc.reader.ActivityResultRunnable;
import app.nfc.reader.FeedbackPlayer;
import app.nfc.reader.FragmentResultRunnable;
import app.nfc.reader.NfcController;
import app.nfc.util.DeviceSupportCheck;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.nfc.Tag;
import android.util.Log;

import androidx.annotation.Keep;

import com.galvotix.shared.ApplePayConfiguration$Settings;

import java.util.Objects;

public class TagReader extends TagReaderCompat {
    /**
     * Used for every log line here and read by the helper classes through getLogTag.
     */
    public final String logTag = TagReader.class.getSimpleName();
    public NfcController nfcController = null;
    public FeedbackPlayer feedback = null;
    public Activity activity = null;
    public TagReader$OnTagDecodedListener decodedListener;
    public TagReader$ITagHandler tagHandler = null;
    /**
     * Created once with this reader, so the same callback object is handed to the controller on
     * every enable.
     */
    public TagReader$TagDiscoveryCallback readerCallback = new TagReader$TagDiscoveryCallback(this);
    /**
     * Cleared the first time updateEmvProfile finds the controller enabled, so the profile
     * broadcast happens at most once per reader.
     */
    public boolean emvProfilePending = true;
    public INfcAdapterStateHandler stateHandler = null;

    @Keep
    public TagReader(Activity activity) {

        this.activity = activity;
        // A null activity throws here, before any controller is built.
        Objects.requireNonNull(this.activity, "Activity must not be null");

        // The relay receives the controller's state callbacks and forwards them to the user
        // handler.
        nfcController = new NfcController(activity, new TagReader$AdapterStateRelay(this));

        Log.i(logTag, "SDK version 3.16 (15 Mar 2021)");
    }

    // Static accessors used by the reader's helper classes.
    public static FeedbackPlayer setFeedback(TagReader reader, FeedbackPlayer feedback) {
        // Returns its argument so a caller can assign the player and use it in one expression.
        reader.feedback = feedback;
        return feedback;
    }

    public static void playEndFeedback(TagReader reader) {
        reader.playNfcEnd();
    }

    public static void dispatchDecoded(TagReader reader, TagResult[] results) {
        reader.notifyTagDecoded(results);
    }

    public static boolean dispatchTag(TagReader reader, Tag tag) {
        return reader.handleTag(tag);
    }

    public static void playErrorFeedback(TagReader reader) {
        reader.playNfcError();
    }

    public static void forwardResultsOf(TagReader reader, TagResult[] results) {
        reader.forwardResults(results);
    }

    public static TagResult[] readTagsFrom(TagReader reader, Tag tag) {
        return reader.readTags(tag);
    }

    public static String getLogTag(TagReader reader) {
        return reader.logTag;
    }

    public static void updateEmvProfileOf(TagReader reader) {
        reader.updateEmvProfile();
    }

    public static FeedbackPlayer getFeedback(TagReader reader) {
        return reader.feedback;
    }

    public static Activity getActivityOf(TagReader reader) {
        return reader.activity;
    }

    public static INfcAdapterStateHandler getStateHandler(TagReader reader) {
        return reader.stateHandler;
    }

    /**
     * Set the INfcAdapterStateHandler needed to notify the user
     * of any changes in the state of the nfc controller (nfc adapter).
     *
     * @param handler A class implementing the INfcAdapterStateHandler interface.
     */
    @Keep
    public void setNfcAdapterStateHandler(INfcAdapterStateHandler handler) {
        stateHandler = handler;
    }

    @Keep
    public ApplePayConfiguration$Settings getApplePaySettings()
    {
        return(TagProcessor.getApplePaySettings());
    }

    @Keep
    public GooglePayNfcSdk$Settings getGooglePaySettings()
    {
        return(TagProcessor.getGooglePaySettings());
    }

    /**
     * Broadcasts the profile flag only when DeviceInfo.isXt2OrXt3 is true; on any other device it
     * does nothing.
     */
    public final void setEmvProfile(boolean enable) {
        if (DeviceInfo.isXt2OrXt3()) {
            Log.d(logTag, "enableEMVProfile(" + enable + ")");

            Intent intent = new Intent("android.intent.action.NFC_EMV_PROFILE");
            intent.putExtra("android.intent.extra_EMV_PROFILE", enable);
            activity.sendBroadcast(intent);
        }
    }

    /**
     * The compat listener wins when both listeners are set. Each result is converted with
     * getCompat into a parallel array, and a null array is passed on as null. Exceptions from the
     * conversion or the listener are caught and logged, so callers never see them.
     */
    public final void forwardResults(TagResult[] results)
    {
        //Send the result to the implementer.
        Log.d(logTag, "calling OnTagDecoded notification");
        try {
            if (listener != null) {
                TagReaderCompat$TagResult[] outData = null;
                if (results != null) {
                    outData = new TagReaderCompat$TagResult[results.length];
                    for(int i = 0; i < results.length; i++){
                        outData[i] = results[i].getCompat();
                    }
                }
                listener.OnTagDecoded(outData);
            } else if (decodedListener != null) {
                decodedListener.OnTagDecoded(results);
            } else {
                Log.d(logTag, "Unable to forward result, No class to notify");
                if (results != null && results.length > 0)
                    Log.d(logTag, results[0].vendor + results[0].IsSuccess);
            }
        }  catch (Exception ex) {
            Log.d(logTag, "Unable to forward result, No class to notify");
            if (results != null && results.length > 0)
                Log.d(logTag, results[0].vendor + results[0].IsSuccess);
            ex.printStackTrace();
        }

    }

    public final boolean handleTag(Tag tag)
    {
        if (tagHandler != null) {
            try {
                // A true return means the handler consumed the tag and the end sound plays. An
                // exception also counts as consumed, with the error sound, so a failing handler
                // never falls through to normal decoding.
                if (tagHandler.OnTagDiscovered(tag)) {
                    playNfcEnd();
                    return(true);
                }
            } catch(Exception ex) {
                ex.printStackTrace();
                playNfcError();
                return (true);
            }
        }
        return(false);
    }

    /**
     * Null is refused. The inherited isActivity and isFragment flags decide in notifyTagDecoded
     * how results reach the UI thread, and isFragment is only reassigned when the listener is not
     * an Activity.
     */
    public final boolean setDecodedListener(TagReader$OnTagDecodedListener listener)
    {
        if (listener == null) {
            return false;
        }
    
        try
        {
            isActivity = Activity.class.isInstance(listener);
        }
        catch (Exception ex)
        {
            isActivity = false;
        }
    
        if (!isActivity)
        {
            try
            {
                isFragment = Fragment.class.isInstance(listener);
            }
            catch (Exception ex)
            {
                isFragment = false;
            }
        }
    
        decodedListener = listener;

        return (true);
    }
    
    // need to reset listener
    @Override
    public void clearListener() {
        super.clearListener();
        decodedListener = null;
    }
    
    public final void handleCardRemoval(Tag tag)
    {
        Log.i(logTag, "CARD REMOVAL.");
        nfcController.onCardRemoved(tag);
    }

    /**
     * The steps run in order and stop at the first failure: device support check, listener
     * registration, pending EMV profile, then reader mode with the shared callback. A false return
     * after registration leaves the listener set.
     */
    @Keep
    public boolean enableVas(TagReader$OnTagDecodedListener listener)
    {
        if (!DeviceSupportCheck.isSupportedDevice()) {
            return(false);
        }

        if (!setDecodedListener(listener))
        {
            Log.e(logTag, "error setting implementaion of TagDecoded.");
            return(false);
        }
    
        updateEmvProfile();

        if (!nfcController.enableReaderMode(readerCallback)) {
            return(false);
        }

        return(true);
    }

    /**
     * Same sequence as the other enableVas, but the compat listener is registered through the base
     * class.
     */
    @Deprecated
    @Keep
    public boolean enableVas(TagReaderCompat$ITagDecoded listener)
    {
        if (!DeviceSupportCheck.isSupportedDevice()) {
            return(false);
        }

        if (!setTagDecodedListener(listener))
        {
            Log.e(logTag, "error setting implementation of TagDecoded.");
            return(false);
        }

        updateEmvProfile();

        if (!nfcController.enableReaderMode(readerCallback)) {
            return(false);
        }

        return(true);
    }

    @Keep
    public boolean disableVas()
    {
        // Listeners are cleared before reader mode is turned off, and the result is true whatever
        // the controller does.
        clearListener();
        nfcController.disableReaderMode();
        return (true);
    }

    public final void notifyTagDecoded(final TagResult[] results)
    {
        Log.d(logTag, "notifyTagDecoded");
        // The listener is cast to Activity or Fragment according to the flags set when it was
        // registered, and the results are posted to that UI thread in a runnable. With neither
        // flag set, forwardResults runs on the calling thread.
        if (isActivity) {
            if (listener != null)
                ((Activity) listener).runOnUiThread(new ActivityResultRunnable(this, results));
            else if (decodedListener != null)
                ((Activity) decodedListener).runOnUiThread(new ActivityResultRunnable(this, results));
            else {
                Log.e(logTag, "notifyTagDecoded: activity is null");
            }
        } else if (isFragment) {
            if (listener != null)
                ((Fragment) listener).getActivity().runOnUiThread(new FragmentResultRunnable(this, results));
            else if (decodedListener != null)
                ((Fragment) decodedListener).getActivity().runOnUiThread(new FragmentResultRunnable(this, results));
            else {
                Log.e(logTag, "notifyTagDecoded: fragment is null");
            }
        } else {
            forwardResults(results);
        }
    }

    public final TagResult[] readTags(Tag tag)
    {
        // This one-slot array survives only when processTag throws; it then holds a single failed
        // result carrying the exception message.
        TagResult[] results = new TagResult[1];

        try
        {
            results = TagProcessor.processTag(tag);
        }
        catch (Exception ex)
        {
            TagResult temp = new TagResult();
            temp.IsSuccess = false;
            temp.Error = ex.getMessage();
            results[0] = temp;
            ex.printStackTrace();
        }

        // A phone tag triggers card-removal handling in the controller whether or not processing
        // succeeded.
        if (TagProcessor.isPhoneTag(tag))
        {
            handleCardRemoval(tag);
        }

        return results;
    }

    public final void updateEmvProfile()
    {
        // Needs both the pending flag and an enabled controller. While the controller is off the
        // flag stays set, so the next power change tries again. The flag is cleared even when the
        // device check fails, so devices that don't match never retry.
        if (emvProfilePending && nfcController.isEnabled()) {
            emvProfilePending = false;
            if (DeviceInfo.isXt2OrXt3()) {
                setEmvProfile(true);
            }
        }
    }

    public final void playNfcEnd()
    {
        Log.d(logTag, "playNFCEnd");
        // feedback is null until the reader state becomes enabled and again after suspend or
        // disable, so no sound plays during those times.
        if (feedback != null)
        {
            feedback.playEnd();
        }
    }

    public final void playNfcError()
    {
        Log.d(logTag, "playNFCError");
        if (feedback != null)
        {
            feedback.playError();
        }
    }

    @Keep
    public void pauseActivity()
    {
        nfcController.pause();
    }

    @Keep
    public void resumeActivity()
    {
        nfcController.resume();
    }

    /**
     * Power On or Off the nfc adapter.
     *
     * @param bPowerState On or Off adapter selection.
     */
    @Keep
    public void powerNfc(boolean bPowerState)
    {
        nfcController.setPower(bPowerState);
    }

    /**
     * Suspend the nfc adapter.
     *
     * @return Always returns true.
     */
    @Keep
    public boolean suspendVas()
    {
        nfcController.suspend();
        return true;
    }

    /**
     * Get the current nfc power state.
     * @return An integer value describing the current state.
     */
    @Keep
    public int getNfcPowerState()
    {
        return (nfcController.getPowerState());
    }

    /**
     * Get the current nfc reader state.
     * @return An integer value describing the current state.
     */
    @Keep
    public int getNfcReaderState()
    {
        return (nfcController.getReaderState());
    }

    /**
     * Sets an object as the OnTagDiscovered handler. When a tag is discovered
     * this handler is called first.
     * 
     * @param listener
     *            A class implementing the ITagHandler interface.
     */
    @Keep
    public void setTagHandler(TagReader$ITagHandler listener) {
        // A null removes the handler, so every tag goes to normal processing.
        tagHandler = listener;
    }
}
