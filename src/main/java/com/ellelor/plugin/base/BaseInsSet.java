/*
 * Shared base of the instruction sets. It holds the device's protocol, context, mac and type. It
 * frames commands with its own instruction set byte through send and turns answers into Intents
 * through broadcast. Subclasses implement haveNewData, which BaseCommProtocol calls for each
 * incoming packet.
 */
package com.ellelor.plugin.base;

import android.content.Context;
import android.content.Intent;

/**
 * An instruction set (AaInsSet, AcInsSet, F0InsSet): it sends its commands on a BaseCommProtocol
 * and, while installed there, turns the device's answers into broadcasts.
 */
public abstract class BaseInsSet {

    protected final BaseCommProtocol mProtocol;
    protected final Context mContext;
    protected final String mAddress;
    protected final String mType;
    private final byte mInsSet;

    protected BaseInsSet(BaseCommProtocol protocol, int insSet, Context context, String address, String type) {
        mProtocol = protocol;
        // Cast once to a byte: 0xAA is stored as -86 and still goes out as AA.
        mInsSet = (byte) insSet;
        mContext = context;
        mAddress = address;
        mType = type;
    }

    public BaseCommProtocol getBaseCommProtocol() {
        return mProtocol;
    }

    /** The device's answer to command, without the instruction set and command bytes. */
    public abstract void haveNewData(int command, byte[] params);

    protected void send(int command, byte... params) {
        // A command above 0xFF loses its high bits in the cast.
        mProtocol.packageData(mInsSet, (byte) command, params);
    }

    /** Sends action with this device's mac and type, and message, the JSON of the answer's values. */
    protected void broadcast(String action, String message) {
        Intent intent = new Intent(action);
        // Receivers read these three keys back by their exact names.
        intent.putExtra("com.ellelor.plugin.base.mac", mAddress);
        intent.putExtra("com.ellelor.plugin.base.type", mType);
        intent.putExtra("com.ellelor.msg.plugin.base.message", message);
        mContext.sendBroadcast(intent);
    }
}
