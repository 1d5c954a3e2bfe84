/*
 * Checks AmManager end to end. Each test calls a manager method with the host secret and the AM3S
 * mac and asserts that it returns 200. It then compares the last packet that reached StubComm byte
 * for byte. Finally it feeds a device answer and checks the action and JSON of the broadcast that
 * AaInsSet makes from it. Multi-byte numbers in the packets are little endian, as Layout packs
 * them. getPicture and setPicture go through the registered Am3sControl instead.
 */
package com.ellelor.plugin.am;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ellelor.plugin.DeviceTestBase;
import com.ellelor.plugin.base.BaseManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AmManagerTest extends DeviceTestBase {

    private static final String AM = "com.ellelor.plugin.am.";
    // 2015-06-11 05:20:00 UTC, 1200 steps, 85 calories
    private static final int[] ACTIVITY_RECORD = {0x80, 0x1A, 0x79, 0x55, 0xB0, 0x04, 0, 0, 0x55, 0, 0, 0};
    private static final String ACTIVITY_JSON = "{\"time\":1434000000,\"steps\":1200,\"calories\":85}";

    private AmManager manager;

    @Before
    public void setUpManager() {
        manager = new AmManager(context);
    }

    @Test
    public void reset() throws Exception {
        // reset sends its user id in four bytes, so 5 goes out as 05 00 00 00.
        assertEquals(200, manager.reset(SECRET, AM_MAC, 5));
        assertSent(AM_MAC, 0xAA, 0xA1, 5, 0, 0, 0);
        assertEquals("{}", answer(AM_MAC, AM + "reset", 0xAA, 0xA1).toString());
    }

    @Test
    public void getUserId() throws Exception {
        assertEquals(200, manager.getUserId(SECRET, AM_MAC));
        assertSent(AM_MAC, 0xAA, 0xA2);
        // 07 01 00 00 read low byte first is 7 + 1 * 256 = 263.
        assertEquals(263, answer(AM_MAC, AM + "userid", 0xAA, 0xA2, 7, 1, 0, 0).getLong("userId"));
    }

    @Test
    public void setUser() throws Exception {
        assertEquals(200, manager.setUser(SECRET, AM_MAC, 0x010203));
        // 0x010203 goes out low byte first as 03 02 01 00.
        assertSent(AM_MAC, 0xAA, 0xA3, 3, 2, 1, 0);
        assertEquals("{}", answer(AM_MAC, AM + "setuser", 0xAA, 0xA3).toString());
    }

    @Test
    public void setUserMessageSendsTheUserThenSetsTheClock() throws Exception {
        assertEquals(200, manager.setUserMessage(SECRET, AM_MAC, 70f, 1, 175f, 30, 0, 2, 8000, 1));
        // The message is the second-to-last packet because setUserMessage then sets the clock.
        // After the header it holds age 30, stepLength 79, height 1750 (D6 06), sex 0, weight 700
        // (BC 02) and lengthType 1. Then come the targets 8000, 4000 and 2000 in four bytes each,
        // BMR 1780 (F4 06) and hourType 1.
        List<byte[]> sent = comm.sent(AM_MAC);
        // step length 175 * 19 / 42 = 79; BMR (13.397 * 70 + 4.799 * 175 - 5.677 * 30 + 88.362) * 1.05 = 1780
        assertArrayEquals(bytes(0xAA, 0xB5, 30, 79, 0xD6, 0x06, 0, 0xBC, 0x02, 1,
                0x40, 0x1F, 0, 0, 0xA0, 0x0F, 0, 0, 0xD0, 0x07, 0, 0, 0xF4, 0x06, 1), sent.get(sent.size() - 2));

        Calendar now = Calendar.getInstance();
        // The A4 clock packet has 2 header bytes plus year, month, day, hour, minute, second and
        // week, 9 in all; only year, month and the week byte are compared.
        byte[] clock = sent.get(sent.size() - 1);
        assertEquals(9, clock.length);
        assertArrayEquals(bytes(0xAA, 0xA4, now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1),
                Arrays.copyOf(clock, 4));
        // The week byte equals Calendar.DAY_OF_WEEK, so Sunday is 1.
        assertEquals(now.get(Calendar.DAY_OF_WEEK), clock[8]);
        // Both answers are played back: B5 confirms the message and A4 the clock.
        assertEquals("{}", answer(AM_MAC, AM + "setusermessage", 0xAA, 0xB5).toString());
        assertEquals("{}", answer(AM_MAC, AM + "settime", 0xAA, 0xA4).toString());
    }

    @Test
    public void setUserMessageRules() {
        // Female, level 3, target 0: targets 10000, 5000, 2500 and
        // BMR (9.247 * 60 + 3.098 * 165 - 4.330 * 25 + 447.593) * 1.1 = 1546.
        manager.setUserMessage(SECRET, AM_MAC, 60f, 1, 165f, 25, 1, 3, 0, 0);
        // Here the targets are 0x2710 = 10000, 0x1388 = 5000 and 0x09C4 = 2500, sex is 1, BMR is
        // 0x060A = 1546, and the last byte, hourType, is 0.
        List<byte[]> sent = comm.sent(AM_MAC);
        assertArrayEquals(bytes(0xAA, 0xB5, 25, 74, 0x72, 0x06, 1, 0x58, 0x02, 1,
                0x10, 0x27, 0, 0, 0x88, 0x13, 0, 0, 0xC4, 0x09, 0, 0, 0x0A, 0x06, 0), sent.get(sent.size() - 2));

        // A sex other than 0 or 1 gives a BMR of 0.
        manager.setUserMessage(SECRET, AM_MAC, 60f, 1, 165f, 25, 2, 3, 6000, 0);
        sent = comm.sent(AM_MAC);
        byte[] message = sent.get(sent.size() - 2);
        // Bytes 22 and 23 are the two BMR bytes: 2 header bytes plus the 20 bytes of the fields
        // before bmr.
        assertEquals(0, message[22]);
        assertEquals(0, message[23]);
    }

    @Test
    public void firmware110SetsTheClockWithXba() {
        String hiking = "8C:DE:52:00:00:03";
        // A third AM3S on firmware 110 shows the clock going out as command 0xBA instead of 0xA4.
        register(hiking, "AM3S", "110");
        long before = System.currentTimeMillis() / 1000;
        manager.setUserMessage(SECRET, hiking, 70f, 1, 175f, 30, 0, 2, 8000, 1);
        List<byte[]> sent = comm.sent(hiking);
        byte[] clock = sent.get(sent.size() - 1);
        assertEquals((byte) 0xBA, clock[1]);
        // Rebuilds the 4-byte little-endian seconds from bytes 2 to 5; the value must lie between
        // the times read before and after the call.
        long seconds = (clock[2] & 0xffL) | (clock[3] & 0xffL) << 8 | (clock[4] & 0xffL) << 16 | (clock[5] & 0xffL) << 24;
        assertTrue(seconds >= before && seconds <= System.currentTimeMillis() / 1000);
    }

    @Test
    public void getUserMessage() throws Exception {
        assertEquals(200, manager.getUserMessage(SECRET, AM_MAC));
        assertSent(AM_MAC, 0xAA, 0xB6);
        // The same 23 bytes that setUserMessage sent, read back through MESSAGE; height and weight
        // stay in tenths.
        JSONObject message = answer(AM_MAC, AM + "usermessage", 0xAA, 0xB6, 30, 79, 0xD6, 0x06, 0, 0xBC, 0x02, 1,
                0x40, 0x1F, 0, 0, 0xA0, 0x0F, 0, 0, 0xD0, 0x07, 0, 0, 0xF4, 0x06, 1);
        assertEquals("{\"age\":30,\"stepLength\":79,\"height\":1750,\"sex\":0,\"weight\":700,\"lengthType\":1,"
                + "\"step2\":8000,\"step3\":4000,\"step4\":2000,\"bmr\":1780,\"hourType\":1}", message.toString());
    }

    @Test
    public void getAlarmClock() throws Exception {
        assertEquals(200, manager.getAlarmClock(SECRET, AM_MAC));
        assertSent(AM_MAC, 0xAA, 0xA6);
        // Twelve bytes make two 6-byte ALARM records; the second, 2 22 0 0 0 0, is alarm 2 at
        // 22:00.
        JSONObject message = answer(AM_MAC, AM + "alarmclock", 0xAA, 0xA6, 1, 7, 30, 1, 0x41, 1, 2, 22, 0, 0, 0, 0);
        assertEquals(2, message.getJSONArray("records").length());
        assertEquals(22, message.getJSONArray("records").getJSONObject(1).getInt("hour"));
    }

    @Test
    public void getAlarmClockByNumber() throws Exception {
        assertEquals(200, manager.getAlarmClock(SECRET, AM_MAC, 3));
        assertSent(AM_MAC, 0xAA, 0xA7, 3);
        // weekFlag 0x41 comes back as the number 65, since every field is decoded as a plain
        // unsigned number.
        assertEquals("{\"records\":[{\"num\":3,\"hour\":6,\"min\":45,\"isRepetitive\":1,\"weekFlag\":65,\"isOpen\":1}]}",
                answer(AM_MAC, AM + "alarmclock", 0xAA, 0xA7, 3, 6, 45, 1, 0x41, 1).toString());
    }

    @Test
    public void setAlarmClockPacksTheWeekFlags() throws Exception {
        // Index 0 goes to bit 0 and index 6 to bit 6.
        assertEquals(200, manager.setAlarmClock(SECRET, AM_MAC, 2, 7, 30, true, new byte[]{1, 0, 1, 0, 0, 0, 1}, false));
        // Bits 0, 2 and 6 give 1 + 4 + 64 = 69 = 0x45; isRepetitive true becomes 1 and isOpen
        // false becomes 0.
        assertSent(AM_MAC, 0xAA, 0xA8, 2, 7, 30, 1, 0x45, 0);
        assertEquals("{}", answer(AM_MAC, AM + "setalarmclock", 0xAA, 0xA8).toString());
    }

    @Test
    public void deleteAlarmClock() throws Exception {
        assertEquals(200, manager.deleteAlarmClock(SECRET, AM_MAC, 2));
        assertSent(AM_MAC, 0xAA, 0xA9, 2);
        assertEquals("{}", answer(AM_MAC, AM + "deletealarmclock", 0xAA, 0xA9).toString());
    }

    @Test
    public void getActivityRemind() throws Exception {
        assertEquals(200, manager.getActivityRemind(SECRET, AM_MAC));
        assertSent(AM_MAC, 0xAA, 0xB3);
        // 4A 01 read low byte first is 0x014A = 330 minutes.
        assertEquals("{\"minutes\":330,\"isOpen\":1}",
                answer(AM_MAC, AM + "activityremind", 0xAA, 0xB3, 0x4A, 0x01, 1).toString());
    }

    @Test
    public void setActivityRemindSendsMinutes() throws Exception {
        assertEquals(200, manager.setActivityRemind(SECRET, AM_MAC, 5, 30, true));
        // 5 hours and 30 minutes go out as 5 * 60 + 30 = 330 minutes, the same 4A 01.
        assertSent(AM_MAC, 0xAA, 0xAA, 0x4A, 0x01, 1);
        assertEquals("{}", answer(AM_MAC, AM + "setactivityremind", 0xAA, 0xAA).toString());
    }

    @Test
    public void syncActivityDatas() throws Exception {
        assertEquals(200, manager.syncActivityDatas(SECRET, AM_MAC));
        assertSent(AM_MAC, 0xAA, 0xAC);
        assertEquals("{\"records\":[" + ACTIVITY_JSON + "]}",
                answer(AM_MAC, AM + "activity", packet(0xAC, ACTIVITY_RECORD)).toString());
    }

    @Test
    public void syncSeepDatas() throws Exception {
        assertEquals(200, manager.syncSeepDatas(SECRET, AM_MAC));
        assertSent(AM_MAC, 0xAA, 0xB0);
        // Two 5-byte SLEEP records; the second time is 3600 more than the first.
        assertEquals("{\"records\":[{\"time\":1434000000,\"level\":2},{\"time\":1434003600,\"level\":1}]}",
                answer(AM_MAC, AM + "sleep", 0xAA, 0xB0, 0x80, 0x1A, 0x79, 0x55, 2, 0x90, 0x28, 0x79, 0x55, 1).toString());
    }

    @Test
    public void syncRealTimeDatas() throws Exception {
        assertEquals(200, manager.syncRealTimeDatas(SECRET, AM_MAC));
        assertSent(AM_MAC, 0xAA, 0xBF);
        // The realtime answer is read with the same ACTIVITY layout as the activity sync.
        assertEquals("{\"records\":[" + ACTIVITY_JSON + "]}",
                answer(AM_MAC, AM + "realtime", packet(0xBF, ACTIVITY_RECORD)).toString());
    }

    @Test
    public void syncStageReportData() throws Exception {
        assertEquals(200, manager.syncStageReportData(SECRET, AM_MAC));
        assertSent(AM_MAC, 0xAA, 0x0A);
        // One 14-byte STAGE record: the time, minutes 45 in two bytes, then steps 1200 and
        // calories 85 in four bytes each.
        assertEquals("{\"records\":[{\"time\":1434000000,\"minutes\":45,\"steps\":1200,\"calories\":85}]}",
                answer(AM_MAC, AM + "stagereport", 0xAA, 0x0A, 0x80, 0x1A, 0x79, 0x55, 45, 0,
                        0xB0, 0x04, 0, 0, 0x55, 0, 0, 0).toString());
    }

    @Test
    public void gethourType() throws Exception {
        assertEquals(200, manager.gethourType(SECRET, AM_MAC));
        assertSent(AM_MAC, 0xAA, 0x01);
        assertEquals(1, answer(AM_MAC, AM + "hourtype", 0xAA, 0x01, 1).getInt("hourType"));
    }

    @Test
    public void setHourTypeSendsZeroOrOne() throws Exception {
        assertEquals(200, manager.setHourType(SECRET, AM_MAC, 0));
        assertSent(AM_MAC, 0xAA, 0x02, 0);
        // 24 goes out as 1 and 0 as 0, so the manager turns the hour count into that flag before
        // AaInsSet packs it.
        manager.setHourType(SECRET, AM_MAC, 24);
        assertSent(AM_MAC, 0xAA, 0x02, 1);
        assertEquals("{}", answer(AM_MAC, AM + "sethourtype", 0xAA, 0x02).toString());
    }

    @Test
    public void sendRandomSendsSixDigits() throws Exception {
        assertEquals(200, manager.sendRandom(SECRET, AM_MAC));
        List<byte[]> sent = comm.sent(AM_MAC);
        byte[] packet = sent.get(sent.size() - 1);
        // The packet is the header plus six one-byte digits, each between 0 and 9.
        assertEquals(8, packet.length);
        assertEquals(0x09, packet[1]);
        for (int i = 2; i < 8; i++) {
            assertTrue(packet[i] >= 0 && packet[i] <= 9);
        }
        assertEquals("{}", answer(AM_MAC, AM + "random", 0xAA, 0x09).toString());
    }

    @Test
    public void getBattery() throws Exception {
        assertEquals(200, manager.getBattery(SECRET, AM_MAC));
        assertSent(AM_MAC, 0xAA, 0xB4);
        assertEquals(80, answer(AM_MAC, AM + "battery", 0xAA, 0xB4, 80).getInt("battery"));
    }

    @Test
    public void disconnect() {
        assertEquals(200, manager.disconnect(SECRET, AM_MAC));
        // The result is checked through StubComm, where the manager's disconnect ends up.
        assertTrue(comm.isDisconnected(AM_MAC));
    }

    @Test
    public void getIdpsBroadcastsTheDevicesType() {
        // fversion carries the firmware string that was given to the IDPS at registration.
        assertEquals(200, manager.getIdps(SECRET, AM_MAC));
        Intent intent = lastBroadcast();
        assertEquals("com.ellelor.plugin.base.idps", intent.getAction());
        assertEquals("AM3S", intent.getStringExtra("com.ellelor.plugin.base.type"));
        assertEquals("120", intent.getStringExtra("com.ellelor.msg.plugin.base.fversion"));
    }

    @Test
    public void getPicture() throws Exception {
        // getPicture and setPicture are called on the control taken from BaseManager rather than
        // through AmManager.
        BaseManager.getInstance().getAm3sControl(AM_MAC).getPicture();
        assertSent(AM_MAC, 0xAA, 0x10);
        assertEquals(3, answer(AM_MAC, AM + "picture", 0xAA, 0x10, 3).getInt("id"));
    }

    @Test
    public void setPicture() throws Exception {
        BaseManager.getInstance().getAm3sControl(AM_MAC).setPicture(3);
        assertSent(AM_MAC, 0xAA, 0x11, 3);
        assertEquals("{}", answer(AM_MAC, AM + "setpicture", 0xAA, 0x11).toString());
    }

    /**
     * Frames params as an 0xAA packet with the given command, for answers built from
     * ACTIVITY_RECORD.
     */
    private static int[] packet(int command, int[] params) {
        int[] packet = new int[params.length + 2];
        packet[0] = 0xAA;
        packet[1] = command;
        System.arraycopy(params, 0, packet, 2, params.length);
        return packet;
    }
}
