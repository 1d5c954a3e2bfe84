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
 * firmware upgrade calls go to mf0InsSet.
 */
public class Po3Control implements DeviceControl, UpDeviceControl{

    private AcInsSet mAcInsSet;
    private F0InsSet mf0InsSet;
    private BaseComm mComm;
    private String mAddress;
    public Po3Control(BaseComm mBaseComm, Context context, String mac, String type){
        this.mComm = mBaseComm;
        this.mAddress = mac;
        mAcInsSet = new AcInsSet(mBaseComm, context, mac, type);
        mf0InsSet = new F0InsSet(mAcInsSet.getBaseCommProtocol(), context, mac, type);
    }

    @Override
    public void init(){
        this.mAcInsSet.identify();
    }

    @Override
    public void disconnect() {
        mComm.disconnect(mAddress);
    }

    @Override
    public void getBattery() {
        this.mAcInsSet.c1Ins();
    }

    @Override
    public void startUpgrade() {
        mf0InsSet.startUpdate();
    }

    @Override
    public void stopUpgrade() {
        mf0InsSet.stopUpdate();
    }

    @Override
    public void setInformation(List<Byte> echo) {
        mf0InsSet.setInfo(echo);

    }

    @Override
    public void setData(FirmWare firmware, List<byte[]> list) {
        mf0InsSet.setFirmWare(firmware, list);

    }

    @Override
    public void borrowComm() {
        // Makes the protocol owned by mAcInsSet dispatch to mf0InsSet so the upgrade can use the
        // same connection.
        mAcInsSet.getBaseCommProtocol().setInsSet(mf0InsSet);
    }

    @Override
    public void returnComm() {
        // Points the shared protocol back at mAcInsSet, undoing borrowComm.
        mf0InsSet.getBaseCommProtocol().setInsSet(mAcInsSet);

    }

    public void measureOnline(){
        mAcInsSet.a5Ins();
    }
    public void getHistoryData(){
        mAcInsSet.a9Ins();
    }
}
