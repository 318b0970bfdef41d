/*
 * Builds a custom "GAuth" Authorization header. initialize creates the single instance from the
 * consumer key and secret, and getInstance returns null until then. Each createAuthorizationHeader
 * call makes a fresh MD5-hex nonce and a timestamp in seconds, builds a base string from the URL
 * path and nonce, and signs it with HMAC-SHA1 keyed by the secret plus "&". It then writes all
 * parameters into a quoted, comma-separated header. The last base string stays in a field readable
 * through getBase_string.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils;

import android.os.Build;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class GAuth {

	private static final String TAG = "GAuth";

	private static GAuth _singleton = null;

	private String gauth_consumer_key = "";
	private String gauth_consumer_secret = "";
	private String gauth_token = "";
	private String gauth_token_secret = "";
	private String gauth_callback = "oob";
	private String gauth_signature_method = "HMAC-SHA1";
	private String gauth_version = "0.1";
	private String gauth_prefix = "GAuth ";

	/**
	 * Set through setSessionId; createBaseString adds it as "sid", but the V2 base string used for
	 * signing leaves it out.
	 */
	private String session_id = "";
	private SecureRandom random = null;

	private String base_string = "";

	public String getBase_string() {
		return base_string;
	}

	public void setBase_string(String base_string) {
		this.base_string = base_string;
	}

	/**
	 * Once an instance exists, later calls are ignored, so the first key and secret stay for the
	 * life of the process.
	 */
	public static void initialize(String gameAuthKey,String gameAuthSecret){
		if( _singleton == null ){
			_singleton = new GAuth(gameAuthKey,gameAuthSecret);
		}
	}

	public static GAuth getInstance(){
		return _singleton;
	}

	public void setSessionId(String sessionId){
		session_id = sessionId;
	}

	public String getSessionId(){
		return session_id;
	}


	public String createAuthorizationHeader(String method, String url, Map<String,String> postParams){
		StringBuilder gauth_header = new StringBuilder();
		gauth_header.append(gauth_prefix);
		String gauth_signature = "";

		String gauth_nonce = nextMD5SessionId();
		String gauth_timestamp = getTimestamp();

		// Clearing first means that if building the base string throws, the signature covers an
		// empty string rather than the previous request's string.
		setBase_string("");
		try {
			setBase_string(createBaseStringV2(url,gauth_nonce));
			Log.v(TAG,getBase_string());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// On SDK_INT 7 or lower, the fixed literal "android2.1" is sent in place of a computed
		// signature.
		if(android.os.Build.VERSION.SDK_INT > 7){
			gauth_signature = createSignature(getBase_string());
		}
		else{
			gauth_signature = "android2.1";
		}

		// The header comes out as GAuth gauth_callback="oob",gauth_consumer_key="...", and so on,
		// with values inserted unescaped and the signature last.
		gauth_header.append("gauth_callback=\""+gauth_callback+"\",");
		gauth_header.append("gauth_consumer_key=\""+gauth_consumer_key+"\",");
		gauth_header.append("gauth_nonce=\""+gauth_nonce+"\",");
		gauth_header.append("gauth_signature_method=\""+gauth_signature_method+"\",");
		gauth_header.append("gauth_timestamp=\""+gauth_timestamp+"\",");
		gauth_header.append("gauth_token=\""+gauth_token+"\",");
		gauth_header.append("gauth_version=\""+gauth_version+"\",");
		gauth_header.append("gauth_signature=\""+gauth_signature+"\"");

		return gauth_header.toString();
	}

	/**
	 * Spaces first become "+" and "~" becomes %7E; both are then rewritten, so "a b~" ends as
	 * "a%20b~". A literal "+" was already %2B, so only spaces are affected.
	 */
	private String GAuthURLEncode(String str) throws UnsupportedEncodingException{
		return URLEncoder.encode(str,"UTF-8").replace("%7E","~").replace("+", "%20");
	}

	/**
	 * Produces METHOD&encodedPath&encodedParams. The path is read only for URLs starting with
	 * "https", and query parameters only for GET. A part that does not split into exactly two
	 * pieces on "=" gets an empty value, so "flag" and "a=b=c" both store "".
	 */
	private String createBaseString(String method,String urlStr,String gauth_nonce) throws UnsupportedEncodingException, MalformedURLException{
		StringBuilder str = new StringBuilder();
		TreeMap<String,String> gauth_variables = new TreeMap<String,String>();


		String path = "";
		if(urlStr.startsWith("https")){

			URL url = new URL(urlStr);
			path = url.getPath();

			if(method.toUpperCase().equals("GET")){
				String query = url.getQuery();
				if(query!=null){
					Log.v(TAG,query);
					String[] queries = query.split("&");
					for(String q: queries){

						String[] qpts = q.split("=");
						if(qpts.length==2){
							String param = URLDecoder.decode(qpts[1],"UTF-8"); //Stringとして受け取る場合、UTF-8をデコードしてからEncoderで戻す
							gauth_variables.put(qpts[0],param);
						}else{
							gauth_variables.put(qpts[0],"");
						}
					}
				}
			}
		}

		str.append(method.toUpperCase()+"&"+GAuthURLEncode(path)+"&");

		// These puts come after the query parameters, so they replace any query parameter of the
		// same name, and the TreeMap then yields keys in sorted order.
		gauth_variables.put("sid",session_id);
		gauth_variables.put("gauth_callback",gauth_callback);
		gauth_variables.put("gauth_consumer_key",gauth_consumer_key);
		gauth_variables.put("gauth_nonce",gauth_nonce);
		gauth_variables.put("gauth_signature_method",gauth_signature_method);
		gauth_variables.put("gauth_token",gauth_token);
		gauth_variables.put("gauth_version",gauth_version);

		StringBuilder gauth_str = new StringBuilder();
		Set<String> set = gauth_variables.keySet();
		for(String key :set){
			if(gauth_str.length()!=0){
				gauth_str.append("&");
			}
			// Pairs are joined raw and the whole string is encoded once, so the inner "=" and "&"
			// become %3D and %26.
			gauth_str.append(key+"="+gauth_variables.get(key));
		}

		str.append(GAuthURLEncode(gauth_str.toString()));
		return str.toString();
	}

	/**
	 * Signs only the path and nonce. For path /api/x and nonce "ab" the result is
	 * "%2Fapi%2Fx&gauth_nonce%3Dab", and a URL not starting with "https" gives
	 * "&gauth_nonce%3Dab".
	 */
	private String createBaseStringV2(String urlStr,String gauth_nonce) throws UnsupportedEncodingException, MalformedURLException{
		StringBuilder str = new StringBuilder();
		TreeMap<String,String> gauth_variables = new TreeMap<String,String>();

		String path = "";
		if(urlStr.startsWith("https")){

			URL url = new URL(urlStr);
			path = url.getPath();

		}

		str.append(GAuthURLEncode(path)+"&");
		gauth_variables.put("gauth_nonce",gauth_nonce);

		StringBuilder gauth_str = new StringBuilder();
		Set<String> set = gauth_variables.keySet();
		for(String key :set){
			if(gauth_str.length()!=0){
				gauth_str.append("&");
			}
			gauth_str.append(key+"="+gauth_variables.get(key));
		}

		str.append(GAuthURLEncode(gauth_str.toString()));

		return str.toString();
	}

	private String createSignature(String base_string){
		// The key is the consumer secret followed by "&". The Base64 output has no line breaks,
		// and each "+" in it is escaped as %2B while "/" and "=" stay as they are.
		return Base64.encodeToString(hmacSHA1(gauth_consumer_secret+"&", base_string), Base64.NO_WRAP ).replace("+", "%2B");
	}

	private GAuth(String gameAuthKey, String gameAuthSecret){
		gauth_consumer_key = gameAuthKey;
		gauth_consumer_secret = gameAuthSecret;
		random = new SecureRandom();
	}

	private String getTimestamp(){
		Date current = new Date();
		// Milliseconds divided by 1000 give whole Unix seconds, truncated toward zero.
		Long timestamp = current.getTime()/1000;
		return timestamp.toString();
	}

	private String nextSessionId() {
		// 130 random bits in base 32 give at most 26 characters.
		return new BigInteger(130, random).toString(32);
    }

	/**
	 * Integer.toHexString drops leading zeros, so byte 0x0A becomes "a" and the nonce is 16 to 32
	 * characters long. If MD5 is unavailable, the nonce is empty.
	 */
	private String nextMD5SessionId(){
        StringBuffer hexString = new StringBuffer();
        byte[] defaultBytes = nextSessionId().getBytes();
        try{
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(defaultBytes);
            byte messageDigest[] = algorithm.digest();

            for (int i = 0; i < messageDigest.length; i++) {
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
        }catch(NoSuchAlgorithmException nsae){
            nsae.printStackTrace();
        }
		return hexString.toString();
    }

	/**
	 * Both strings are turned into bytes with the platform default charset. Any exception makes
	 * the method return null.
	 */
	private byte[] hmacSHA1(String key_string,String data_string){
		try{
			byte[] digest = null;
			Mac mac = Mac.getInstance("HmacSHA1");
			SecretKeySpec secret = new SecretKeySpec(key_string.getBytes(),"HmacSHA1");
			mac.init(secret);
			digest = mac.doFinal(data_string.getBytes());
			return digest;
		}catch(Exception e){}
		return null;
	}
}
