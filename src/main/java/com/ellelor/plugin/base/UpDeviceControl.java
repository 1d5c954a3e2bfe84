/*
 * setData must come before startUpgrade, since F0InsSet.startUpdate sends its first block at once.
 */
package com.ellelor.plugin.base;

import java.util.List;

/**
 * A firmware upgrade: borrowComm hands the device's link to its F0InsSet, setInformation and
 * setData give the upgrade, startUpgrade sends it block after block, returnComm gives the link back.
 */
public interface UpDeviceControl {

    void startUpgrade();

    void stopUpgrade();

    void setInformation(List<Byte> information);

    void setData(FirmWare firmWare, List<byte[]> blocks);

    void borrowComm();

    void returnComm();
}
