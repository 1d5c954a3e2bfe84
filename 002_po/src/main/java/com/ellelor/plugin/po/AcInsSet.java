/*
 * Builds the PO3's command packets behind instruction set 0xAC and turns its answers into
 * broadcasts. identify sends the phone's clock and notes the sync through Po3CheckTimeUtil.
 * haveNewData then maps each answer to an action: it decodes one live reading, a run of history
 * records, or the battery level. History dates go through Po3CheckTimeUtil.changeOfflineData
 * together with the firmware version from BaseManager, so the device must be registered with its
 * IDPS first.
 */
package com.ellelor.plugin.po;

import android.content.Context;

import com.ellelor.plugin.base.BaseComm;
import com.ellelor.plugin.base.BaseCommProtocol;
import com.ellelor.plugin.base.BaseInsSet;
import com.ellelor.plugin.base.BaseManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * The PO3's commands (instruction set 0xAC) and the broadcasts made from its answers.
 */
public class AcInsSet extends BaseInsSet {

    private static final String PO = "com.ellelor.plugin.po.";
    private static final int IDENTIFY = 0xFA;
    /** One reading, as changeData2JSON reads it. */
    private static final int READING = 13;
    /** A history record: year from 2000, month, day, hour, minute, second, then one reading. */
    private static final int RECORD = 6 + READING;

    public AcInsSet(BaseComm baseComm, Context context, String mac, String type) {
        super(new BaseCommProtocol(baseComm, mac), 0xAC, context, mac, type);
        mProtocol.setInsSet(this);
    }

    /** Sets the PO3's clock to now, and records the sync time that changeOfflineData reads. */
    public void identify() {
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; the year goes out as an offset from 2000, cut
        // to one byte.
        send(IDENTIFY, (byte) (now.get(Calendar.YEAR) - 2000), (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DATE), (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND));
        Po3CheckTimeUtil.syncPotime(mContext, mAddress);
    }

    public void a5Ins() {
        send(0xA5);
    }

    public void a9Ins() {
        send(0xA9);
    }

    public void c1Ins() {
        send(0xC1);
    }

    @Override
    public void haveNewData(int command, byte[] params) {
        switch (command) {
            case IDENTIFY: broadcast(PO + "identify", "{}"); break;
            case 0xA5: broadcast(PO + "online", Po3CheckTimeUtil.changeData2JSON(params)); break;
            case 0xA9: broadcast(PO + "history", history(params)); break;
            // The first byte is read unsigned, so 200 stays 200 rather than -56.
            case 0xC1: broadcast(PO + "battery", "{\"battery\":" + (params[0] & 0xff) + "}"); break;
            default: break;
        }
    }

    /** {"records":[...]}: each reading's JSON with its date, corrected for the device's firmware. */
    private String history(byte[] params) {
        String firmware = BaseManager.getInstance().getIdps(mAddress).getAccessoryFirmwareVersion();
        JSONObject object = new JSONObject();
        JSONArray records = new JSONArray();
        try {
            // Steps 19 bytes at a time. A trailing partial record is ignored, and an empty answer
            // gives an empty records array.
            for (int at = 0; at + RECORD <= params.length; at += RECORD) {
                // Locale.US keeps the digits ASCII whatever the phone's locale; the year byte is
                // added to 2000 and every field is padded to two digits.
                String date = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", 2000 + params[at],
                        params[at + 1], params[at + 2], params[at + 3], params[at + 4], params[at + 5]);
                JSONObject record = new JSONObject(Po3CheckTimeUtil.changeData2JSON(
                        Arrays.copyOfRange(params, at + 6, at + RECORD)));
                // put adds the "date" key to the reading's JSON, or overwrites one it already has.
                record.put("date", Po3CheckTimeUtil.changeOfflineData(mContext, mAddress, firmware, date));
                records.put(record);
            }
            object.put("records", records);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
