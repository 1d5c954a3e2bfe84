/*
 * Translates app-level device requests into calls on two instruction sets that share one protocol
 * object: an AaInsSet for everyday commands and an F0InsSet for firmware upgrade. Most public
 * methods forward straight to one AaInsSet method, with small conversions such as packing alarm
 * weekday flags into a byte or turning an hour and minute into minutes of the day. setUserMessage
 * first stores the user's body data in fields. It then derives a step length, step targets and a
 * BMR from them, and sends one of two follow-up commands chosen by the device's firmware version.
 * borrowComm and returnComm switch the shared protocol's instruction set between the two, so
 * upgrade traffic and regular traffic go over one connection.
 */
package com.ellelor.plugin.am;

import android.content.Context;
import android.util.Log;

import com.ellelor.plugin.base.BaseComm;
import com.ellelor.plugin.base.BaseCommProtocol;
import com.ellelor.plugin.base.BaseManager;
import com.ellelor.plugin.base.DeviceControl;
import com.ellelor.plugin.base.F0InsSet;
import com.ellelor.plugin.base.FirmWare;
import com.ellelor.plugin.base.UpDeviceControl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/*  Am3Control用于发送所有的协议指令，升级时借用通信通道交给F0InsSet处理。
  */
public class Am3Control implements DeviceControl, UpDeviceControl {

    protected Context mContext;
    private BaseComm mComm;
    private String mAddress;

    private static final String TAG = "Am3Control";

    /**
     * Receives the regular commands; its BaseCommProtocol is also the one handed to f0InsSet.
     */
    protected AaInsSet aaInsSet;
    protected F0InsSet f0InsSet;


    public Am3Control(BaseComm baseComm, Context context, String address, String type) {
        mComm = baseComm;
        mContext = context;
        mAddress = address;

        // Built first because f0InsSet is created from this instance's BaseCommProtocol, so both
        // instruction sets sit on one protocol object.
        aaInsSet = new AaInsSet(baseComm, context, address, type);

        BaseCommProtocol baseProtocol = aaInsSet.getBaseCommProtocol();
        f0InsSet = new F0InsSet(baseProtocol, context, address, type);

    }


    //*****************************AA*************************************
    public void reset(int userId) {
        aaInsSet.a1Ins(userId);
    }

    public void getUserId() {
        aaInsSet.a2Ins();
    }

    public void getAlarmClock() {
        aaInsSet.a6Ins();
    }

    public void getAlarmClock(int num) {
        aaInsSet.a7Ins(num);
    }

    public void setAlarmClock(int num, int hour, int min, boolean isRepetitive, byte[] weekFlags, boolean isOpen) {
        byte weekFlag = 0;
        // Packs seven 0/1 entries into bits 0 to 6, with index i going to bit i; for example
        // {1,0,0,0,0,0,1} gives 0b1000001 = 65. weekFlags needs at least seven elements or an
        // ArrayIndexOutOfBoundsException is thrown, and entries other than 0 or 1 spill into
        // neighbouring bits.
        weekFlag |= (weekFlags[6] << 6 | weekFlags[5] << 5 | weekFlags[4] << 4 | weekFlags[3] << 3
                | weekFlags[2] << 2 | weekFlags[1] << 1 | weekFlags[0] << 0);


        aaInsSet.a8Ins(num, hour, min, isRepetitive, weekFlag, isOpen);


    }

    public void deleteAlarmClock(int num) {
        aaInsSet.a9Ins(num);
    }

    public void getActivityRemind() {
        aaInsSet.b3Ins();
    }

    public void setActivityRemind(int hour, int mins, boolean isOpen) {
        // Sends the time as minutes since midnight, so 1:30 becomes 90.
        aaInsSet.aaIns(hour * 60 + mins, isOpen);
    }

    public void getBattery() {
        aaInsSet.b4Ins();
    }

    public void setUser(int userId) {
        aaInsSet.a3Ins(userId);
    }


    /**
     * Last values passed to setUserMessage; getUserBmr reads them, so they must be assigned before
     * it runs.
     */
    private float mWeight;
    private float mHeight;
    private int mAge;                //年龄
    private int mSex;                //男女       0 ：男      1：女
    private int mLengthType = 1;        //单位类型,国际单位
    private int mActivityLevel;        //活动等级
    private int mTarget;                //每天的运动步数指标
    private int mBmr;

	/*设置用户信息
     * @param weight            体重
	 * @param lengthType		单位类型
	 * @param height			身高
	 * @param age				年龄
	 * @param sex				性别
	 * @param activityLevel		活动等级
	 * @param target			目标运动步数
	 * @param hourType			小时制
	 * */

