/*
 * Drives a block-by-block firmware upload over a protocol it shares with the device's own
 * instruction set, so it sees answers only while it is installed there.
 */
package com.ellelor.plugin.base;

import android.content.Context;

import java.util.List;

/**
 * The firmware upgrade (instruction set 0xF0), on the protocol of the device's own instruction set.
 * startUpdate sends the first block and each acknowledgement of the device the next one; after
 * the last one, com.ellelor.plugin.base.upgrade is broadcast.
 */
public class F0InsSet extends BaseInsSet {

    private static final int INFO = 0xF1;
    private static final int BLOCK = 0xF2;
    private static final int STOP = 0xF3;

    private FirmWare mFirmWare;
    private List<byte[]> mBlocks;
    /**
     * Number of blocks already sent, which is also the index of the next block.
     */
    private int mSent;
    /**
     * Set by startUpdate and cleared by stopUpdate or the last acknowledgement; answers outside an
     * upload are ignored.
     */
    private boolean mUpdating;

    public F0InsSet(BaseCommProtocol protocol, Context context, String address, String type) {
        super(protocol, 0xF0, context, address, type);
    }

    public void setInfo(List<Byte> info) {
        byte[] params = new byte[info.size()];
        for (int i = 0; i < params.length; i++) {
            params[i] = info.get(i);
        }
        send(INFO, params);
    }

    public void setFirmWare(FirmWare firmWare, List<byte[]> blocks) {
        mFirmWare = firmWare;
        mBlocks = blocks;
    }

    public void startUpdate() {
        mSent = 0;
        mUpdating = true;
        // setFirmWare must have supplied the blocks first.
        send(BLOCK, mBlocks.get(mSent++));
    }

    public void stopUpdate() {
        mUpdating = false;
        send(STOP);
    }

    @Override
    public void haveNewData(int command, byte[] params) {
        // Only a BLOCK answer during an upload moves it forward; the answer's params are not read.
        if (command != BLOCK || !mUpdating) {
            return;
        }
        // With three blocks: startUpdate sends block 0, the first two acknowledgements send blocks
        // 1 and 2, and the third broadcasts the end.
        if (mSent < mBlocks.size()) {
            send(BLOCK, mBlocks.get(mSent++));
        } else {
            mUpdating = false;
            broadcast("com.ellelor.plugin.base.upgrade", "{}");
        }
    }
}
