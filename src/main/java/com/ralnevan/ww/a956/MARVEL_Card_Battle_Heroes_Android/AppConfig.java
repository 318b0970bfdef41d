package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralnevan.global.android.ServerMode;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.HttpsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class AppConfig {
	public enum ConfigKey {
		APPID,
		
		CONSUMER_KEY,
		CONSUMER_SECRET,
		
		SERVER_TYPE,
		CUSTOM_SERVER_TYPE,
		
		REGION ,
		
		GAME_SERVER,
		GACHA_URL,
		LOGOUT_API_PATH,
		AUTHORIZE_API_PATH,
		SESSION_API_PATH,
		TOP_PAGE_PATH,
		CREATE_TRANSACTION_API_PATH,
		CLOSE_TRANSACTION_API_PATH,
		HTML_ERROR_PATH,
		HTML_TUTORIAL_ERROR_PATH,
		API_ENDPOINT,
		CLIENT_CONTENT_DIRECTORY_PATH,
		
		SERVER_STATIC_CONTENT_URL
	}
	
	/**
	 * Which of these two keys goes into X-DENA-AUTH is chosen in makeSecurityHeaderForWebview by
	 * whether the server type is PRODUCTION.
	 */
	public static final String X_DENA_PRIVATE_KEY_SAND = "YOUR_SANDBOX_PRIVATE_KEY";
	public static final String X_DENA_PRIVATE_KEY = "YOUR_PRODUCTION_PRIVATE_KEY";
	
	// X-DENA-AUTH header
	public static final String X_DENA_AUTH = "X-DENA-AUTH";
    public static final String X_DENA_URI = "token";
    public static final String X_DENA_TIME_STAMP = "time";
    public static final String X_DENA_VERSION = "X-DENA-VERSION";
	
	private static final String URI_MONITOR_KEY = "URI";
	/**
	 * Index into serverURLs used by every URL getter; init sets it from the connectServerType
	 * resource, or to the last slot when a custom server is appended.
	 */
	public static int nServer;
	/**
	 * Filled only by init; every getter that reads it throws NullPointerException if init has not
	 * run.
	 */
	private static Map<ConfigKey, String> sConfigMap;
	/**
	 * Kept from init so that makeSecurityHeaderForWebview can read the package version later.
	 */
	private static Activity activity;
	private static String TAG = "ApaConfig";
	/**
	 * Read only inside init, so setCustomServerUrl must be called before init for the address to
	 * be appended.
	 */
	private static String CUSTOM_SERVER_ADDED = null;

	private static String[] serverURLs;
	private static String[] customButtonURLs;
	private static String[] menuButtonURLs;
	
	private static boolean footerVisible = false;
	
	private static Map<String,Boolean> verifierMap;
	/**
	 * Regexes returned by the verifier endpoint; init leaves it empty, which makes checkUri accept
	 * every URI.
	 */
	private static ArrayList<String> checkList;
	
	private AppConfig(){}
	
	private static String APPKEY_PLACE_HOLDER = "Place Your";
	/**
	 * Check whether the AppConfig is configured with correct App_KEY.
	 * 
	 * @return a boolean value to represent the configured status; true means is configured; otherwise, it
	 * hasn't been configured yet. 
	 */
	public static boolean hasAppConfigured(Activity activity) {
		String appId = activity.getResources().getString(R.string.appId);
		// True whenever the resource string lacks the "Place Your" marker, including an empty
		// string.
		return appId.indexOf(APPKEY_PLACE_HOLDER) == -1 ? true : false;
	}
	
	/**
	 * Init app infos for Apa, the api include game top page, consumer key, consumer secret, APP_ID, etc. 
	 * @param pActivity current activity
	 */
	public static void init(Activity pActivity) {
		activity = pActivity;
		try {
			// A non-numeric resource makes parseInt throw NumberFormatException, which the
			// NotFoundException catch below does not handle.
			nServer = Integer.parseInt(activity.getResources().getString(R.string.connectServerType));

			sConfigMap = new HashMap<ConfigKey, String>();

			sConfigMap.put(ConfigKey.APPID, activity.getResources().getString(R.string.appId));
			
			sConfigMap.put(ConfigKey.SERVER_TYPE, activity.getResources().getString(R.string.serverType));
		
			sConfigMap.put(ConfigKey.REGION, activity.getResources().getString(R.string.region));
			
			sConfigMap.put(ConfigKey.CONSUMER_KEY, activity.getResources().getString(R.string.consumerKey));
			sConfigMap.put(ConfigKey.CONSUMER_SECRET,activity.getResources().getString(R.string.consumerSecret));
			        	
        	sConfigMap.put(ConfigKey.GAME_SERVER, activity.getResources().getString(R.string.gameServer));
		
			sConfigMap.put(ConfigKey.AUTHORIZE_API_PATH, activity.getResources().getString(R.string.authorizeAPIPath));
			sConfigMap.put(ConfigKey.SESSION_API_PATH, activity.getResources().getString(R.string.sessionAPIPath));
			sConfigMap.put(ConfigKey.TOP_PAGE_PATH, activity.getResources().getString(R.string.topPagePath));
			
			sConfigMap.put(ConfigKey.CREATE_TRANSACTION_API_PATH, activity.getResources().getString(R.string.createTransactionAPIAPath));
			sConfigMap.put(ConfigKey.CLOSE_TRANSACTION_API_PATH, activity.getResources().getString(R.string.closeTransactionAPIPath));

			sConfigMap.put(ConfigKey.GACHA_URL, activity.getResources().getString(R.string.gachaUrl));
			
			sConfigMap.put(ConfigKey.HTML_ERROR_PATH, activity.getResources().getString(R.string.htmlErrorPath));
			sConfigMap.put(ConfigKey.HTML_TUTORIAL_ERROR_PATH, activity.getResources().getString(R.string.htmlErrorTutrialPath));
			
			sConfigMap.put(ConfigKey.LOGOUT_API_PATH, activity.getResources().getString(R.string.logoutAPIPath));
			
			sConfigMap.put(ConfigKey.API_ENDPOINT, activity.getResources().getString(R.string.apiEndpoint));
			
			sConfigMap.put(ConfigKey.CLIENT_CONTENT_DIRECTORY_PATH, activity.getResources().getString(R.string.clientContentDirectoryPath));
			
			sConfigMap.put(ConfigKey.SERVER_STATIC_CONTENT_URL, activity.getResources().getString(R.string.serverStaticContentUrl));
			
			footerVisible		= activity.getResources().getBoolean(R.bool.footerVisible);

			//Custom Button config
			customButtonURLs	= activity.getResources().getStringArray(R.array.customButtonURLs);

			//Menu Button config
			menuButtonURLs		= activity.getResources().getStringArray(R.array.menuButtonURLs);
			
			// each init builds the list anew, so production keeps its game server
			serverURLs = null;
			// Because serverURLs was just set to null, production always takes the first branch
			// and gets a one-entry list holding GAME_SERVER, so nServer must then be 0. A null
			// server type from getServerType counts as non-production and reads the resource
			// array.
			if(getServerType()== ServerMode.PRODUCTION){
				if(serverURLs==null||serverURLs.length==0){
					serverURLs = new String[1];
					serverURLs[0]=sConfigMap.get(ConfigKey.GAME_SERVER);
					
					Log.e("Game Server", getGameServer());
				}else{
					serverURLs = activity.getResources().getStringArray(R.array.connectServerUrls);
				}
			}else{
				serverURLs		= activity.getResources().getStringArray(R.array.connectServerUrls);
			}
			
			//add custom server into urls
			if(CUSTOM_SERVER_ADDED!=null){
				putCustomServerUrl();
				nServer=serverURLs.length -1;
			}
			
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			// The activity is finished when a resource is missing, but the verifier state below is
			// still created, so checkUri and isSent do not fail on null.
			activity.finish();
		}

		Iterator<ConfigKey> keys = sConfigMap.keySet().iterator();
		while (keys.hasNext()) {
			ConfigKey key = keys.next();
		}
		
		//init verifierMap
		verifierMap=new HashMap<String,Boolean>();
		checkList=new ArrayList<String>();
	}

	/**
	 * Set a custom server url to be added to the server list on init.
	 * @param customServerUrl custom server url
	 */
	public static void setCustomServerUrl(String customServerUrl) { 
		CUSTOM_SERVER_ADDED = customServerUrl;
	}
	
	/**
	 * Add custom server into server array
	 */
	public static void putCustomServerUrl(){
		// Copies into an array one slot longer and puts the custom address last. Each call appends
		// again, but init rebuilds serverURLs first, so one init adds it only once.
		String[] temp = new String[serverURLs.length+1]; 
		for(int i=0;i<serverURLs.length;i++){
			temp[i]=serverURLs[i];
		}
		temp[serverURLs.length]=CUSTOM_SERVER_ADDED;
		serverURLs=temp;
	}
	
	/**
	 * Get the flag indicating whether a GMTP Footer is to be appended at the bottom of the content.
	 */
	public static boolean isFooterVisible() {
		return footerVisible;
	}
	
	/**
	 * get string value of app
	 * 
	 * @param pkey the AppConfig.ConfigKey
	 * 
	 * @return String value
	 */
	public static String getStringValue(ConfigKey pkey) {
		return sConfigMap.get(pkey);
	}
	
	/**
	 * get APPID
	 * 
	 * @return String value of APPID
	 */
	public static String getAppID() {
		return sConfigMap.get(ConfigKey.APPID);
	}
	
	/**
	 * get SERVER TYPE
	 * 
	 * @return SERVER TYPE value sandbox, production or staging; null if unknown
	 */
	public static ServerMode getServerType() {
		// Matching is exact and case-sensitive. Any other value, such as "Production", returns
		// null, which callers comparing to PRODUCTION treat as a sandbox.
		ServerMode mode = null;
		String serverTypeStr = sConfigMap.get(ConfigKey.SERVER_TYPE);
		if (serverTypeStr.equals("sandbox")) {
			mode = ServerMode.SANDBOX;
		} else if (serverTypeStr.equals("production")) {
			mode = ServerMode.PRODUCTION;
		} else if (serverTypeStr.equals("staging")) {
			mode = ServerMode.SANDBOX_STAGING;
		}
		return mode;
	}
	
	/**
	 * get CONSUMER KEY
	 * 
	 * @return String value of CONSUMER KEY
	 */
	public static String getConsumerKey() {
		return sConfigMap.get(ConfigKey.CONSUMER_KEY);
	}
	
	/**
	 * get CONSUMER SECRET
	 * 
	 * @return String value of CONSUMER SECRET
	 */
	public static String getConsumerSecret() {
		return sConfigMap.get(ConfigKey.CONSUMER_SECRET);
	}
	
	/**
	 * get Game Server without https://
	 */
	public static String getGameServer() {
		// Throws ArrayIndexOutOfBoundsException when nServer is outside the list. The value has no
		// scheme, and callers append paths directly, so an entry is expected to end with the
		// separator those paths need.
		return serverURLs[nServer];
	}
	
	/**
	 * Get game server domain direct from Game Server url.
	 * 
	 * @return String value
	 */
	public static String getGameServerDomain() {
		// Example: a server entry "host:8443/app/" is cut at the first "/" to "host:8443", then at
		// ":" to "host". An entry with no port or path is returned whole.
		return getSubstring(getGameServerDomainPort(), ":");
	}
	
	/**
	 * Get game server domain and port direct from Game Server url.
	 * 
	 * @return String value
	 */
	private static String getGameServerDomainPort() {
		return getSubstring(getGameServer(), "/");
	}
	
	
	/**
	 * @return the part of srcStr before the first separator, or srcStr if there is none
	 */
	private static String getSubstring(String srcStr, String separator) {
		int i = srcStr.indexOf(separator);
		return ((i != -1) ? srcStr.substring(0, i) : srcStr);
	}
	
	/**
	 * Get game server top url
	 * 
	 * @return String value
	 */
	public static String getGameTopURL() {
		String topPage = "https://" + getGameServer() + sConfigMap.get(ConfigKey.TOP_PAGE_PATH);
		return topPage;
	}
	
	/**
	 * Get game server gacha url
	 * 
	 * @return String value
	 */
	public static String getGameGacha() {
		String gacha = "https://" + getGameServer() + sConfigMap.get(ConfigKey.GACHA_URL);
		return gacha;
	}
	
	public static String getRequestTokenURL() {
		String requestTokenURL = "https://" + getGameServer() + sConfigMap.get(ConfigKey.AUTHORIZE_API_PATH);
		return requestTokenURL;
	}
	
	public static String getCreateSessionURL() {
		String createSessionURL = "https://" + getGameServer() + sConfigMap.get(ConfigKey.SESSION_API_PATH);
		return createSessionURL;
	}
	
	public static String getCreateTransactionURL() {
		String createTransactionURL = "https://" + getGameServer() + sConfigMap.get(ConfigKey.CREATE_TRANSACTION_API_PATH);
		return createTransactionURL;
	}
	
	public static String getCloseTransactionURL() {
		String closeTransactionURL = "https://" + getGameServer() + sConfigMap.get(ConfigKey.CLOSE_TRANSACTION_API_PATH);
		return closeTransactionURL;
	}
	
	/**
	 * @return game server url with https://
	 */
	public static String getGameServerURL() throws IndexOutOfBoundsException {
		String gameServer = "https://" + getGameServer();
		return gameServer;
	}

	/**
	 * @return custom server url with https://
	 */
	public static String getCustomButtonURL(int buttonId) throws IndexOutOfBoundsException {
		// buttonId indexes the customButtonURLs resource array directly, so an id outside it
		// throws ArrayIndexOutOfBoundsException.
		String customButtonURL	= "https://" + getGameServer() + customButtonURLs[buttonId];
		return customButtonURL;
	}
	
	/**
	 * @return game server logout url with https://
	 */
	public static String getLogoutURL() {
		String gameServer = "https://" + getGameServer() + sConfigMap.get(ConfigKey.LOGOUT_API_PATH);
		return gameServer;
	}

	/**
	 * @return menu server url of the button by index
	 */
	public static String getMenuButtonURL(int buttonIndex) throws IndexOutOfBoundsException {
		String buttonURL = "https://" + getGameServer() + menuButtonURLs[buttonIndex];
		return buttonURL;
	}
	
	/**
	 * @return html error path 
	 */
	public static String getHtmlErrorPath(){
		return "file:///"+ sConfigMap.get(ConfigKey.HTML_ERROR_PATH);
	}
	
	/**
	 * @return html error tutorial path 
	 */
	public static String getHtmlErrorTutrialPath(){
		return "file:///"+ sConfigMap.get(ConfigKey.HTML_TUTORIAL_ERROR_PATH);
	}
	
	/**
	 * @return api endpoint
	 */
	public static String getApiEndpoint() {
		String endpoint = "https://" + getGameServer() + sConfigMap.get(ConfigKey.API_ENDPOINT);
		return endpoint;
	}
	
	/**
	 * @return client content directory path
	 */
	public static String getClientContentDirectoryPath() {
		String path = sConfigMap.get(ConfigKey.CLIENT_CONTENT_DIRECTORY_PATH);
		return path;
	}
	
	/**
	 * @return server static content url
	 */
	public static String getServerStaticContentUrl() {
		String url = sConfigMap.get(ConfigKey.SERVER_STATIC_CONTENT_URL);
		return url;
	}
	
	/**
	 * get server urls
	 */
	public static String[] getServerUrls() {
		return serverURLs; 
	}

	/**
	 * Load AppVersion from android manifest
	 */
	private static String loadAppVersion(Activity activity) {
		// Returns an empty string when the package cannot be found, so the version header is then
		// sent empty.
		String ret = "";
		try {
			String pName = activity.getPackageName();
			
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(pName, PackageManager.GET_META_DATA);

			String version = packageInfo.versionName;
			ret = version;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Make security header with value
	 * token, time, X-DENA-VERSION, X-DENA-AUTH
	 */
	public static Map<String, String> makeSecurityHeaderForWebview(String uri) {
		Map<String, String> extraHeaders = new HashMap<String, String>();
		try {
			String myUri = uri;
			String key = "https://" + getGameServer();
			if (myUri != null && myUri.contains(key)) {
				myUri = myUri.replaceFirst(key, "");
			}
			// MD5 uri
			myUri = MD5.crypt(myUri);
			// put MD5 string into header "token"
			extraHeaders.put(AppConfig.X_DENA_URI, myUri);
			// put timestamp into header "time"
			String currentTime = System.currentTimeMillis() + "";
			// Milliseconds since the epoch as a decimal string. The same string is reused in the
			// auth input, so the "time" header and X-DENA-AUTH stay consistent.
			extraHeaders.put(AppConfig.X_DENA_TIME_STAMP, currentTime);
			
			// add version
			String version = loadAppVersion(activity);
            extraHeaders.put(X_DENA_VERSION, version);
			
			// make X_DENA_AUTH
			String authGenString = currentTime
					+ (AppConfig.getServerType() ==ServerMode.PRODUCTION ? AppConfig.X_DENA_PRIVATE_KEY : AppConfig.X_DENA_PRIVATE_KEY_SAND) + myUri;
			String xDenaAuth = MD5.crypt(authGenString);
			// put security auth into header X-DENA-AUTH
			extraHeaders.put(X_DENA_AUTH, xDenaAuth);
		} catch (Exception ex) {
		}
		return extraHeaders;
	}
	
	public static String getVerifierURL(){
		// "top/client_check" is appended with no leading "/", so the server entry must end with
		// one for a well-formed path.
		String verifierURL = "https://" + getGameServer() + "top/client_check";
		return verifierURL;
	}
	
	/**
	 * updates the checklist against which URIs are checked before sending a VERIFIER
	 * @param tValue The JSON array of regular expressions that represent URLs to check for URI verification
	 */
	private static void updateChecklist(String tValue){
		try{
			// The list is replaced only when the reply parses as a non-empty JSON array.
			// Unparsable content or "[]" keeps the previous checklist, and non-string elements
			// become their string form through optString.
			JSONArray jar=new JSONArray(tValue);
			String regex;
			if(jar.length()>0){
				checkList=new ArrayList<String>();
				for(int i=0;i<jar.length();i++){
					regex=jar.optString(i);
					checkList.add(regex);
				}
			}
		}catch(Exception e){
			
		}
	}
	 
	 /**
	 * Reports whether a particular URI matches a URI in the checklist; true if the checklist is empty
	 */
	public static boolean checkUri(String myUri){
		// An empty checklist accepts everything, so URIs pass until a verifier reply has supplied
		// regexes.
		if(checkList.size()>0){
			 String key = "https://" + getGameServer();
			 
			if (myUri == null) {
				return false;
			}
			if (myUri.contains(key)) {
					myUri = myUri.replaceFirst(key, "");
					
				}
			String[] temp=myUri.split("\\?");
			if(temp.length>0)
				myUri=temp[0];
			
			
			// Strips leading and trailing slashes one at a time while more than one character
			// remains. "card/list/" becomes "card/list", while a lone "/" stays "/".
			while(myUri.length()>1){
				if(myUri.startsWith("/"))
					myUri=myUri.substring(1);
				else if(myUri.endsWith("/")){
					myUri=myUri.substring(0,myUri.length()-1);
				}else{
					break;
				}
			}
				
			//compare to REGEX
			for ( String rgx :checkList ) {
				// Patterns are compiled on every call. matches() requires the whole normalized
				// path to match, not just a substring, and an invalid regex throws
				// PatternSyntaxException here.
				Pattern p = Pattern.compile(rgx);
				Matcher m = p.matcher(myUri);
				if(m.matches()){
					return true;
				}
			}
			return false;
		}else{
			return true;
		}
		
	}
	
	/**
	 * Asynchronous: the method returns before the reply, so checkUri keeps using the old checklist
	 * until onSuccess runs. A failed request leaves the checklist unchanged.
	 */
	public static void sendVerifier(String gameServerUrl){
		AsyncHttpClient client = HttpsUtils.createAsyncHttpClient();
		// The headers are computed from the same URL that is posted as the URI parameter, so the
		// server can check the token against it.
		for (Map.Entry<String, String> header : makeSecurityHeaderForWebview(gameServerUrl).entrySet()) {
			client.addHeader(header.getKey(), header.getValue());
		}
		RequestParams params = new RequestParams();
		params.put(URI_MONITOR_KEY, gameServerUrl);
		client.post(getVerifierURL(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				updateChecklist(content);
			}
		});
	}
	
	public static void setSendFlag(String key,boolean vl){
		verifierMap.put(key, vl);
	}
	
	public static boolean isSent(String key){
		// Unknown keys report false. containsKey is tested first so that get is only unboxed for a
		// key that has been stored.
		return verifierMap.containsKey(key)&&verifierMap.get(key);
	}

}