    public void setUserMessage(float weight, int lengthType, float height, int age, int sex, int activityLevel, int target, int hourType) {
        mWeight = weight;
        mHeight = height;
        mAge = age;
        mSex = sex;
        mActivityLevel = activityLevel;
        mTarget = target;

        // Step length works out to height * 19/42, truncated: height 175 gives (175 - 16.67) / 2 =
        // 79.17, which is sent as 79.
        int stepLength = (int) ((height - 0.6666666666666666 * height / 7.0) / 2.0);


        // A zero target falls back to 10000, which makes the half and quarter targets below 5000
        // and 2500.
        if (target == 0) {
            target = 10000;
            mTarget = target;
        }
        // Must follow the field assignments above, because getUserBmr uses the stored weight,
        // height, age, sex and activity level.
        mBmr = getUserBmr();
        int step2 = mTarget;        //活动指标
        int step3 = mTarget / 2;
        int step4 = mTarget / 4;

        aaInsSet.setUserMessage(age, stepLength, height, sex, weight, lengthType, step2, step3, step4, mBmr, hourType);
        Log.e(TAG, "Am3Control中步长：---->" + stepLength);
        Log.e(TAG, "Am3Control中体重：---->" + mWeight);
        Log.e(TAG, "Am3Control中身高：---->" + mHeight);
        Log.e(TAG, "Am3Control中年龄：---->" + mAge);
        Log.e(TAG, "Am3Control中性别：---->" + mSex);
        Log.e(TAG, "Am3Control中活动级别：---->" + mActivityLevel);
        Log.e(TAG, "Am3Control中bmr：---->" + mBmr);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());

        // The year is sent as an offset from 2000. The month is shifted to 1-12 because
        // Calendar.MONTH is zero-based. DAY_OF_WEEK is passed unchanged, using Calendar's
        // numbering of 1 for Sunday through 7 for Saturday.
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        int week = calendar.get(Calendar.DAY_OF_WEEK);


        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        // The firmware version string must parse as an integer. Otherwise Integer.parseInt throws
        // NumberFormatException after the user message has already been sent.
        String version = BaseManager.getInstance().getIdps(mAddress).getAccessoryFirmwareVersion();
        Log.e(TAG, "该设备的固件版本：" + version + "善行者版本：" + hikingVer);
        // Firmware version 110 (hikingVer) gets xBAIns instead of a4Ins, so only other firmware
        // receives the current date and time.
        if (Integer.parseInt(version) == hikingVer) {
            Log.e(TAG, "是善行者");
            aaInsSet.xBAIns();
        } else {
            Log.e(TAG, "不是善行者");
            aaInsSet.a4Ins(year, month, day, hour, min, sec, week);

        }
    }

    private int hikingVer = 110;
    private String wechatStr = "WECHAT_ACCOUNT_ID";

    /**
     * 获得算法的bmr
     */
    private int getUserBmr() {

        double bmrResult = 0;
        // A sex value other than 0 or 1 leaves the result at 0. Any activity level other than 2 or
        // 3 leaves it unscaled.
        if (mSex == 0) {        // 男性
            bmrResult = 13.397 * mWeight + 4.799 * mHeight - 5.677 * mAge + 88.362;
        } else if (mSex == 1) {    //女性
            bmrResult = 9.247 * mWeight + 3.098 * mHeight - 4.330 * mAge + 447.593;
        }
        switch (mActivityLevel) {
            case 1:
                bmrResult *= 1;
                break;
            case 2:
                bmrResult *= 1.05;
                break;
            case 3:
                bmrResult *= 1.1;
                break;
            default:
                break;
        }

        // A negative result, which small weight and height or a large age can produce, is
        // sign-flipped rather than clamped to zero.
        if (bmrResult < 0) {
            bmrResult *= -1;
        }
        // Rounded half up. For a male of 70 kg, 175 cm, age 30 at level 2:
        // 1695.667 * 1.05 = 1780.45, which is sent as 1780.
        return new BigDecimal(bmrResult).setScale(0, RoundingMode.HALF_UP).intValue();
    }


    //*****************************AC*************************************
    public void syncActivityDatas() {
        aaInsSet.acIns();
    }
    //*****************************BF*************************************

    public void syncRealTimeDatas() {
        aaInsSet.bfIns();
    }

    //*****************************B0*************************************

    public void syncSeepDatas() {
        aaInsSet.b0Ins();
    }

    //*****************************B6**************************************

    public void getUserMessage() {
        aaInsSet.b6Ins();
    }

    @Override
    public void init() {
        aaInsSet.identify();
    }

    @Override
    public void disconnect() {

        // Closes the connection through BaseComm by address, bypassing both instruction sets.
        mComm.disconnect(mAddress);
    }


    //******************下面是升级所要使用的方法***************************/

    @Override
    public void startUpgrade() {
        f0InsSet.startUpdate();
    }

    @Override
    public void stopUpgrade() {
        f0InsSet.stopUpdate();
    }

    @Override
    public void setInformation(List<Byte> listmd5) {
        f0InsSet.setInfo(listmd5);
    }

    @Override
    public void setData(FirmWare firmWare, List<byte[]> arr_byte) {

        f0InsSet.setFirmWare(firmWare, arr_byte);

    }

    @Override
    public void borrowComm() {
        // Hands the shared protocol to f0InsSet for upgrade traffic; until returnComm runs, the
        // protocol's instruction set stays f0InsSet.
        aaInsSet.getBaseCommProtocol().setInsSet(f0InsSet);
    }

    @Override
    public void returnComm() {
        f0InsSet.getBaseCommProtocol().setInsSet(aaInsSet);
    }


}
