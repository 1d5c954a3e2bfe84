/*
 * Base of the device tests. Before each test it registers an AM3S with firmware 120 and a PO3 with
 * firmware 102 on a new StubComm. Its helpers check the last packet sent to a mac and play back a
 * device answer, returning the JSON that was broadcast. BaseManager is a singleton kept across
 * tests, so every test registers the same macs again and replaces the previous controls.
 */
package com.ellelor.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ellelor.plugin.base.BaseManager;
import com.ellelor.plugin.base.IDPS;
import com.ellelor.plugin.stubs.StubComm;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The host's part: BaseManager set up, an AM3S and a PO3 registered on the stand-in link. */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTestBase {

    protected static final String SECRET = "host-secret";
    protected static final String AM_MAC = "8C:DE:52:00:00:01";
    protected static final String PO_MAC = "8C:DE:52:00:00:02";

    protected Application context;
    protected StubComm comm;

    @Before
    public void setUpHost() {
        context = RuntimeEnvironment.getApplication();
        comm = new StubComm();
        BaseManager.getInstance().init(context, SECRET);
        register(AM_MAC, "AM3S", "120");
        register(PO_MAC, "PO3", "102");
    }

    protected void register(String mac, String type, String firmware) {
        // The IDPS's third argument is the firmware, which decides, for example, how an AM3S sets
        // its clock.
        BaseManager.getInstance().registerDevice(mac, type,
                new IDPS("com.ellelor." + type, type, firmware, "100", type + "-1", "Ellelor"), comm);
    }

    protected void assertSent(String mac, int... packet) {
        List<byte[]> sent = comm.sent(mac);
        // Only the latest packet to the mac is compared; earlier packets are ignored.
        assertArrayEquals(bytes(packet), sent.get(sent.size() - 1));
    }

    protected Intent lastBroadcast() {
        // Robolectric records every broadcast sent here, whether or not it was delivered.
        List<Intent> intents = shadowOf(context).getBroadcastIntents();
        return intents.get(intents.size() - 1);
    }

    /** The device at mac sends packet; returns the message of the broadcast action that it gives. */
    protected JSONObject answer(String mac, String action, int... packet) throws JSONException {
        comm.answer(mac, packet);
        // If the answer broadcast nothing, the last intent is an older one and this action check
        // normally fails.
        Intent intent = lastBroadcast();
        assertEquals(action, intent.getAction());
        assertEquals(mac, intent.getStringExtra("com.ellelor.plugin.base.mac"));
        return new JSONObject(intent.getStringExtra("com.ellelor.msg.plugin.base.message"));
    }

    protected static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Ints keep the test packets readable: 0xAA is cast to the byte AA.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
