package lornelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.galvotix.access.sdk.AccessController;
import com.galvotix.access.sdk.AccessEventService;
import com.galvotix.access.sdk.TagReader;
import com.galvotix.access.sdk.TagResult;
import com.galvotix.gt1communication.Gt1CommunicationService;
import com.galvotix.nfcsdk.HandheldFixture;

import mono.android.Runtime;
import mono.android.ShadowManagedPeer;
import mono.android.TypeManager;
import nfcfield.Field;
import nfcfield.UltralightTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    @Test
    public void accessListenerBindingReceivesTheReadersResults() {
        HandheldFixture device = new HandheldFixture();
        TagReader reader = new TagReader(new AccessController(device.activity));
        GalvotixAccessService_TagReaderListener listener = new GalvotixAccessService_TagReaderListener();
        assertSame(listener, TypeManager.activations.get(TypeManager.activations.size() - 1).peer);

        reader.setTagDecodeListener(listener);
        reader.setReaderState(reader.READERSTATE_ENABLED);
        ShadowManagedPeer.calls.clear();
        Field.tap(device.activity, new UltralightTag("TICKET-42"));

        ShadowManagedPeer.Call call = ShadowManagedPeer.calls.get(0);
        assertSame(listener, call.peer);
        TagResult[] results = (TagResult[]) call.arguments[0];
        assertEquals("TICKET-42", new String(results[0].rawResult, StandardCharsets.US_ASCII));
    }

    @Test
    public void accessEventBindingHearsTheCradleAttach() throws Exception {
        HandheldFixture device = new HandheldFixture();
        Gt1CommunicationService cradle = Gt1CommunicationService.install(0x0206);
        AccessController controller = new AccessController(device.activity);
        GalvotixAccessService_AccessEventListener listener = new GalvotixAccessService_AccessEventListener();
        controller.setAccessEventListener(listener);
        new TagReader(controller).resumeActivity();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowManagedPeer.calls.clear();
        cradle.attach(true);

        assertSame(listener, ShadowManagedPeer.calls.get(0).peer);
        assertEquals(AccessEventService.AccessState.CRADLED, ShadowManagedPeer.calls.get(0).arguments[1]);
    }

    @Test
    public void bindingsRegisterActivateAndReceiversGetBroadcasts() throws Exception {
        String[] bindings = {
            "lornelix.GalvotixAccessService_AccessEventListener",
            "lornelix.GalvotixAccessService_TagReaderListener",
            "lornelix.GalvotixAccessService_TurnstileEventListener",
            "mono.com.galvotix.access.sdk.AccessEventService_AccessEventListenerImplementor",
            "mono.com.galvotix.access.sdk.Portal_PortalEventListenerImplementor",
            "mono.com.galvotix.access.sdk.TagReader_OnTagDecodedListenerImplementor",
            "mono.com.galvotix.nfcsdk.TagReader_OnTagDecodedListenerImplementor",
            "peltenix.GalvotixGT1HeartbeatReceiver",
            "peltenix.GalvotixXM70BroadcastReceiver",
            "peltenix.GalvotixXT2BroadcastReceiver",
        };
        HandheldFixture device = new HandheldFixture();
        for (String name : bindings) {
            Class<?> binding = Class.forName(name);
            assertTrue(name, Runtime.registered.containsValue(binding));
            Object peer = binding.getConstructor().newInstance();
            assertSame(name, peer, TypeManager.activations.get(TypeManager.activations.size() - 1).peer);

            if (peer instanceof BroadcastReceiver) {
                ShadowManagedPeer.calls.clear();
                device.activity.registerReceiver((BroadcastReceiver) peer, new IntentFilter("com.galvotix.TEST"));
                device.activity.sendBroadcast(new Intent("com.galvotix.TEST"));
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(name, "com.galvotix.TEST", ((Intent) ShadowManagedPeer.calls.get(0).arguments[1]).getAction());
                device.activity.unregisterReceiver((BroadcastReceiver) peer);
            }
        }
        Object scanner = new device.sdk.ScanManager();
        peltenix.GalvotixXT2BroadcastReceiver withScanner = new peltenix.GalvotixXT2BroadcastReceiver((device.sdk.ScanManager) scanner);
        TypeManager.Activation activation = TypeManager.activations.get(TypeManager.activations.size() - 1);
        assertSame(withScanner, activation.peer);
        assertSame(scanner, activation.arguments[0]);
    }
}
