/*
 * Exposes each device command as a method that takes an app secret and a MAC address and returns a
 * status code. Every method follows the same steps: compare the secret with BaseManager's stored
 * secret, look up the Am3sControl for the MAC, forward the call, and report the outcome. The codes
 * are 700 when the secret does not match, 400 when no controller is found for the MAC, and 200
 * once the controller call has returned. Any data the device sends back is not part of the return
 * value.
 */
package com.ellelor.plugin.am;

import android.content.Context;
import android.content.Intent;

import com.ellelor.plugin.base.BaseManager;
import com.ellelor.plugin.base.IDPS;

/**
 * Holds only a Context, which getIdps uses to send its broadcast; device controllers and IDPS
 * records are looked up through the BaseManager singleton on each call.
 */
public class AmManager {

	private Context mContext;
	private static final String TAG = "AmManager::";

	public AmManager(Context context) {
		mContext = context;
	}

	public int reset(String appsecret, String mac, int userId) {

		// Starts as 700, so a secret mismatch falls straight through to the return with that code.
		int state_code = 700;

		// appsecret must be non-null because equals is called on it; a null secret throws
		// NullPointerException instead of returning 700.
		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			// The controller is fetched per call rather than cached in this class; a null result
			// for this MAC is reported as 400.
			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				am3sControl.reset(userId);
				// 200 is set only after the controller call returns; if that call throws, the
				// exception propagates and no code is returned.
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;
	}

	public int getUserId(String appsecret, String mac) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				am3sControl.getUserId();
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;

	}

	public int setUser(String appsecret, String mac, int userId) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				am3sControl.setUser(userId);
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;

	}

	/* 设置用户信息
	 * @param weight 体重
	 * @param lengthType 单位类型
	 * @param height 身高
	 * @param age 年龄
	 * @param sex 性别   0表示男性， 1表示女性
	 * @param activityLevel 活动级别   取值：1,2,3  (1为少 ,2 为中 ,3为多)
	 * @param target 目标运动步数指数
	 * @param hourType 一天的时间form 选择12小时还是24小时
	 * */

	public int setUserMessage(String appsecret, String mac, float weight, int lengthType, float height, int age,
			int sex, int activityLevel, int target, int hourType) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				// Inputs are not checked here. The controller replaces a zero target with 10000,
				// and a firmware version that is not an integer makes this call throw before 200
				// is set.
				am3sControl.setUserMessage(weight, lengthType, height, age, sex, activityLevel, target, hourType);
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;
	}

	public int getUserMessage(String appsecret, String mac) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				am3sControl.getUserMessage();
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;
	}

	public int getAlarmClock(String appsecret, String mac) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				am3sControl.getAlarmClock();
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;
	}

	public int getAlarmClock(String appsecret, String mac, int num) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				// Requests a single alarm by its number, unlike the two-argument overload, which
				// calls getAlarmClock with no number.
				am3sControl.getAlarmClock(num);
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;
	}

	public int setAlarmClock(String appsecret, String mac, int num, int hour, int min, boolean isRepetitive, byte[] weekFlags, boolean isOpen) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				// weekFlags must have at least seven entries, each 0 or 1, or the controller
				// throws while packing them into one byte.
				am3sControl.setAlarmClock(num, hour, min, isRepetitive, weekFlags, isOpen);
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;

	}

	public int deleteAlarmClock(String appsecret, String mac, int num) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				am3sControl.deleteAlarmClock(num);
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;
	}

	public int getActivityRemind(String appsecret, String mac) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				am3sControl.getActivityRemind();
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;
	}

	public int setActivityRemind(String appsecret, String mac, int hour, int mins, boolean isOpen) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				// The controller combines hour and mins into minutes since midnight, so 7 and 45
				// become 465; no range check is done.
				am3sControl.setActivityRemind(hour, mins, isOpen);
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;
	}

	public int syncActivityDatas(String appsecret, String mac) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				// This only triggers the sync; the synced records are not part of the int returned
				// here.
				am3sControl.syncActivityDatas();
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;

	}

	public int syncSeepDatas(String appsecret, String mac) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				am3sControl.syncSeepDatas();
				state_code = 200;
			} else {
				state_code = 400;
			}
		}
		return state_code;

	}

	public int syncRealTimeDatas(String appsecret, String mac) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				am3sControl.syncRealTimeDatas();
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;

	}

	public int gethourType(String appsecret, String mac) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {
			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				am3sControl.gethourType();
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;

	}

	public int setHourType(String appsecret, String mac, int index) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				// Any index other than 0 reaches the device as 1.
				am3sControl.setHourType(index);
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;

	}

	public int sendRandom(String appsecret, String mac) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				// The controller generates six random digits and sends them; the digits are not
				// returned to the caller.
				am3sControl.sendRandom();

				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;

	}

	public int syncStageReportData(String appsecret, String mac) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				// Calls x0aIns, a command defined only on Am3sControl.
				am3sControl.syncStageReportData();
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;

	}

	public int getBattery(String appsecret, String mac) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				am3sControl.getBattery();
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;
	}

	public int disconnect(String appsecret, String mac) {
		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);
			if (am3sControl != null) {
				am3sControl.disconnect();
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;

	}

	/**
	 * The IDPS data is not returned. It is sent as a broadcast with action
	 * com.ellelor.plugin.base.idps, and the return value is only the status code.
	 */
	public int getIdps(String appsecret, String mac) {

		int state_code = 700;

		if (appsecret.equals(BaseManager.getInstance().getAppSecret())) {

			// The controller serves only as a presence check; the broadcast fields come from
			// BaseManager's IDPS record for the same mac.
			Am3sControl am3sControl = BaseManager.getInstance().getAm3sControl(mac);

			if (am3sControl != null) {
				// 找到对应的数据
				IDPS idps = BaseManager.getInstance().getIdps(mac);
				Intent intent = new Intent("com.ellelor.plugin.base.idps");
				intent.putExtra("com.ellelor.plugin.base.mac", mac);
				// The type extra is the fixed string AM3S, and the serial number extra carries the
				// MAC rather than a value from the IDPS record.
				intent.putExtra("com.ellelor.plugin.base.type", "AM3S");
				intent.putExtra("com.ellelor.msg.plugin.base.protocolstring", idps.getProtocolString());
				intent.putExtra("com.ellelor.msg.plugin.base.accessoryname", idps.getAccessoryName());
				intent.putExtra("com.ellelor.msg.plugin.base.fversion", idps.getAccessoryFirmwareVersion());
				intent.putExtra("com.ellelor.msg.plugin.base.hversion", idps.getAccessoryHardwareVersion());
				intent.putExtra("com.ellelor.msg.plugin.base.modenumber", idps.getAccessoryModelNumber());
				intent.putExtra("com.ellelor.msg.plugin.base.manufacture", idps.getAccessoryManufacturer());
				intent.putExtra("com.ellelor.msg.plugin.base.serialnumber", mac);
				// The broadcast goes out through the Context given to the constructor, before 200
				// is set.
				mContext.sendBroadcast(intent);
				state_code = 200;
			} else {
				state_code = 400;
			}

		}
		return state_code;
	}

}
