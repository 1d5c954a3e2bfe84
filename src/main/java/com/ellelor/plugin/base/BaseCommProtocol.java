/*
 * Sits between the host's BaseComm and whichever BaseInsSet is installed. Outgoing packets get a
 * two-byte header, and incoming ones have it removed.
 */
package com.ellelor.plugin.base;

import java.util.Arrays;

/**
 * One device's side of the link: wraps and sends packets, [instruction set][command][parameters],
 * through the host's BaseComm, and hands each packet of the device to the instruction set now
 * installed (setInsSet).
 */
public class BaseCommProtocol {

    private final BaseComm mComm;
    private final String mAddress;
    private BaseInsSet mInsSet;

    public BaseCommProtocol(BaseComm baseComm, String address) {
        mComm = baseComm;
        mAddress = address;
        // Subscribes at once, so the host routes this device's packets here from construction on;
        // each instruction set installs itself right afterwards through setInsSet.
        baseComm.addCommNotify(address, this);
    }

    public void setInsSet(BaseInsSet insSet) {
        // Replacing the set redirects every later answer; this is how the device's link is handed
        // to its F0InsSet during an upgrade.
        mInsSet = insSet;
    }

    public void packageData(byte insSet, byte command, byte[] params) {
        byte[] packet = new byte[params.length + 2];
        packet[0] = insSet;
        packet[1] = command;
        System.arraycopy(params, 0, packet, 2, params.length);
        mComm.sendData(mAddress, packet);
    }

    /** A packet of the device, as the host's BaseComm received it. */
    public void unPackageData(byte[] packet) {
        // packet[0] is not checked: every packet goes to the set installed now. & 0xff makes the
        // command 0 to 255, matching case labels such as 0xB4.
        mInsSet.haveNewData(packet[1] & 0xff, Arrays.copyOfRange(packet, 2, packet.length));
    }
}
