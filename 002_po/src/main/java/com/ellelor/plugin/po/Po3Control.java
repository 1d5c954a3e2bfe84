/*
 * Controls a single device at one address by owning two instruction sets that share one protocol
 * object. The constructor builds the firmware set on the protocol taken from the measuring set, so
 * both sets talk over one connection. borrowComm and returnComm change which set that protocol
 * dispatches to, so upgrade calls are bracketed by them. The other calls forward to one set,
 * except disconnect, which goes straight to the comm.
 */
package com.ellelor.plugin.po;

import android.content.Context;

import com.ellelor.plugin.base.BaseComm;
import com.ellelor.plugin.base.DeviceControl;
import com.ellelor.plugin.base.F0InsSet;
import com.ellelor.plugin.base.FirmWare;
import com.ellelor.plugin.base.UpDeviceControl;

import java.util.List;

/**
 * Routes commands for one device address: measuring, history and battery go to mAcInsSet, and
 * firmware upgrade calls go to mF0InsSet.
 */
public class Po3Control implements DeviceControl, UpDeviceControl{

    private AcInsSet mAcInsSet;
    private F0InsSet mF0InsSet;
    private BaseComm mComm;
    private String mAddress;
    public Po3Control(BaseComm baseComm, Context context, String mac, String type){
        this.mComm = baseComm;
        this.mAddress = mac;
        mAcInsSet = new AcInsSet(baseComm, context, mac, type);
        // The firmware set gets mAcInsSet's protocol rather than baseComm, which is what lets
        // returnComm reach that protocol through mF0InsSet.
        mF0InsSet = new F0InsSet(mAcInsSet.getBaseCommProtocol(), context, mac, type);
    }

    @Override
    public void init(){
        this.mAcInsSet.identify();
    }

    @Override
    public void disconnect() {
        // Bypasses both instruction sets and closes the connection by the stored address.
        mComm.disconnect(mAddress);
    }

    @Override
    public void getBattery() {
        this.mAcInsSet.c1Ins();
    }

    @Override
    public void startUpgrade() {
        mF0InsSet.startUpdate();
    }

    @Override
    public void stopUpgrade() {
        mF0InsSet.stopUpdate();
    }

    @Override
    public void setInformation(List<Byte> information) {
        mF0InsSet.setInfo(information);

    }

    @Override
    public void setData(FirmWare firmware, List<byte[]> list) {
        mF0InsSet.setFirmWare(firmware, list);

    }

    @Override
    public void borrowComm() {
        // Makes the protocol owned by mAcInsSet dispatch to mF0InsSet so the upgrade can use the
        // same connection.
        mAcInsSet.getBaseCommProtocol().setInsSet(mF0InsSet);
    }

    @Override
    public void returnComm() {
        // Mirror of borrowComm, reached through mF0InsSet, which was built on mAcInsSet's
        // protocol.
        mF0InsSet.getBaseCommProtocol().setInsSet(mAcInsSet);

    }

    public void measureOnline(){
        mAcInsSet.a5Ins();
    }
    public void getHistoryData(){
        mAcInsSet.a9Ins();
    }
}
