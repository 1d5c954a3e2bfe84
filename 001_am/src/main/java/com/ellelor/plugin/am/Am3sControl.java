/*
 * Extends the base controller with AM3S-specific commands, each forwarded to the inherited
 * AaInsSet. Its init and disconnect overrides behave the same as the parent's.
 */
package com.ellelor.plugin.am;

import android.content.Context;

import com.ellelor.plugin.base.BaseComm;
import com.ellelor.plugin.base.DeviceControl;
import com.ellelor.plugin.base.UpDeviceControl;

import java.security.SecureRandom;

/*  Am3sControl在Am3Control的基础上增加AM3S专用的协议指令。
  */
public class Am3sControl extends Am3Control implements DeviceControl, UpDeviceControl {

    public Am3sControl(BaseComm baseComm, Context context, String address, String type) {
        super(baseComm, context, address, type);
    }

    public void syncStageReportData() {
        aaInsSet.x0aIns();
    }

    public void sendRandom() {
        // Generates six independent decimal digits, each 0 to 9, and sends them together in one
        // x09Ins call.
        SecureRandom random = new SecureRandom();
        Integer[] word = new Integer[6];
        for (int i = 0; i < 6; i++) {
            word[i] = random.nextInt(10);
        }
        aaInsSet.x09Ins(word);
    }

    public void getPicture() {
        aaInsSet.x10Ins();
    }

    public void setPicture(int id) {
        aaInsSet.x11Ins(id);
    }

    public void gethourType() {
        aaInsSet.x01Ins();
    }

    /**
     * @param type 设置24小时还是12小时
     */
    public void setHourType(int type) {
        // Only 0 is passed through; any other value, negatives included, is sent as 1.
        if (type == 0) {
            aaInsSet.x02Ins(0);
        } else {
            aaInsSet.x02Ins(1);
        }

    }

    @Override
    public void init() {
        aaInsSet.identify();
    }


    @Override
    public void disconnect() {
        super.disconnect();
    }
}
