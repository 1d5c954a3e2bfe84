/*
 * Gives callers PO3 operations keyed by app secret and mac address. Each method first compares the
 * secret with the one held by the BaseManager singleton, then looks up the Po3Control for the mac
 * and forwards the request. They share one status scheme: 700 for a wrong secret, 400 when no
 * control exists for the mac, and 200 once the request is passed on. getIdps answers by
 * broadcasting the stored device details rather than sending a device command.
 */
package com.ellelor.plugin.po;

import android.content.Context;
import android.content.Intent;

import com.ellelor.plugin.base.BaseManager;
import com.ellelor.plugin.base.IDPS;

public class PoManager {
    private Context mContext;
    private final static String TAG = "PoManager::";

    public PoManager(Context context) {
        this.mContext = context;
    }


    public int measureOnline(String appsecret, String mac) {
        // appsecret must be non-null because equals is called on it, and the secret is checked
        // before the lookup, so a wrong secret returns 700 even for an unknown mac.
        if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {
            Po3Control po3Control = BaseManager.getInstance()
                    .getPo3Control(mac);
            if (po3Control == null) {
                // 400 means no Po3Control is registered under this mac.
                return 400;
            }
            po3Control.measureOnline();
            // 200 only says the command was forwarded, not that the device answered.
            return 200;
        } else {
            return 700;
        }
    }

    public int getHistoryData(String appsecret, String mac) {
        if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {
            Po3Control po3Control = BaseManager.getInstance().getPo3Control(
                    mac);
            if (po3Control == null) {
                return 400;
            }
            po3Control.getHistoryData();
            return 200;
        } else {
            return 700;
        }
    }

    public int getBattery(String appsecret, String mac) {
        if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {
            Po3Control po3Control = BaseManager.getInstance()
                    .getPo3Control(mac);
            if (po3Control == null) {
                return 400;
            }
            po3Control.getBattery();
            return 200;
        } else {
            return 700;
        }
    }

    /**
     * @Title: getIdps
     * @Description: 根据mac广播设备信息.(包括生产商，固件版本，硬件版本等)
     */
    public int getIdps(String appsecret, String mac) {
        if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {
            Po3Control po3Control = BaseManager.getInstance()
                    .getPo3Control(mac);
            if (po3Control != null) {
                // The Po3Control lookup acts only as the gate here; the details come from a
                // separate IDPS lookup by the same mac.
                IDPS idps = BaseManager.getInstance().getIdps(mac);
                Intent intent = new Intent("com.ellelor.plugin.base.idps");
                intent.putExtra("com.ellelor.plugin.base.mac", mac);
                // The type extra is fixed to "PO3" whatever the mac.
                intent.putExtra("com.ellelor.plugin.base.type", "PO3");
                intent.putExtra(
                        "com.ellelor.msg.plugin.base.protocolstring",
                        idps.getProtocolString());
                intent.putExtra("com.ellelor.msg.plugin.base.accessoryname",
                        idps.getAccessoryName());
                intent.putExtra("com.ellelor.msg.plugin.base.fversion",
                        idps.getAccessoryFirmwareVersion());
                intent.putExtra("com.ellelor.msg.plugin.base.hversion",
                        idps.getAccessoryHardwareVersion());
                intent.putExtra("com.ellelor.msg.plugin.base.modenumber",
                        idps.getAccessoryModelNumber());
                intent.putExtra("com.ellelor.msg.plugin.base.manufacture",
                        idps.getAccessoryManufacturer());
                // The serial number extra carries the mac itself rather than a value from the
                // IDPS.
                intent.putExtra("com.ellelor.msg.plugin.base.serialnumber",
                        mac);
                // The details reach listeners only through this broadcast; the return value
                // carries the status alone.
                mContext.sendBroadcast(intent);
                return 200;
            } else {
                return 400;
            }

        } else {
            return 700;
        }
    }
}
