/*
 * Sets up a handheld for each test: clears the SDK's static singletons, installs a device service
 * with the given model and hardware id, builds an activity and installs the test NFC field on it,
 * keeping its adapter.
 */
package com.galvotix.nfcsdk;

import android.app.Activity;
import android.nfc.NfcAdapter;

import app.deviceinfo.DeviceInfo;
import app.deviceinfo.DeviceServiceHelper;
import app.deviceinfo.DeviceServiceLocator;
import app.nfc.applepay.TagProcessor;

import device.common.DeviceService;
import nfcfield.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A Galvotix handheld with its NFC radio on, an activity, and fresh SDK state (the SDK keeps its
 * settings and device facts in statics).
 */
public class HandheldFixture {
    public final Activity activity;
    public final NfcAdapter adapter;

    public HandheldFixture(String model, String hardwareId) {
        TagProcessor.applePayProtocol = null;
        TagProcessor.googlePayProtocol = null;
        DeviceInfo.instance = null;
        DeviceServiceHelper.instance = null;
        DeviceServiceLocator.deviceService = null;
        // Robolectric's MediaPlayer needs media info to prepare a source; every source gets a 100
        // ms duration and no preparation delay, so feedback sounds can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        DeviceService.install(model, hardwareId);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = Field.install(activity);
    }

    public HandheldFixture() {
        this("XT2", "XT2-0000B1");
    }
}
