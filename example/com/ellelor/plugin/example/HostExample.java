/*
 * Runs the whole host path once under Robolectric and prints what happens. A receiver is
 * registered for both battery actions before any device exists. BaseManager is then set up and
 * given both devices on one shared StubComm, told apart by mac. Each manager's getBattery sends
 * its packet, which is printed in hex. StubComm.answer then plays back the device's reply, which
 * passes through the protocol and instruction set into a broadcast; idling the main looper
 * delivers those broadcasts so the receiver prints them.
 */
package com.ellelor.plugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.ellelor.plugin.am.AmManager;
import com.ellelor.plugin.base.BaseManager;
import com.ellelor.plugin.base.IDPS;
import com.ellelor.plugin.po.PoManager;
import com.ellelor.plugin.stubs.StubComm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, under Robolectric: set up BaseManager, register an AM3S and a PO3 through the
 * stand-in link, ask each for its battery, give the device's answer and print the broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private static final String SECRET = "host-secret";
    private static final String AM3S = "8C:DE:52:00:00:01";
    private static final String PO3 = "8C:DE:52:00:00:02";

    @Test
    public void run() {
        Application context = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter("com.ellelor.plugin.am.battery");
        filter.addAction("com.ellelor.plugin.po.battery");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Reads the same three extra keys that BaseInsSet.broadcast sets.
                System.out.println("broadcast " + intent.getAction() + " from "
                        + intent.getStringExtra("com.ellelor.plugin.base.type") + " "
                        + intent.getStringExtra("com.ellelor.plugin.base.mac") + ": "
                        + intent.getStringExtra("com.ellelor.msg.plugin.base.message"));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        BaseManager.getInstance().init(context, SECRET);
        StubComm link = new StubComm();
        BaseManager.getInstance().registerDevice(AM3S, "AM3S",
                new IDPS("com.ellelor.am", "AM3S", "120", "100", "AM3S", "Ellelor"), link);
        BaseManager.getInstance().registerDevice(PO3, "PO3",
                new IDPS("com.ellelor.po", "PO3", "102", "100", "PO3", "Ellelor"), link);

        // get(1) is the second packet sent to this mac; the first went out while the device was
        // being registered.
        System.out.println("AmManager.getBattery: " + new AmManager(context).getBattery(SECRET, AM3S)
                + ", sent " + hex(link.sent(AM3S).get(1)));
        // The reply is instruction set 0xAA, command 0xB4 and one battery byte, so AaInsSet
        // broadcasts {"battery":80}.
        link.answer(AM3S, 0xAA, 0xB4, 80);
        System.out.println("PoManager.getBattery: " + new PoManager(context).getBattery(SECRET, PO3)
                + ", sent " + hex(link.sent(PO3).get(1)));
        link.answer(PO3, 0xAC, 0xC1, 65);
        // Until the main looper runs, the broadcasts are only queued and the receiver prints
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Two uppercase hex digits per byte, separated by spaces, e.g. AA B4.
     */
    private static String hex(byte[] packet) {
        StringBuilder text = new StringBuilder();
        for (byte b : packet) {
            text.append(String.format("%02X ", b));
        }
        return text.toString().trim();
    }
}
