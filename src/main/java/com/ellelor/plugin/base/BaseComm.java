/*
 * BaseCommProtocol calls addCommNotify once per device from its constructor, then sendData for
 * every packet it builds.
 */
package com.ellelor.plugin.base;

/**
 * The host app's Bluetooth link, handed to BaseManager with each connected device. The host
 * implements it; the library only sends packets through it and listens on it.
 */
public interface BaseComm {

    /** Sends one packet to the device at mac. */
    void sendData(String mac, byte[] data);

    /** From now on, each packet that the device at mac sends goes to protocol.unPackageData. */
    void addCommNotify(String mac, BaseCommProtocol protocol);

    void disconnect(String mac);
}
