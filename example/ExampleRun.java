/*
 * Runs the example activity headless under Robolectric against one tap described in a properties
 * file. main checks the argument and the keys up front, and exits with status 2 and a message on
 * stderr on any problem. It then stores the file's absolute path in a system property and runs the
 * nested JUnit test. The test reloads the file, installs the device, decryption, cradle and field
 * services, and builds the matching phone pass or tag. It launches the activity with the merchant
 * or collector extras, taps through the handheld field or the cradle, waits for a result and
 * copies the activity's log lines to the real stdout.
 */
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galvotix.decryption.DecryptionService;
import com.galvotix.decryption.PassCipher;
import com.galvotix.gt1communication.Gt1CommunicationService;

import device.common.DeviceService;
import nfcfield.ClassicTag;
import nfcfield.Device;
import nfcfield.Field;
import nfcfield.Phone;
import nfcfield.UltralightTag;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

/**
 * Runs {@link ExampleActivity} under Robolectric with the tap a properties file describes
 * (example/run TAP.properties). The handheld, its services, the cradle and what is tapped are the
 * stand-ins of stubs/.
 */
public class ExampleRun {
    static final List<String> READERS = List.of("internal", "cradle");
    static final List<String> PASSES = List.of("apple", "google", "ultralight", "classic");

    public static void main(String[] args) throws Exception {
        // Exits with status 2 unless there is exactly one argument and it names an existing file.
        if (args.length != 1 || !new File(args[0]).isFile()) {
            fail("usage: example/run TAP.properties");
        }
        Properties tap = load(args[0]);
        String reader = require(tap, "reader");
        String pass = require(tap, "pass");
        // Only checked for presence here; the test reads the value again itself.
        require(tap, "text");
        if (!READERS.contains(reader)) {
            fail("unknown reader '" + reader + "' (" + String.join(", ", READERS) + ")");
        }
        if (!PASSES.contains(pass)) {
            fail("unknown pass '" + pass + "' (" + String.join(", ", PASSES) + ")");
        }
        if (pass.equals("apple")) {
            require(tap, "merchant.id");
            require(tap, "merchant.key");
        } else if (pass.equals("google")) {
            // Parsed only so that a collector id that is not a number stops main before the test
            // starts.
            Integer.parseInt(require(tap, "collector.id"));
            require(tap, "collector.key");
        }

        // The test reads the path back from this property, and an absolute path does not depend on
        // the working directory.
        System.setProperty("example.tap", new File(args[0]).getAbsolutePath());
        // The SDK's own debug output goes to stderr; stdout has the app's result lines only.
        System.setOut(System.err);
        // Only the first failure's message is reported, and the process then exits with status 2.
        Result result = new JUnitCore().run(Run.class);
        if (!result.wasSuccessful()) {
            fail(result.getFailures().get(0).getMessage());
        }
        System.exit(0);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void tap() throws Exception {
            Properties tap = load(System.getProperty("example.tap"));
            Application app = RuntimeEnvironment.getApplication();
            DeviceService.install("XT2", "XT2-0000B1");
            DecryptionService.install();
            // The returned cradle service is kept so that a cradle tap can attach it and place the
            // device on it later.
            Gt1CommunicationService cradle = Gt1CommunicationService.install(0x0206);
            Field.install(app);

            Intent intent = new Intent(app, ExampleActivity.class);
            Device device;
            String text = tap.getProperty("text");
            switch (tap.getProperty("pass")) {
                case "apple":
                    String merchantKey = key(tap, "merchant.key");
                    intent.putExtra("merchant.id", tap.getProperty("merchant.id")).putExtra("merchant.key", merchantKey);
                    // The pass is built with the public key derived from the same PEM private key
                    // that the activity receives as an extra, so the reader holds the key that
                    // matches the pass.
                    device = Phone.apple().withPass(tap.getProperty("merchant.id"),
                            PassCipher.publicKeyOf(PassCipher.privateKeyFromPem(merchantKey)), text);
                    break;
                case "google":
                    int collectorId = Integer.parseInt(tap.getProperty("collector.id"));
                    String collectorKey = key(tap, "collector.key");
                    intent.putExtra("collector.id", collectorId).putExtra("collector.key", collectorKey);
                    device = Phone.google().withPass(collectorId,
                            PassCipher.publicKeyOf(PassCipher.privateKeyFromPem(collectorKey)), text);
                    break;
                case "ultralight":
                    device = new UltralightTag(text);
                    break;
                // main has already rejected any pass outside the four names, so default only sees
                // "classic".
                default:
                    device = new ClassicTag(text);
            }

            // setup() drives the activity through create, start and resume, so onCreate reads the
            // extras and onResume enables the reader before the tap.
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
            // Runs the tasks queued on the main looper during startup before the device is
            // presented.
            idle();
            if (tap.getProperty("reader").equals("cradle")) {
                cradle.attach(true);
                cradle.place(device);
            } else {
                Field.tap(activity, device);
            }
            // Waits up to 500 rounds of draining the main looper and sleeping 10 ms, about five
            // seconds plus idle time, and stops at the first counted result.
            for (int i = 0; i < 500 && activity.resultCount == 0; i++) {
                idle();
                Thread.sleep(10);
            }
            if (activity.resultCount == 0) {
                throw new AssertionError("no result: the " + tap.getProperty("reader") + " reader ignored the "
                        + tap.getProperty("pass") + " tap");
            }
            // main pointed System.out at stderr, so the app's lines go to a new autoflushing
            // stream on file descriptor 1 to reach the real stdout.
            PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
            // Only messages logged under the activity's tag are copied, in the order ShadowLog
            // holds them.
            for (ShadowLog.LogItem line : ShadowLog.getLogsForTag(ExampleActivity.TAG)) {
                stdout.println(line.msg);
            }
        }

        static void idle() {
            // Results posted to the main thread arrive only while these queued tasks run.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }

        /** A key file named by an absolute path, or relative to the properties file. */
        static String key(Properties tap, String name) throws Exception {
            // With the properties file at /work/tap.properties, "keys/m.pem" resolves to
            // /work/keys/m.pem, while an absolute path is used as it is; the whole file content is
            // returned as the PEM text.
            File file = new File(tap.getProperty(name));
            if (!file.isAbsolute()) {
                file = new File(new File(System.getProperty("example.tap")).getParentFile(), file.getPath());
            }
            return Files.readString(file.toPath());
        }
    }

    static Properties load(String path) throws Exception {
        Properties tap = new Properties();
        // try-with-resources closes the file even when load throws.
        try (FileReader reader = new FileReader(path)) {
            tap.load(reader);
        }
        return tap;
    }

    static String require(Properties tap, String key) {
        String value = tap.getProperty(key);
        // A blank value counts as missing, and the returned value is trimmed, so " 42 " becomes
        // "42".
        if (value == null || value.isBlank()) {
            fail("missing key '" + key + "'");
        }
        return value.trim();
    }

    static void fail(String message) {
        System.err.println("example/run: " + message);
        // Exits at once with status 2, so callers never continue past a failed check.
        System.exit(2);
    }
}
