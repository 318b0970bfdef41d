/*
 * Builds a query string describing the device for the game. Its first field is an MD5.crypt hash
 * of the telephony device ID, which falls back to the Wi-Fi MAC address and then to Build.DEVICE
 * when empty or null. Build properties, sensors, user agent, IDs, country and time zone follow.
 * getUniqueId is synchronized because it overwrites the shared static fields on every call, and
 * deviceInfo reads the Context stored there.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralnevan.global.android.Ralnevan;

import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class BahamutUniqueId {
    private static String TAG = "UniqueId";
    private static String deviceID =null;
    private static String deviceName =null;
    private static Context activity;
    public static synchronized String getUniqueId(Context context) {
        activity = context;
        deviceName=Build.DEVICE;
        // On a device whose name contains "BlueStacks", only a blank device_id field is returned
        // and none of the other fields.
        if(deviceName.indexOf("BlueStacks")>-1){
            // BlueStacks回避Device_id
            return "device_id=";
        }
        TelephonyManager teleman = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String strAndroidId = teleman.getDeviceId();
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();
        if (strAndroidId == null || strAndroidId.equals("")) {
            if(macAddress == null || macAddress.equals("")) {
                strAndroidId = Build.DEVICE;
            }else{
                strAndroidId = macAddress;
            }
        }
        // If hashing throws, deviceID keeps its value from an earlier call, or null on the first,
        // and concatenation then writes "device_id=null".
        try {
            deviceID = MD5.crypt(strAndroidId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return deviceInfo(deviceID,activity,macAddress);
    }

    private static String deviceInfo(String deviceId, Context activity, String macAddress){
        StringBuffer deviceInfo = new StringBuffer();
        TimeZone timezone;
        deviceInfo.append("device_id=" + deviceId);
        deviceInfo.append("&device_name=" + Build.DEVICE);
        deviceInfo.append("&sdk_version=" + Ralnevan.getInstance().getSDKVersion());
        deviceInfo.append("&client_type=native-android");
        deviceInfo.append("&platform_os_version="+Build.VERSION.RELEASE);
        // Anything thrown in this block ends the string where it failed. A Context that is not a
        // WebGameFrameworkActivity throws ClassCastException at the cast below, so the result
        // stops after platform_os_version, and the sensor list is never appended.
        try {
            SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> allList = sm.getSensorList(Sensor.TYPE_ALL);
            String strsensor = "";
            // Sensor names are concatenated with no separator, so "A" and "B" become "AB".
            for (Sensor sensor : allList) {
                strsensor += objectToString(sensor.getName());
            }
            WebGameFrameworkActivity sgfactivity = (WebGameFrameworkActivity) activity;
            deviceInfo.append("&app_version=" + sgfactivity.getGameViewController().getWebViewClient().getVersion());
            deviceInfo.append("&sensor=" + objectToString(strsensor));
            deviceInfo.append("&product=" + objectToString(Build.PRODUCT));
            deviceInfo.append("&user=" + objectToString(Build.USER));
            deviceInfo.append("&tags=" + objectToString(Build.TAGS));
            deviceInfo.append("&device=" + objectToString(Build.DEVICE));
            deviceInfo.append("&type=" + objectToString(Build.TYPE));
            deviceInfo.append("&host=" + objectToString(Build.HOST));
            deviceInfo.append("&manufacturer=" + objectToString(Build.MANUFACTURER));
            deviceInfo.append("&id=" + objectToString(Build.ID));
            deviceInfo.append("&fingerprint=" + objectToString(Build.FINGERPRINT));
            deviceInfo.append("&brand=" + objectToString(Build.BRAND));
            deviceInfo.append("&board=" + objectToString(Build.BOARD));
            deviceInfo.append("&version_release=" + objectToString(Build.VERSION.RELEASE));
            deviceInfo.append("&version_incremental=" + objectToString(Build.VERSION.INCREMENTAL));
            // A WebView is made only to read its default user agent, then destroyed.
            WebView wv = new WebView(activity);
            WebSettings settings = wv.getSettings();
            String useragent = settings.getUserAgentString();
            wv.destroy();
            deviceInfo.append("&useragent=" + objectToString(useragent));
            // Failures here skip only the remaining uuid, androidId and serialId fields; country,
            // MAC and time zone are still appended.
            try {
                // A random UUID is generated on every call, so this field differs between calls on
                // the same device.
                String uuid = UUID.randomUUID().toString();
                deviceInfo.append("&uuid=" + objectToString(uuid));
                String androidId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                deviceInfo.append("&androidId=" + objectToString(androidId));
                if (Build.VERSION.SDK_INT > 9) {
                    String serialId = Build.SERIAL ;
                    deviceInfo.append("&serialId=" + objectToString(serialId));
                } else {
                    // On SDK 9 and lower the SDK number itself, such as 9, is sent as serialId.
                    deviceInfo.append("&serialId=" + objectToString(Build.VERSION.SDK_INT));
                }
            } catch (Exception e) {
            }
            deviceInfo.append("&country=" + objectToString(Locale.getDefault().getCountry()));
            deviceInfo.append("&mac_address="+objectToString(macAddress));
            timezone = TimeZone.getDefault();
            deviceInfo.append("&time_zone="+objectToString(timezone.getID()));
        } catch (Exception e) {
        }
        return deviceInfo.toString();
    }



    /**
     * Returns an empty string for null, so missing values appear as "key=" rather than "key=null".
     */
    private static String objectToString(Object obj){
        String ret = "";
        if (obj != null) {
            ret = String.valueOf(obj);
        }
        return ret;
    }
}
