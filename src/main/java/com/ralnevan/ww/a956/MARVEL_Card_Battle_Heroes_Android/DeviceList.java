/*
 * Picks per-device settings from a JSON list in the app's assets. initialize reads devicelist.json
 * and walks the array in order. It takes the first object whose manufacturer, model and
 * release-version conditions all hold for the running device, and turns that object's flags into
 * an Entry. When the file can't be read or nothing matches, a shared default Entry with every flag
 * false is kept. The result lives in static state, so initialize must run before getEntry.
 * Matching keys are optional, and an object with none of them matches every device.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.InputStream;
import java.util.Locale;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceList
{
    /**
     * Entry chosen by the last initialize call; it is null until initialize has run.
     */
    private static Entry sEntry;
    /**
     * Fallback for unlisted devices. It is created once in the static block and reused on every
     * initialize, and nothing in this class sets its listedDevice, so that stays false.
     */
    private static Entry sDefaultEntry;

    private static final String TAG = DeviceList.class.getSimpleName();

    private static final String KEY_MANUFACTURER = "manufacturer";
    private static final String KEY_MODEL = "model";
    private static final String KEY_RELEASEVERSION = "releaseversion";
    private static final String KEY_FLAGS = "flags";

    static {
        sDefaultEntry = new Entry();
    }

    /**
     * Settings for one device; a freshly constructed Entry has every flag false.
     */
    public static class Entry
    {
        /// True if the current device matches a listing from our list.
        public boolean listedDevice;

        /**
         * Set from the listing's flags.hardwareAccelerationEnabled; it is false when the device is
         * unlisted or the flag is absent or zero.
         */
        public boolean hardwareAccelerationEnabled;

        public Entry() {
            listedDevice = false;
        }

        public String toString() {
            return "hardwareAccelerationEnabled: " + hardwareAccelerationEnabled;
        }
    }

    /**
     * Snapshot of the running device's identity from android.os.Build, taken at construction. The
     * fields are public so they can be overwritten after construction.
     */
    private static class DeviceInfo {
        public DeviceInfo() {
            manufacturer = Build.MANUFACTURER;
            model = Build.MODEL;
            releaseversion = Build.VERSION.RELEASE;
        }

        public String toString() {
            return "manufacturer=" + manufacturer +
                ", model=" + model +
                ", releaseversion=" + releaseversion;
        }

        public String manufacturer;
        public String model;
        public String releaseversion;
    }

    /**
     * Resets to the default first, so a failed load or an unmatched device leaves the default
     * rather than an earlier result. The listed flag is set only on the freshly built Entry, never
     * on the shared default.
     */
    static public void initialize(Context context) {
        sEntry = sDefaultEntry;
        DeviceInfo myDevice = new DeviceInfo();

        JSONArray list = loadFromFile(context);
        if (list != null) {
            Entry listEntry = getEntryForDevice(list, myDevice);

            if (listEntry != null) {
                sEntry = listEntry;
                sEntry.listedDevice = true;
            }
        }

        logResult(sEntry, myDevice);
    }

    /**
     * Returns null if initialize has not run yet.
     */
    static public Entry getEntry() {
        return sEntry;
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. Any
     * failure, such as a missing file or malformed JSON, is logged and yields null, which
     * initialize treats as having no list.
     */
    static private JSONArray loadFromFile(Context context) {
        JSONArray obj = null;
        try {
            InputStream stream = context.getAssets().open("devicelist.json");
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            String bufferStr;
            bufferStr = new String(buffer, "UTF-8");
            obj = new JSONArray(bufferStr);
        } catch (Exception e) {
            Log.e(TAG, "Failed to load device list: " + e);
        }
        return obj;
    }

    /// Returns Entry for the current device, or null if no entry found.
    static private Entry getEntryForDevice(JSONArray list, DeviceInfo target) {
        try
        {
            // The first matching object wins, so more specific listings must come before broad
            // ones. For example, an exact manufacturer and model entry placed after a catch-all
            // ">=4.1.1" entry is never reached on a matching device.
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                if (matchesDevice(item, target)) {
                    Log.d(TAG, "Matched entry: " + item);
                    return getEntryFromJSON(item);
                }
            }
            Log.d(TAG, "No matching entry.");
        }
        catch (JSONException e) {
            // One element that isn't an object aborts the whole scan, and the device is then
            // treated as unlisted.
            Log.e(TAG, "Bad device list format: " + e);
        }
        return null;
    }

    /**
     * Each key that is present narrows the match; a missing key is not checked. Manufacturer and
     * model are case-insensitive substring tests, so a listing of "O" matches manufacturer "Foo"
     * and "arph" matches model "BarPhone". A null Build value becomes empty, and only an empty
     * listing value matches it.
     */
    static private boolean matchesDevice(JSONObject object, DeviceInfo target) throws JSONException {
        if (object.has(KEY_MANUFACTURER)) {
            String theManufacturer = normalizeForCompare(object.getString(KEY_MANUFACTURER));
            String myManufacturer = normalizeForCompare(target.manufacturer);
            if (!myManufacturer.contains(theManufacturer)) {
                return false;
            }
        }

        if (object.has(KEY_MODEL)) {
            String theModel = normalizeForCompare(object.getString(KEY_MODEL));
            String myModel = normalizeForCompare(target.model);
            if (!myModel.contains(theModel)) {
                return false;
            }
        }

        // The version check comes last and returns directly, so it decides the result once
        // manufacturer and model have passed. Only the ">=" form is accepted; any other form makes
        // the listing never match.
        if (object.has(KEY_RELEASEVERSION)) {
            String theReleaseVersion = object.getString(KEY_RELEASEVERSION);
            String myReleaseVersion = target.releaseversion;
            if (theReleaseVersion.startsWith(">=")) {
                theReleaseVersion = theReleaseVersion.substring(2);
                // Compared part by part as numbers: "4.1.2" >= "4.1.1" and "10" >= "4.1" hold,
                // "4.1.2" >= "4.2" does not.
                if (compareVersions(myReleaseVersion, theReleaseVersion) >= 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                Log.e(TAG, "Unsupported comparison for releaseversion: " + theReleaseVersion);
                return false;
            }
        }

        return true;
    }

    /** Negative, zero or positive as version a is below, at or above b; a part's leading digits count. */
    static private int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // Missing parts count as zero, so "4" and "4.0" compare equal; a part without leading
        // digits, such as "beta", also counts as zero. Example: "4.1.2" against "4.2" gives 4-4=0,
        // then 1-2=-1, so the result is negative.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = versionPart(x, i) - versionPart(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static private int versionPart(String[] parts, int i) {
        // The regex keeps only the part's leading digits: "3rc1" becomes "3", and "rc1" becomes
        // empty and so counts as 0.
        String digits = i < parts.length ? parts[i].replaceFirst("^(\\d*).*$", "$1") : "";
        return digits.length() == 0 ? 0 : Integer.parseInt(digits);
    }

    static private Entry getEntryFromJSON(JSONObject object) throws JSONException {
        Entry entry = new Entry();

        // optJSONObject and optInt make both flags and the key optional. A missing or non-numeric
        // value reads as 0, and any nonzero number enables the flag.
        JSONObject flags = object.optJSONObject(KEY_FLAGS);
        if (flags != null) {
            entry.hardwareAccelerationEnabled = flags.optInt("hardwareAccelerationEnabled") != 0;
        }

        return entry;
    }

    /**
     * The English locale keeps lowercasing independent of the user's locale; under a Turkish
     * locale, for example, "I" would otherwise become a dotless i and break matches.
     */
    static private String normalizeForCompare(String str) {
        if (str == null) {
            return "";
        } else {
            return str.toLowerCase(Locale.ENGLISH);
        }
    }

    static private void logResult(Entry result, DeviceInfo deviceInfo) {
        Log.i(TAG, "DeviceList: begin ---");
        Log.i(TAG, deviceInfo.toString());
        Log.i(TAG, result.toString());
        Log.i(TAG, "DeviceList: end   ---");
    }

    static private void selfTest() {
        try {
            DeviceInfo dev = new DeviceInfo();
            dev.manufacturer = "Foo";
            dev.model = "BarPhone";
            dev.releaseversion = "4.1.2";

            Entry noDevice = sDefaultEntry;
            Assert.assertTrue(!noDevice.hardwareAccelerationEnabled);

            JSONArray list = new JSONArray(
                "[ { \"manufacturer\": \"O\", \"model\": \"arph\", " +
                "\"flags\": { \"hardwareAccelerationEnabled\": 1 } } ]"
            );
            noDevice = getEntryForDevice(list, dev);
            Assert.assertNotNull(noDevice);
            Assert.assertTrue(noDevice.hardwareAccelerationEnabled);

            list = new JSONArray(
                "[ { \"manufacturer\": \"O\", \"model\": \"arphe\", " +
                "\"flags\": { \"hardwareAccelerationEnabled\": 1 } } ]"
            );
            noDevice = getEntryForDevice(list, dev);
            Assert.assertNull(noDevice);

            list = new JSONArray(
                "[ { \"releaseversion\": \">=4.1.1\", " +
                "\"flags\": { \"hardwareAccelerationEnabled\": 1 } } ]"
            );
            noDevice = getEntryForDevice(list, dev);
            Assert.assertNotNull(noDevice);
            Assert.assertTrue(noDevice.hardwareAccelerationEnabled);

            list = new JSONArray(
                "[ { \"releaseversion\": \">=4.1.3\", " +
                "\"flags\": { \"hardwareAccelerationEnabled\": 1 } } ]"
            );
            noDevice = getEntryForDevice(list, dev);
            Assert.assertNull(noDevice);

            list = new JSONArray(
                "[ { \"releaseversion\": \">=4.2\", " +
                "\"flags\": { \"hardwareAccelerationEnabled\": 1 } } ]"
            );
            noDevice = getEntryForDevice(list, dev);
            Assert.assertNull(noDevice);

            list = new JSONArray(
                "[ { \"manufacturer\": \"Foo\", \"model\": \"BarPhone\", " +
                  "\"flags\": { \"hardwareAccelerationEnabled\": 0 } }, " +
                " { \"releaseversion\": \">=4.1.1\", " +
                  "\"flags\": { \"hardwareAccelerationEnabled\": 1 } } ]"
            );
            noDevice = getEntryForDevice(list, dev);
            Assert.assertNotNull(noDevice);
            Assert.assertTrue(!noDevice.hardwareAccelerationEnabled);

            list = new JSONArray(
                "[ { \"releaseversion\": \">=4.1.1\", " +
                  "\"flags\": { \"hardwareAccelerationEnabled\": 1 } }, " +
                " { \"manufacturer\": \"Foo\", \"model\": \"BarPhone\", " +
                   "\"flags\": { \"hardwareAccelerationEnabled\": 0 } } ]"
            );
            noDevice = getEntryForDevice(list, dev);
            Assert.assertNotNull(noDevice);
            Assert.assertTrue(noDevice.hardwareAccelerationEnabled);
        }
        catch (JSONException e) {
            Assert.fail(e.toString());
        }
    }
}
