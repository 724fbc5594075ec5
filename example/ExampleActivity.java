/*
 * Wires the SDK's reader to an activity and logs every decoded result. onCreate builds an access
 * controller and a reader on top of it, and registers the activity as the listener of both. When
 * the launching intent carries them, it also loads merchant or collector ids and PEM keys into the
 * reader's settings. onResume and onPause pass the activity lifecycle on to the reader, and the
 * cradle state listener enables the reader again. Each result becomes one log line under TAG and
 * adds one to resultCount, which a caller can poll to see that a tap was decoded.
 */
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galvotix.access.sdk.AccessController;
import com.galvotix.access.sdk.AccessEventService;
import com.galvotix.access.sdk.TagReader;
import com.galvotix.access.sdk.TagReader$OnTagDecodedListener;
import com.galvotix.access.sdk.TagResult;
import com.galvotix.nfcsdk.GooglePayNfcSdk$Settings;

import java.nio.charset.StandardCharsets;

/**
 * An app's Activity using the access SDK: one listener for the handheld reader and the cradle.
 * The Apple merchant and Google collector it reads for come in its intent.
 */
public class ExampleActivity extends Activity
        implements TagReader$OnTagDecodedListener, AccessEventService.AccessEventListener {
    public static final String TAG = "ExampleActivity";
    public TagReader reader;
    /**
     * Counts results, not callbacks: one call carrying three results adds three.
     */
    public int resultCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccessController controller = new AccessController(this);
        controller.setAccessEventListener(this);
        reader = new TagReader(controller);
        reader.setTagDecodeListener(this);

        Intent intent = getIntent();
        if (intent.hasExtra("merchant.id")) {
            reader.getApplePaySettings().addMerchant(intent.getStringExtra("merchant.id"))
                    .addPemKey(intent.getStringExtra("merchant.key"));
        }
        if (intent.hasExtra("collector.id")) {
            GooglePayNfcSdk$Settings google = reader.getGooglePaySettings();
            // getIntExtra falls back to 0 when the extra is not stored as an int.
            google.setVASCollectorId(intent.getIntExtra("collector.id", 0));
            google.googleSetVASPrivateKeyFromPemString(intent.getStringExtra("collector.key"), 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reader.resumeActivity();
        reader.setReaderState(reader.READERSTATE_ENABLED);
    }

    @Override
    protected void onPause() {
        reader.pauseActivity();
        super.onPause();
    }

    /** A cradle takes over reading once the handheld is put in it. */
    @Override
    public void onAccessStateChanged(AccessEventService service, AccessEventService.AccessState state) {
        if (state == AccessEventService.AccessState.CRADLED) {
            reader.setReaderState(reader.READERSTATE_ENABLED);
        }
    }

    @Override
    public void OnTagDecoded(TagResult[] results) {
        for (TagResult result : results) {
            StringBuilder raw = new StringBuilder();
            // A null raw result is logged with an empty raw field instead of being skipped.
            for (byte b : result.rawResult == null ? new byte[0] : result.rawResult) {
                // Masking with 0xFF stops negative bytes from sign-extending, so byte -1 prints
                // "ff", not "ffffffff".
                raw.append(String.format("%02x", b & 0xFF));
            }
            // The status word is masked to 16 bits, so a word that is negative as a short, such as
            // 0x9000, still prints as 0x9000.
            Log.i(TAG, String.format("vendor=%s success=%s status=0x%04X error=%s decrypted=%s raw=%s",
                    result.vendor, result.IsSuccess, result.statusWord & 0xFFFF, result.Error,
                    new String(result.getDecryptedResult(), StandardCharsets.UTF_8), raw));
            resultCount++;
        }
    }
}
