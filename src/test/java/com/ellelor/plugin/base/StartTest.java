/*
 * Checks that registering devices through the test base leaves BaseManager with one control per
 * mac, of the type registered, and that each control's first packet is an identify command. It
 * also checks that the AM and PO managers turn down a wrong secret or a mac of the other type by
 * their return code alone. The checks read the packets the comm kept per mac, and feed device
 * replies through answer, which returns the broadcast JSON.
 */
package com.ellelor.plugin.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ellelor.plugin.DeviceTestBase;
import com.ellelor.plugin.am.AmManager;
import com.ellelor.plugin.po.PoManager;

import org.junit.Test;

import java.util.Calendar;

public class StartTest extends DeviceTestBase {

    @Test
    public void registeringCreatesTheControlAndIdentifiesTheDevice() throws Exception {
        BaseManager manager = BaseManager.getInstance();
        assertEquals("120", manager.getIdps(AM_MAC).getAccessoryFirmwareVersion());
        // A control is found only by mac and type together, so asking for the other type's control
        // of a registered mac gives null.
        assertNull(manager.getPo3Control(AM_MAC));
        assertNull(manager.getAm3sControl(PO_MAC));

        // 0xAA leads the AM3S packets here and 0xAC the PO3 ones; the same two bytes sent back
        // close identify with an empty JSON broadcast.
        assertArrayEquals(bytes(0xAA, 0xFA), comm.sent(AM_MAC).get(0));
        assertEquals("{}", answer(AM_MAC, "com.ellelor.plugin.am.identify", 0xAA, 0xFA).toString());

        // The PO3's identify sets its clock: year from 2000, month, day, hour, minute, second.
        byte[] identify = comm.sent(PO_MAC).get(0);
        assertEquals(8, identify.length);
        assertEquals((byte) 0xAC, identify[0]);
        assertEquals((byte) 0xFA, identify[1]);
        // identify[2] is a byte that widens to int here, so a year of 2000 plus n passes when the
        // byte is n.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, identify[2]);
        assertEquals("{}", answer(PO_MAC, "com.ellelor.plugin.po.identify", 0xAC, 0xFA).toString());

        // A type that is neither AM3S nor PO3 gets no control.
        register("8C:DE:52:00:00:09", "BP3L", "100");
        // BP3L only needs to match neither known type.
        assertNull(manager.getAm3sControl("8C:DE:52:00:00:09"));
        assertNull(manager.getPo3Control("8C:DE:52:00:00:09"));
    }

    @Test
    public void managersRefuseAWrongSecretAndAnUnknownMac() {
        AmManager amManager = new AmManager(context);
        PoManager poManager = new PoManager(context);
        // 700 answers a wrong secret, and 400 a mac that has no control of the manager's own type.
        assertEquals(700, amManager.getBattery("wrong", AM_MAC));
        assertEquals(400, amManager.getBattery(SECRET, PO_MAC));
        assertEquals(700, poManager.getBattery("wrong", PO_MAC));
        assertEquals(400, poManager.getBattery(SECRET, AM_MAC));
        // The single packet per mac is the identify from registration, so the refused calls sent
        // nothing.
        assertEquals(1, comm.sent(AM_MAC).size());
        assertEquals(1, comm.sent(PO_MAC).size());
    }
}
