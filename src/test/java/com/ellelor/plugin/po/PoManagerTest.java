/*
 * Exercises PoManager against the PO3 registered at PO_MAC. Each accepted command returns 200 and
 * sends a 0xAC packet, and feeding the device's answer then yields the broadcast message.
 * Po3CheckTimeUtil's date correction, date tables and reading conversion are also called directly.
 * History dates are corrected from the sync time kept under the mac in the historyTime shared
 * preferences. Identify writes that time, and recordSyncTime sets it by hand so results are fixed.
 */
package com.ellelor.plugin.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.ellelor.plugin.DeviceTestBase;
import com.ellelor.plugin.base.BaseManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;

public class PoManagerTest extends DeviceTestBase {

    private static final String PO = "com.ellelor.plugin.po.";
    // SpO2 98, pulse 72, strength 5, PI 400 / 100, wave 300, 1024, 2048
    private static final int[] READING = {98, 72, 5, 0x90, 0x01, 0x64, 0x00, 0x2C, 0x01, 0x00, 0x04, 0x00, 0x08};
    /**
     * SpO2, pulse, strength and wave come out as strings, while PI is the number 400 / 100 = 4.
     */
    private static final String READING_JSON =
            "{\"bloodOxygen\":\"98\",\"pulseRate\":\"72\",\"pulseStrength\":\"5\",\"PI\":4,\"pulseWave\":[\"300\",\"1024\",\"2048\"]}";

    private PoManager manager;

    @Before
    public void setUpManager() {
        manager = new PoManager(context);
    }

    @Test
    public void measureOnline() throws Exception {
        assertEquals(200, manager.measureOnline(SECRET, PO_MAC));
        assertSent(PO_MAC, 0xAC, 0xA5);
        // An online packet has no date, so the reading follows the 0xAC 0xA5 header directly, and
        // the message wraps that one reading in a Data array.
        JSONObject message = answer(PO_MAC, PO + "online", packet(0xA5, new int[0], READING));
        assertEquals("{\"Data\":[" + READING_JSON + "]}", message.toString());
    }

    @Test
    public void getHistoryDataCorrectsTheDatesFromTheSyncTime() throws Exception {
        // The PO3 (firmware 102) was last identified on 2015-06-10 at noon.
        recordSyncTime(PO_MAC, 2015, Calendar.JUNE, 10);
        assertEquals(200, manager.getHistoryData(SECRET, PO_MAC));
        assertSent(PO_MAC, 0xAC, 0xA9);
        // The date bytes are year from 2000, month, day, hour, minute and second. The device's day
        // 20 comes out as day 18 once corrected from the sync time, with the hour kept.
        JSONObject message = answer(PO_MAC, PO + "history", packet(0xA9, new int[]{15, 2, 20, 8, 30, 0}, READING));
        JSONObject record = message.getJSONArray("records").getJSONObject(0);
        assertEquals("2015-02-18 08:30:00", record.getString("date"));
        assertEquals(READING_JSON, record.getJSONArray("Data").getJSONObject(0).toString());
    }

    @Test
    public void getBattery() throws Exception {
        assertEquals(200, manager.getBattery(SECRET, PO_MAC));
        assertSent(PO_MAC, 0xAC, 0xC1);
        assertEquals(85, answer(PO_MAC, PO + "battery", 0xAC, 0xC1, 85).getInt("battery"));
    }

    @Test
    public void getIdpsBroadcastsTheDevicesType() {
        assertEquals(200, manager.getIdps(SECRET, PO_MAC));
        // The broadcast comes at once from what registration stored; no device answer is fed in.
        Intent intent = lastBroadcast();
        assertEquals("com.ellelor.plugin.base.idps", intent.getAction());
        assertEquals("PO3", intent.getStringExtra("com.ellelor.plugin.base.type"));
        assertEquals("102", intent.getStringExtra("com.ellelor.msg.plugin.base.fversion"));
    }

    @Test
    public void disconnect() {
        BaseManager.getInstance().getPo3Control(PO_MAC).disconnect();
        // disconnect reaches the link's disconnect for that mac.
        assertTrue(comm.isDisconnected(PO_MAC));
    }

    @Test
    public void identifyRecordsTheSyncTime() {
        long before = System.currentTimeMillis();
        register(PO_MAC, "PO3", "102");
        // The stored value is the current time in milliseconds; a missing entry would read as 0
        // and fail the range check.
        long recorded = context.getSharedPreferences("historyTime", Context.MODE_PRIVATE).getLong(PO_MAC, 0);
        assertTrue(recorded >= before && recorded <= System.currentTimeMillis());
    }

    @Test
    public void changeOfflineDataCorrectsOnlyFirmware100To104() {
        recordSyncTime(PO_MAC, 2015, Calendar.JUNE, 10);
        // Firmware 100 lies in the corrected range, and both dates move one day forward. Firmware
        // 105 returns the same date unchanged.
        assertEquals("2015-06-01 07:00:00",
                Po3CheckTimeUtil.changeOfflineData(context, PO_MAC, "100", "2015-05-31 07:00:00"));
        assertEquals("2014-01-29 07:00:00",
                Po3CheckTimeUtil.changeOfflineData(context, PO_MAC, "100", "2014-01-28 07:00:00"));
        assertEquals("2015-05-31 07:00:00",
                Po3CheckTimeUtil.changeOfflineData(context, PO_MAC, "105", "2015-05-31 07:00:00"));
    }

    @Test
    public void dateLookUps() {
        // December is looked up as month 00 of the next year.
        assertEquals(Po3CheckTimeUtil.getWrongNumberByDate("2016-00-20"), Po3CheckTimeUtil.getWrongNumberByDate("2015-12-20"));
        // A date past the table's end gives -1.
        assertEquals(-1, Po3CheckTimeUtil.getWrongNumberByDate("2026-12-15"));
        // Numbers count days from 1 on 2013-01-01. Six years with one leap year make 6 × 365 + 1 =
        // 2191, the last day of 2018, so 2192 has no date and gives an empty string.
        assertEquals(1, Po3CheckTimeUtil.getRightNumberByDate("2013-01-01"));
        assertEquals("2018-12-31", Po3CheckTimeUtil.getRightDateByNumber("2191"));
        assertEquals("", Po3CheckTimeUtil.getRightDateByNumber("2192"));
    }

    @Test
    public void changeData2JSONOfNoReadingAndOfAZeroPiDivisor() {
        // No bytes give an empty string, not an empty object.
        assertEquals("", Po3CheckTimeUtil.changeData2JSON(new byte[0]));
        // A PI divisor of 0 is not a number that JSON takes.
        assertEquals("{}", Po3CheckTimeUtil.changeData2JSON(bytes(98, 72, 5, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0)));
    }

    /** What syncPotime records, at noon of the given day. */
    private void recordSyncTime(String mac, int year, int month, int day) {
        Calendar noon = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the stored time is exactly noon; month is
        // Calendar's zero-based month.
        noon.clear();
        noon.set(year, month, day, 12, 0);
        context.getSharedPreferences("historyTime", Context.MODE_PRIVATE).edit()
                .putLong(mac, noon.getTimeInMillis()).commit();
    }

    /**
     * Lays out 0xAC, the command, the date bytes if any, then the reading, as answer expects them.
     */
    private static int[] packet(int command, int[] date, int[] reading) {
        int[] packet = new int[2 + date.length + reading.length];
        packet[0] = 0xAC;
        packet[1] = command;
        System.arraycopy(date, 0, packet, 2, date.length);
        System.arraycopy(reading, 0, packet, 2 + date.length, reading.length);
        return packet;
    }
}
