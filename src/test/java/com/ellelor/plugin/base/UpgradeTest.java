/*
 * Drives the firmware upgrade of an AM3S and of a PO3 control through a whole exchange, and checks
 * that stopUpgrade halts it. The calls must follow this order: borrowComm, then setInformation,
 * setData and startUpgrade, then one 0xF0 0xF2 acknowledgement per block, and finally returnComm.
 * After returnComm an ordinary battery request works again, which shows the control gave the link
 * back.
 */
package com.ellelor.plugin.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ellelor.plugin.DeviceTestBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class UpgradeTest extends DeviceTestBase {

    /**
     * The three blocks differ in length, so each sent packet shows which block followed the 0xF0
     * 0xF2 header.
     */
    private static final List<byte[]> BLOCKS = Arrays.asList(bytes(1, 2, 3), bytes(4, 5), bytes(6));

    @Test
    public void upgradeAm3s() throws Exception {
        upgrade(BaseManager.getInstance().getAm3sControl(AM_MAC), AM_MAC);
        // 80 is read straight from the reply's third byte.
        assertEquals(80, answer(AM_MAC, "com.ellelor.plugin.am.battery", 0xAA, 0xB4, 80).getInt("battery"));
    }

    @Test
    public void upgradePo3() throws Exception {
        upgrade(BaseManager.getInstance().getPo3Control(PO_MAC), PO_MAC);
        assertEquals(85, answer(PO_MAC, "com.ellelor.plugin.po.battery", 0xAC, 0xC1, 85).getInt("battery"));
    }

    @Test
    public void stopUpgradeStopsTheBlocks() {
        UpDeviceControl control = BaseManager.getInstance().getPo3Control(PO_MAC);
        control.borrowComm();
        control.setData(new FirmWare(), BLOCKS);
        // Stopping sends 0xF0 0xF3; a later acknowledgement must then draw no second block, so the
        // sent count stays the same.
        control.startUpgrade();
        control.stopUpgrade();
        assertSent(PO_MAC, 0xF0, 0xF3);
        int sent = comm.sent(PO_MAC).size();
        comm.answer(PO_MAC, 0xF0, 0xF2);
        assertEquals(sent, comm.sent(PO_MAC).size());
    }

    /** From borrowComm to returnComm: each block goes out once, in order, after the device's acknowledgement. */
    private void upgrade(UpDeviceControl control, String mac) throws Exception {
        control.borrowComm();
        control.setInformation(Arrays.asList((byte) 0x5A, (byte) 0xA5));
        // setInformation sends its bytes after a 0xF0 0xF1 header.
        assertSent(mac, 0xF0, 0xF1, 0x5A, 0xA5);
        control.setData(new FirmWare(), BLOCKS);
        control.startUpgrade();
        // startUpgrade sends only the first block; each later one waits for an acknowledgement.
        assertSent(mac, 0xF0, 0xF2, 1, 2, 3);
        // Counted after the first block: two more blocks follow, while the final acknowledgement
        // sends nothing and only broadcasts on the base upgrade action, hence before + 2.
        int before = comm.sent(mac).size();
        comm.answer(mac, 0xF0, 0xF2);
        assertSent(mac, 0xF0, 0xF2, 4, 5);
        comm.answer(mac, 0xF0, 0xF2);
        assertSent(mac, 0xF0, 0xF2, 6);
        assertEquals("{}", answer(mac, "com.ellelor.plugin.base.upgrade", 0xF0, 0xF2).toString());
        assertEquals(before + 2, comm.sent(mac).size());
        control.returnComm();
    }
}
