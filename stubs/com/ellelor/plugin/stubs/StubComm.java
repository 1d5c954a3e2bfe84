/*
 * Stand-in, not a real link: it takes the place of the host app's Bluetooth link and of the devices
 * behind it, for the tests and the example. It keeps the packets sent to each mac, and hands the
 * bytes given to answer(), as the device's answer, to the protocol registered for that mac. It
 * answers nothing by itself.
 */
package com.ellelor.plugin.stubs;

import com.ellelor.plugin.base.BaseComm;
import com.ellelor.plugin.base.BaseCommProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubComm implements BaseComm {

    private final Map<String, List<byte[]>> mSent = new HashMap<>();
    private final Map<String, BaseCommProtocol> mProtocols = new HashMap<>();
    private final Set<String> mDisconnected = new HashSet<>();

    @Override
    public void sendData(String mac, byte[] data) {
        mSent.computeIfAbsent(mac, k -> new ArrayList<>()).add(data);
    }

    @Override
    public void addCommNotify(String mac, BaseCommProtocol protocol) {
        mProtocols.put(mac, protocol);
    }

    @Override
    public void disconnect(String mac) {
        mDisconnected.add(mac);
    }

    /** The packets sent to mac, oldest first. */
    public List<byte[]> sent(String mac) {
        return mSent.getOrDefault(mac, new ArrayList<>());
    }

    /** The device at mac sends packet, each int one byte. */
    public void answer(String mac, int... packet) {
        byte[] bytes = new byte[packet.length];
        for (int i = 0; i < packet.length; i++) {
            bytes[i] = (byte) packet[i];
        }
        mProtocols.get(mac).unPackageData(bytes);
    }

    public boolean isDisconnected(String mac) {
        return mDisconnected.contains(mac);
    }
}
