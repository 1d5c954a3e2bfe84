/*
 * Corrects the date part of offline oximeter readings for firmware versions 100 to 104 and turns a
 * raw reading byte array into JSON. For those versions, changeOfflineData takes the later of the
 * stored and downloaded sync times and finds how far the reading's day is from the sync day in the
 * wrong-date table. It adds that offset to the sync day's number in the right-date table and maps
 * the result back to a day. syncPotime saves the current time per mac in the "historyTime"
 * preferences, read through the static mContext that each public entry point sets first.
 */
package com.ellelor.plugin.po;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Po3CheckTimeUtil {
    private static final String TAG = "Po3Offline";
	public static Context mContext ;
	private static SharedPreferences.Editor editor;
	private static SharedPreferences sharedPreferences;
    /**
     * 对需要校准的离线数据进行处理
     * @param mac mac地址
     * @param firmware 蓝牙血氧仪硬件版本
     * @param date 需要校准的时间
     * @return 校准之后的时间
     */
    public static String changeOfflineData(Context con, String mac,
			String firmware, String date) {
	    mContext = con;
	    String str = "";
	    String time="";
		// 硬件校准
		if(firmware.equals("100") || firmware.equals("101") || firmware.equals("102") || firmware.equals("103") || firmware.equals("104")){
			long downloadedSyncTime=downloadSyncTime(con,mac);
			 // The stored value comes from currentTimeMillis, so dividing by 1000 gives seconds,
			 // the unit TS2String expects; an unknown mac yields 0.
			 long savedSyncTime=getHistoryTime(mac)/1000;
			 String syncHisDate="";
			 if(savedSyncTime>downloadedSyncTime){
			 syncHisDate=TS2String(savedSyncTime);
			 }else{
			 syncHisDate=TS2String(downloadedSyncTime);
			 }
			 Log.i(TAG,syncHisDate);
			 Log.i(TAG,syncHisDate.split(" ")[0]);
			 // Example: if the reading's day has wrong number 15 and the sync day has 10, value is
			 // 5; a sync day with right number 200 then gives 205, which is looked up back to a
			 // day.
			 int value=getWrongNumberByDate(date.split(" ")[0])-getWrongNumberByDate(syncHisDate.split(" ")[0]);

			 	Log.i(TAG,value+"");
			 	int val=getRightNumberByDate(syncHisDate.split(" ")[0])+value;

				Log.i(TAG,val+"");
				String rightDate=getRightDateByNumber(val+"");
    			Log.i(TAG,rightDate);
    			str= rightDate;
				// date is expected as "day time" with a space; only the day part is remapped and
				// the time is kept as given.
				time = date.split(" ")[1];
			
		} else {
			str = date.split(" ")[0];
			time = date.split(" ")[1];
		}
	    return str+" "+ time;
		
	}
    /**
     * 将物品设备历史数据同步时间TS存到sharepreference里
     * @param TS
     */
    private static void setHistoryTime(String mac, long TS) {
	    sharedPreferences = mContext.getSharedPreferences("historyTime",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
	    editor.putLong(mac, TS);
	    editor.commit();
	}
    private static long getHistoryTime(String mac) {
		sharedPreferences = mContext.getSharedPreferences("historyTime",
				Context.MODE_PRIVATE);
		return sharedPreferences.getLong(mac, 0);
	}

	public static void syncPotime(Context con,String mac) {
	    mContext = con;
	    setHistoryTime(mac, System.currentTimeMillis());
	    uploadSyncTime(con,mac);
    }

    @SuppressLint("SimpleDateFormat")
    private static String TS2String(long TS) {
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        // TS is in seconds and is formatted in the device's default time zone.
	        return sdf.format(new Date(TS * 1000));
    }
    /**
     * 将离线数据转为JSON格式android
     * @param data
     * @return
     */
    public static String changeData2JSON(byte[] data) {
    	if(data.length == 0){
    		return "";
    	}
	    JSONObject object = new JSONObject();
	    JSONArray array = new JSONArray();
	    JSONObject readingObject = new JSONObject();
	    try {
		    readingObject.put("bloodOxygen", (data[0]&0xff) + "");
		    readingObject.put("pulseRate", (data[1]&0xff) + "");
		    readingObject.put("pulseStrength", (data[2]&0xff) + "");
		    // PI divides two little-endian 16-bit values, bytes 3–4 over bytes 5–6; for example
		    // 0x10,0x00 over 0x00,0x01 gives 16/256 = 0.0625.
		    readingObject.put("PI", ((data[3]&0xff ) + (data[4]&0xff) * 256.0f) / ((data[5]&0xff) + (data[6]&0xff) * 256.0f));
		    JSONArray waveArray = new JSONArray();
		    // Three pulse-wave samples, each a little-endian 16-bit value from bytes 7 to 12, so
		    // data needs at least 13 bytes.
		    for(int i=0;i<3;i++){
		    	waveArray.put(((data[2*i + 7]&0xff ) + (data[2*i + 1 + 7]&0xff) * 256) + "");
		    }
		    readingObject.put("pulseWave", waveArray);
		    array.put(readingObject);
		    object.putOpt("Data", array);
		} catch (JSONException e) {
				
			e.printStackTrace();
		}
	    return object.toString();
	}

    public static boolean uploadSyncTime(Context con, String mac){
    	return false;
    }
    
    public static long downloadSyncTime(Context con, String mac){
    	return 0;
    }


public static int getWrongNumberByDate(String date){
		int year=Integer.parseInt(date.split("-")[0]);
		int month=Integer.parseInt(date.split("-")[1]);
		int day=Integer.parseInt(date.split("-")[2]);
		// The key is built with December as month 00 of the next year and with month and day
		// padded to two digits, so year Y, month 12, day 5 becomes "(Y+1)-00-05".
		if(month==12){
			year=year+1;
			month=0;
		}
			String strYear=year+"";
			String strMonth=month+"";
			String strDay=day+"";
			if(month<10){
				strMonth="0"+month;
			}
			if(day<10){
				strDay="0"+day;
			}
		String syncDate=strYear+"-"+strMonth+"-"+strDay;
			Log.i("",syncDate);
		// Linear scan for an exact key match; the value is parsed as the day's number, and -1
		// means the day is not in the table.
		for(Map.Entry<String, String> entry : Po3WrongDateMap.getWrongMap().entrySet()){
			//判断输入的日期和已有的日期是否相等
			if(entry.getKey().equals(syncDate)){
			  return Integer.parseInt(entry.getValue());
			  }
			}
		return -1;
	}

	public static int getRightNumberByDate(String date){
		// Reverse lookup: finds the number key whose day value equals date, or -1 when none does.
		for(Map.Entry<String, String> entry : Po3RightDateMap.getRightMap().entrySet()){
			//判断输入的日期和已有的日期是否相等
			if(entry.getValue().equals(date)){
			  return Integer.parseInt(entry.getKey());
			  }
			}
		return -1;
	}

	public static String getRightDateByNumber(String number){
		for(Map.Entry<String, String> entry : Po3RightDateMap.getRightMap().entrySet()){
			//判断输入的编号和已有的编号是否相等
			if(entry.getKey().equals(number)){
			  return entry.getValue();
			  }
			}
		// An unknown number yields an empty string.
		return "";
	}
}
