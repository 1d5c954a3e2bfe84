/*
 * Process-wide registry of connected devices. One lazily created instance holds the host's Context
 * and secret, plus maps keyed by mac for each device's IDPS and control. init must run before
 * registerDevice, because each control is built with the Context stored here.
 */
package com.ellelor.plugin.base;

import android.content.Context;

import com.ellelor.plugin.am.Am3sControl;
import com.ellelor.plugin.po.Po3Control;

import java.util.HashMap;
import java.util.Map;

/**
 * Set up by the host with its Context and app secret. The host registers each connected device by
 * mac, with its type ("AM3S" or "PO3"), its IDPS and its BaseComm; the managers find it here.
 */
public class BaseManager {

    private static BaseManager instance;

    private Context mContext;
    private String mAppSecret;
    private final Map<String, IDPS> mIdps = new HashMap<>();
    private final Map<String, Am3sControl> mAm3sControls = new HashMap<>();
    private final Map<String, Po3Control> mPo3Controls = new HashMap<>();

    /**
     * synchronized so that two first callers cannot create two instances.
     */
    public static synchronized BaseManager getInstance() {
        if (instance == null) {
            instance = new BaseManager();
        }
        return instance;
    }

    public void init(Context context, String appSecret) {
        mContext = context;
        mAppSecret = appSecret;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    /** Creates the device's control and identifies the device (init). */
    public void registerDevice(String mac, String type, IDPS idps, BaseComm baseComm) {
        DeviceControl control;
        // Only "AM3S" and "PO3" are known; any other type returns at once and stores nothing, not
        // even the IDPS.
        if ("AM3S".equals(type)) {
            Am3sControl am3sControl = new Am3sControl(baseComm, mContext, mac, type);
            // Registering a mac again replaces its control in the map.
            mAm3sControls.put(mac, am3sControl);
            control = am3sControl;
        } else if ("PO3".equals(type)) {
            Po3Control po3Control = new Po3Control(baseComm, mContext, mac, type);
            mPo3Controls.put(mac, po3Control);
            control = po3Control;
        } else {
            return;
        }
        // The IDPS is stored before init, so anything that reads it through getIdps during init or
        // from a later answer finds it.
        mIdps.put(mac, idps);
        control.init();
    }

    /**
     * Returns null for a mac that was never registered as this type.
     */
    public Am3sControl getAm3sControl(String mac) {
        return mAm3sControls.get(mac);
    }

    public Po3Control getPo3Control(String mac) {
        return mPo3Controls.get(mac);
    }

    public IDPS getIdps(String mac) {
        return mIdps.get(mac);
    }
}
