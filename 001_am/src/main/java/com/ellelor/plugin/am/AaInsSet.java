/*
 * Builds the AM3S's command packets and turns its answers into broadcasts. Each command method
 * passes a command byte and, where needed, parameters packed by a Layout to BaseInsSet.send, which
 * puts instruction set 0xAA in front of them. The device's answer comes back through the protocol
 * to haveNewData. It picks a broadcast action from the command byte and decodes the answer's bytes
 * into JSON with the same Layouts. Set commands answer with no values and broadcast "{}"; gets and
 * syncs broadcast one record or a records array.
 */
package com.ellelor.plugin.am;

import android.content.Context;

import com.ellelor.plugin.base.BaseComm;
import com.ellelor.plugin.base.BaseCommProtocol;
import com.ellelor.plugin.base.BaseInsSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*  AaInsSet发送AM3S的协议指令（指令集0xAA），并把设备的应答广播出去。
  */
public class AaInsSet extends BaseInsSet {

    /**
     * Prefix of every broadcast action; a host registers for, e.g., AM + "battery".
     */
    private static final String AM = "com.ellelor.plugin.am.";
    /**
     * This and USER_MESSAGE are named because each is used twice: once to send the command and
     * once to match its answer in haveNewData.
     */
    private static final int IDENTIFY = 0xFA;
    private static final int USER_MESSAGE = 0xB5;

    // A get's answer has the layout of its set command; the syncs answer records.
    private static final Layout USER = new Layout("userId", 4);
    /**
     * Six one-byte fields, so one record is 6 bytes and a 12-byte answer holds two alarms.
     */
    private static final Layout ALARM = new Layout("num hour min isRepetitive weekFlag isOpen", 1, 1, 1, 1, 1, 1);
    /**
     * Minutes take 16 bits and isOpen one byte, 3 bytes in all; 330 minutes goes out as 4A 01.
     */
    private static final Layout REMIND = new Layout("minutes isOpen", 2, 1);
    private static final Layout BATTERY = new Layout("battery", 1);
    // height and weight in tenths of a unit
    private static final Layout MESSAGE = new Layout("age stepLength height sex weight lengthType step2 step3 step4 bmr hourType",
            1, 1, 2, 1, 2, 1, 4, 4, 4, 2, 1);
    private static final Layout HOUR_TYPE = new Layout("hourType", 1);
    private static final Layout PICTURE = new Layout("id", 1);
    // time in seconds since 1970-01-01 UTC
    private static final Layout CLOCK = new Layout("time", 4);
    /**
     * 12 bytes per record; both the 0xAC sync and the 0xBF realtime answer are read with it.
     */
    private static final Layout ACTIVITY = new Layout("time steps calories", 4, 4, 4);
    private static final Layout SLEEP = new Layout("time level", 4, 1);
    /**
     * 4 + 2 + 4 + 4 = 14 bytes per record.
     */
    private static final Layout STAGE = new Layout("time minutes steps calories", 4, 2, 4, 4);

    /**
     * super builds a new protocol, which subscribes itself to this mac on baseComm; setInsSet then
     * installs this set, so those packets reach haveNewData.
     */
    public AaInsSet(BaseComm baseComm, Context context, String address, String type) {
        super(new BaseCommProtocol(baseComm, address), 0xAA, context, address, type);
        mProtocol.setInsSet(this);
    }

    public void identify() {
        send(IDENTIFY);
    }

    public void a1Ins(int userId) {
        // userId goes out as 4 bytes, low byte first: 0x010203 becomes 03 02 01 00.
        send(0xA1, USER.pack(userId));
    }

    public void a2Ins() {
        send(0xA2);
    }

    public void a3Ins(int userId) {
        send(0xA3, USER.pack(userId));
    }

    /** year is counted from 2000, month from 1, week from 1 (Sunday). */
    public void a4Ins(int year, int month, int day, int hour, int min, int sec, int week) {
        // Each value is cast to a byte and keeps only its low 8 bits, so the caller passes the
        // year already offset.
        send(0xA4, (byte) year, (byte) month, (byte) day, (byte) hour, (byte) min, (byte) sec, (byte) week);
    }

    public void a6Ins() {
        send(0xA6);
    }

    public void a7Ins(int num) {
        send(0xA7, (byte) num);
    }

    public void a8Ins(int num, int hour, int min, boolean isRepetitive, byte weekFlag, boolean isOpen) {
        // The booleans become 1 or 0. weekFlag widens with its sign, but pack keeps only the low 8
        // bits, so a flag with bit 7 set still goes out unchanged.
        send(0xA8, ALARM.pack(num, hour, min, isRepetitive ? 1 : 0, weekFlag, isOpen ? 1 : 0));
    }

    public void a9Ins(int num) {
        send(0xA9, (byte) num);
    }

    public void aaIns(int minutes, boolean isOpen) {
        send(0xAA, REMIND.pack(minutes, isOpen ? 1 : 0));
    }

    public void acIns() {
        send(0xAC);
    }

    public void b0Ins() {
        send(0xB0);
    }

    public void b3Ins() {
        send(0xB3);
    }

    public void b4Ins() {
        send(0xB4);
    }

    public void b6Ins() {
        send(0xB6);
    }

    public void bfIns() {
        send(0xBF);
    }

    public void setUserMessage(int age, int stepLength, float height, int sex, float weight, int lengthType,
                               int step2, int step3, int step4, int bmr, int hourType) {
        // Height and weight are scaled by ten and rounded to fit their 2-byte fields: 175.0
        // becomes 1750, sent as D6 06. Any value above 6553.5 loses its high bits.
        send(USER_MESSAGE, MESSAGE.pack(age, stepLength, Math.round(height * 10), sex, Math.round(weight * 10),
                lengthType, step2, step3, step4, bmr, hourType));
    }

