/*
 * Sends a one-time install conversion request from a background AsyncTask, keyed by a marker file
 * in the app's private files directory. doInBackground returns at once if the marker exists.
 * Otherwise it validates the referrer passed as the first argument and builds a GET URL from the
 * package name, the referrer if valid, and any device and Android IDs, then sends it. The marker
 * is written only on HTTP 200, so a failed request is retried on the next run and a successful one
 * is never repeated.
 */
package com.talravik.android.ad.conversion;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talravik.android.ad.helper.CustomLogger;
import com.talravik.android.ad.helper.DeviceDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The ConversionTrackerReferrer class fires a tracking pixel once the application is launched for
 * the first time.
 *
 */
public class ConversionTrackerReferrer extends AsyncTask<String, String, String>
{
    private static final Logger log =
            CustomLogger.getLogger("LSMDEBUG");

    private static final String RESULT_OK = "OK";
    private static final String RESULT_ERROR = "ERROR";

    private static final String LSM_CONVERSION_URL = "https://mobile.lfstmedia.com/android/install";
    private static final String INSTALLATION = "LSM_CONVERSION_COOKIE";

    private static final String CONVERSION_PARAM_ANDROID_ID = "android_id";
    private static final String CONVERSION_PARAM_DEVICE_ID = "device_id";
    private static final String CONVERSION_PARAM_REFERRER = "referrer";

    private final Context context;
    /**
     * Sent as the user-agent header only when it is set before execution; null leaves the client's
     * default header.
     */
    protected String mUserAgent = null;

    public ConversionTrackerReferrer(Context context)
    {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... referrerSt)
    {
        log.info("ConversionTracker.doConversion");

        File installation = new File(context.getFilesDir(), INSTALLATION);
        // The presence of the marker file means a conversion already succeeded.
        if (installation.exists())
        {
        	log.info("The conversion tracking cookie file already exist. Exit.");
        	return RESULT_OK;
        }

        String referrerStr = null;
        // Only the first argument is used; any extra arguments are ignored.
        if (referrerSt != null && referrerSt.length > 0)
        {
        	referrerStr = referrerSt[0];
        }

        // An invalid referrer is dropped, and the request is still sent without it.
        if (!validateReferrer(referrerStr))
        {
        	referrerStr = null;
        }

        String url = LSM_CONVERSION_URL;

        try
        {
            // Every value is URL-encoded as UTF-8, and the package parameter always comes first.
            url += "?package=" + URLEncoder.encode(context.getPackageName(), "UTF-8");

            if (referrerStr != null && referrerStr.length() > 0) 
            { 
                url += "&"+CONVERSION_PARAM_REFERRER+"=" + URLEncoder.encode(referrerStr, "UTF-8");
            }
            else
            {
            	log.warning("The referrer string is empty");
            }

            // DeviceDetails caches its results, so later runs reuse the first lookup's outcome.
            String deviceId = DeviceDetails.getDeviceId(context);
            if (deviceId != null)
            {
                url += "&"+CONVERSION_PARAM_DEVICE_ID+"=" + URLEncoder.encode(deviceId, "UTF-8");
            }

            String androidId = DeviceDetails.getAndroidId(context);
            if (androidId != null)
            {
                url += "&"+CONVERSION_PARAM_ANDROID_ID+"=" + URLEncoder.encode(androidId, "UTF-8");
            }

            HttpClient client = new DefaultHttpClient();
            HttpGet httpget = new HttpGet();
            URI uri = new URI(url);
            httpget.setURI(uri);

            Log.v("AndroidRuntime" , " --- user agent is: " + mUserAgent);
            if( mUserAgent != null )
            {
                httpget.setHeader("user-agent", mUserAgent);
            }

            log.info("Request URL: " + url);
            HttpResponse response = client.execute(httpget);
            String str = "Response HTTP Code: " + response.getStatusLine().getStatusCode() + ", Message: " 
                    + response.getStatusLine().getReasonPhrase();
            // only the status is read; this releases the connection and its socket
            client.getConnectionManager().shutdown();

            // A non-200 status is logged as severe, but the code below still returns OK without
            // writing the marker.
            if (response.getStatusLine().getStatusCode() != 200)
            {
            	log.severe(str);
            }
            else
            {
            	log.info(str);
            }

            try
            {
                if (response != null)
                {
	            	if (response.getStatusLine() != null)
	            	{
		            	// Only a 200 creates the marker; for example, a 500 still returns "OK" but
		            	// leaves no file, so the next execution sends the request again.
		            	if (response.getStatusLine().getStatusCode() == 200)
		                {
		            		writeInstallationFile(installation);
		            		log.info("The conversion cookie file has been created");
		                }
	            	}
                }

                return RESULT_OK;
            }
            catch (IOException e)
            {
            	// A failure to write the marker falls through to the final ERROR return.
            	log.log(Level.SEVERE, "Write to file error", e);
            }
        }
        catch (UnsupportedEncodingException e)
        {
        	log.log(Level.SEVERE, "URL is incorrect", e);
        	return RESULT_ERROR;
        }
        catch (URISyntaxException e)
        {
        	log.log(Level.SEVERE, "Wrong URL: " + url, e);
        	return RESULT_ERROR;
        }
        catch (ClientProtocolException e)
        {
        	log.log(Level.SEVERE, "ClientProtocolException", e);
        	return RESULT_ERROR;
        }
        catch (IOException e)
        {
        	log.log(Level.SEVERE, "IOException", e);
        	return RESULT_ERROR;
        }

        // Reached only when writing the marker file throws.
        return RESULT_ERROR;
    }

    /**
     * The method validates a referreer string
     * @param referrer referrer string
     * @return true, if the string is valid
     */
    private boolean validateReferrer(String referrer)
    {
        boolean result = true;
        if (referrer != null)
        {
	    	// Accepts any string that contains, in any letter case, "LSM." then one or more
	    	// letters, digits, '-' or '_' and then ".LSM". For example, "x=lsm.abc_1.lsm" passes,
	    	// while "LSM..LSM" fails because at least one character is required between the dots.
	    	Pattern p = Pattern.compile("LSM\\.([-a-zA-Z0-9_]+)\\.LSM", Pattern.CASE_INSENSITIVE);
	    	Matcher m = p.matcher(referrer);
	
	    	if (!m.find())
	    	{
	    		result = false;
	    	}
        }
        else
        {
        	// A null referrer counts as invalid, so the request goes out without a referrer
        	// parameter.
        	result = false;
        }

        if (!result)
        {
        	log.info("VALIDATOR: The referrer string '" + referrer + "' is invalid");
        }

    	return result;
    }

    /**
     * Writes a random unique ID into the conversion cookie file.
     * @param installation the conversion cookie file
     * @throws IOException
     */
    private static void writeInstallationFile(File installation) throws IOException
    {
    	FileOutputStream out = new FileOutputStream(installation);
    	// The file holds a random UUID, but doInBackground checks only whether the file exists.
    	String id = UUID.randomUUID().toString();
    	out.write(id.getBytes());
    	out.close();
    }

}
