/*
 * Caches device identifiers in static fields, so each one is looked up from the system only until
 * an outcome is recorded. Each getter checks its status field, queries the system only while that
 * status is unknown, and then returns the cached value, which may be null.
 */
package com.talravik.android.ad.helper;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.logging.Logger;

public class DeviceDetails {

    public static final Logger log = CustomLogger.getLogger("LSMDEBUG");
    private static final int STATUS_ERROR = -1;
    private static final int STATUS_UNKNOWN = 0;
    private static final int STATUS_OK = 1;

    /**
     * Once the status is OK or ERROR, getDeviceId never queries the system again.
     */
    private static int deviceIdStatus = STATUS_UNKNOWN;
    private static String deviceId = null;

    /**
     * It requires "android.permission.READ_PHONE_STATE" permission
     *
     * @param context
     * @return null if error
     */
    public static String getDeviceId(Context context) {

        if (deviceIdStatus == STATUS_UNKNOWN) {
            deviceId = null;
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A null TelephonyManager throws here; the exception is caught and the status is
                // set to ERROR.
                deviceId = tm.getDeviceId();

                // The status becomes OK even when the device ID is null, so that null is cached.
                deviceIdStatus = STATUS_OK;

            } catch (Exception e) {
                log.warning("Couldn't get the device Id");
                deviceIdStatus = STATUS_ERROR;
            }
        }
        return deviceId;
    }


    private static int androidIdStatus = STATUS_UNKNOWN;
    private static String androidId = null;

    /**
     * @param context
     * @return null if error
     */
    public static String getAndroidId(Context context) {
        if (androidIdStatus == STATUS_UNKNOWN) {
            androidId = null;
            try {
                androidId = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                // A null ANDROID_ID leaves the status unknown, so the next call queries again,
                // unlike the device ID.
                if (androidId != null)
                    androidIdStatus = STATUS_OK;
            } catch (Exception e) {
                log.warning("Couldn't get the ANDROID_ID");
                // After an exception, every later call returns the cached null.
                androidIdStatus = STATUS_ERROR;
            }
        }
        return androidId;
    }
}