    /** Sets the clock as seconds since 1970-01-01 UTC (firmware 110). */
    public void xBAIns() {
        // Milliseconds are cut to whole seconds, then packed into 4 bytes, low byte first.
        send(0xBA, CLOCK.pack(System.currentTimeMillis() / 1000));
    }

    public void x01Ins() {
        send(0x01);
    }

    public void x02Ins(int hourType) {
        send(0x02, HOUR_TYPE.pack(hourType));
    }

    /** Six digits, one byte each. */
    public void x09Ins(Integer[] word) {
        // The packet gets one parameter byte per entry, so the array's length sets the packet's
        // length; nothing checks that it holds six.
        byte[] params = new byte[word.length];
        for (int i = 0; i < word.length; i++) {
            params[i] = word[i].byteValue();
        }
        send(0x09, params);
    }

    public void x0aIns() {
        send(0x0A);
    }

    public void x10Ins() {
        send(0x10);
    }

    public void x11Ins(int id) {
        send(0x11, PICTURE.pack(id));
    }

    @Override
    public void haveNewData(int command, byte[] params) {
        // Commands with the same answer format share a case. A4 and BA both confirm the clock, A6
        // and A7 both list alarms, and AC and BF both carry activity records. Commands not listed
        // produce no broadcast.
        switch (command) {
            case IDENTIFY: broadcast(AM + "identify", "{}"); break;
            case 0xA1: broadcast(AM + "reset", "{}"); break;
            case 0xA2: broadcast(AM + "userid", USER.first(params)); break;
            case 0xA3: broadcast(AM + "setuser", "{}"); break;
            case 0xA4:
            case 0xBA: broadcast(AM + "settime", "{}"); break;
            case 0xA6:
            case 0xA7: broadcast(AM + "alarmclock", ALARM.records(params)); break;
            case 0xA8: broadcast(AM + "setalarmclock", "{}"); break;
            case 0xA9: broadcast(AM + "deletealarmclock", "{}"); break;
            // In this case 0xAA is the set-remind command; the instruction set byte has already
            // been stripped by the protocol.
            case 0xAA: broadcast(AM + "setactivityremind", "{}"); break;
            case 0xAC: broadcast(AM + "activity", ACTIVITY.records(params)); break;
            case 0xB0: broadcast(AM + "sleep", SLEEP.records(params)); break;
            case 0xB3: broadcast(AM + "activityremind", REMIND.first(params)); break;
            case 0xB4: broadcast(AM + "battery", BATTERY.first(params)); break;
            case USER_MESSAGE: broadcast(AM + "setusermessage", "{}"); break;
            case 0xB6: broadcast(AM + "usermessage", MESSAGE.first(params)); break;
            case 0xBF: broadcast(AM + "realtime", ACTIVITY.records(params)); break;
            case 0x01: broadcast(AM + "hourtype", HOUR_TYPE.first(params)); break;
            case 0x02: broadcast(AM + "sethourtype", "{}"); break;
            case 0x09: broadcast(AM + "random", "{}"); break;
            case 0x0A: broadcast(AM + "stagereport", STAGE.records(params)); break;
            case 0x10: broadcast(AM + "picture", PICTURE.first(params)); break;
            case 0x11: broadcast(AM + "setpicture", "{}"); break;
            default: break;
        }
    }

    /** Named unsigned fields of given widths in bytes, little endian. */
    private static class Layout {
        private final String[] names;
        private final int[] widths;
        /**
         * Total bytes of one record. It is both the length pack returns and the stride unpack
         * steps by.
         */
        private final int size;

        Layout(String names, int... widths) {
            // Names are split on single spaces and matched to widths by position, so there must be
            // as many names as widths.
            this.names = names.split(" ");
            this.widths = widths;
            int sum = 0;
            for (int width : widths) {
                sum += width;
            }
            size = sum;
        }

        /**
         * Each value is written in widths[i] bytes, least significant first, and its higher bits
         * are dropped. Passing fewer values than widths throws ArrayIndexOutOfBoundsException.
         */
        byte[] pack(long... values) {
            byte[] bytes = new byte[size];
            int at = 0;
            for (int i = 0; i < widths.length; i++) {
                for (int b = 0; b < widths[i]; b++) {
                    bytes[at++] = (byte) (values[i] >> (8 * b));
                }
            }
            return bytes;
        }

        /**
         * Reads as many whole records as fit. A 12-byte answer under ALARM gives two objects,
         * trailing bytes short of a record are ignored, and an empty answer gives an empty array.
         */
        private JSONArray unpack(byte[] params) {
            JSONArray array = new JSONArray();
            try {
                for (int at = 0; at + size <= params.length; ) {
                    JSONObject object = new JSONObject();
                    for (int i = 0; i < widths.length; i++) {
                        long value = 0;
                        for (int b = 0; b < widths[i]; b++) {
                            // & 0xffL reads each byte unsigned before the shift, so B0 04 gives
                            // 1200 rather than a negative number.
                            value |= (params[at++] & 0xffL) << (8 * b);
                        }
                        object.put(names[i], value);
                    }
                    array.put(object);
                }
            } catch (JSONException e) {
                // A failing put stops decoding; the records read so far are still returned.
                e.printStackTrace();
            }
            return array;
        }

        /** The answer's one record. */
        String first(byte[] params) {
            // Only the first record is used; an answer shorter than one record gives "{}".
            JSONObject object = unpack(params).optJSONObject(0);
            return object == null ? "{}" : object.toString();
        }

        /** The answer's records, as {"records":[...]}. */
        String records(byte[] params) {
            // An answer with no whole record still yields {"records":[]}.
            JSONObject object = new JSONObject();
            try {
                object.put("records", unpack(params));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object.toString();
        }
    }
}
