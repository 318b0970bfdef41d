/*
 * Manages the game's background music files in the app-private "woh" directory. It downloads two
 * tab/comma-separated lists from the game server: flist.csv, whose first line is a URL prefix and
 * whose other lines describe one music file each, and get_bgm_list.csv, which maps keys to file
 * names. The check methods re-download flist.csv and compare each listed file's local length and
 * byte checksum against the columns of that list. bgmTobePlayWhat picks a file name by matching
 * keys against a URL stored in shared preferences, and playBGMWithAction starts the BGMPlayer
 * service. The class also has stream, network and storage helpers.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;

import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.HttpsUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BGMAcy {
	final String URL_BGM_LIST = "/bgm/get_bgm_list.csv";
	final String URL_BGM_ACY_LIST = "/bgm/flist.csv";
	final String BGM_LIST_NAME = "get_bgm_list.csv";
	final String BGM_ACY_LIST_NAME = "flist.csv";
	final String CURRENT_BGM_NAME_PREF = "CURRENT_BGM_NAME_PREF";
	final String CURRENT_BGM_NAME_KEY = "CURRENT_BGM_NAME_KEY";
	final String CURRENT_URL_PREF = "CURRENT_URL_PREF";
	final String CURRENT_URL_KEY = "CURRENT_URL_KEY";
	final String BGM_APP_DIR="woh";
	public final String BGM_EXTENSION=".dat";
	
	SharedPreferences bgmSoundPref; 
    SharedPreferences.Editor bgmEditor; 

	private Context ctx;
	/**
	 * On API levels above 9, this changes the thread policy for the calling thread, so disk reads,
	 * disk writes and network use on that thread are logged. It also changes the process-wide VM
	 * policy, so a leaked SQLite object is logged and then kills the process.
	 */
	@SuppressLint("NewApi")
	public BGMAcy(Context ctx){
		this.ctx=ctx;
		if (android.os.Build.VERSION.SDK_INT > 9) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		      StrictMode.setThreadPolicy(policy);

		      StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
		      .detectLeakedSqlLiteObjects()
		      .penaltyLog()
		      .penaltyDeath()
		      .build());
		}
		
		
	}
	/**
	 * Copies the server's get_bgm_list.csv into the private directory in 1 KB chunks, replacing
	 * any earlier copy. It blocks on the network, and any connection or I/O error propagates to
	 * the caller. The finally blocks close the output and then the input.
	 */
	public void bgmListDownload() throws Exception  {  
		
	    URL url = new URL(AppConfig.getGameServerURL() + URL_BGM_LIST );

	    URLConnection connection = HttpsUtils.createURLConnection( url );

	    InputStream input = new BufferedInputStream( connection.getInputStream() );
	    try {

	      File mydir = ctx.getDir(BGM_APP_DIR, 0); //Creating an internal
	      File fileWithinMyDir = new File(mydir, BGM_LIST_NAME); //Getting a file within the dir.

	      FileOutputStream output = new FileOutputStream(fileWithinMyDir );
	      try {

	        byte[] data = new byte[1024];
	        int count;
	        while (( count = input.read( data )) != -1 ) {

	          output.write( data, 0, count );

	        }
	        output.flush();
	      } finally {
	        output.close();
	      }
	    } finally {
	      input.close();
	    }
	  }
	/**
	 * Does no check and returns true in every case.
	 */
	public boolean isBgmListReady(){
		boolean isBgmListReadyCorrect = true;
		
		return isBgmListReadyCorrect;
	} 
	
	
	
	/**
	 * Same copy loop as bgmListDownload, but for flist.csv. Every caller of getBgmDownloadUrls or
	 * getBgmFileInfo triggers this download again.
	 */
	public void bgmAcyListDownload() throws Exception  {  
		
	    URL url = new URL(AppConfig.getGameServerURL() + URL_BGM_ACY_LIST );

	    URLConnection connection = HttpsUtils.createURLConnection( url );

	    InputStream input = new BufferedInputStream( connection.getInputStream() );
	    try {

	      File mydir = ctx.getDir(BGM_APP_DIR, 0); //Creating an internal
	      File fileWithinMyDir = new File(mydir, BGM_ACY_LIST_NAME); //Getting a file within the dir.

	      FileOutputStream output = new FileOutputStream(fileWithinMyDir );
	      try {

	        byte[] data = new byte[1024];
	        int count;
	        while (( count = input.read( data )) != -1 ) {

	          output.write( data, 0, count );

	        }
	        output.flush();
	      } finally {
	        output.close();
	      }
	    } finally {
	      input.close();
	    }
	  }
	public boolean isBgmAcyListReady(){
		boolean isBgmAcyListReadyCorrect = true;
		
		return isBgmAcyListReadyCorrect;
	} 
	
	/**
	 * Builds one full URL per file line of flist.csv: the first line is taken whole as the prefix.
	 * For each later line, the text before the first tab and then before the first comma is
	 * appended to it, followed by ".dat". For example, with the prefix "dl/", the line
	 * "a1,x,120,55" yields "dl/a1.dat". An empty list file gives an empty array.
	 */
	public String[] getBgmDownloadUrls() throws Exception{
		List<String> list = new ArrayList<String>();
		File mydir = ctx.getDir(BGM_APP_DIR, 0); //Creating an internal

		File bgmList = new File(mydir, BGM_ACY_LIST_NAME);//Getting a file within the dir.
		Map<String, String> sysBgmDownLoadMap = new HashMap<String, String>();
		String domainUrl="";
		bgmAcyListDownload();
		
		FileInputStream fis_checkList=new FileInputStream(bgmList);
		BufferedReader in = new BufferedReader(
         new InputStreamReader(fis_checkList));
		String line;
		line=in.readLine();
		boolean is_last_line;
		if(line == null)
			is_last_line=true;
		else
			is_last_line=false;
			
		boolean is_first_line=true;
		// The loop reads one line ahead, so `line` is the current line and `next` decides whether
		// another pass follows; each line, including the last, is processed exactly once.
		while(is_last_line==false){
			String next=in.readLine();
			if(next == null)
				is_last_line=true;
			else
				is_last_line=false;
			
			if(is_first_line){
				System.out.println("first line: "+line);
				domainUrl=line.toString();
			}
			else{
			String parts[]=line.split("\t");
			String partsB[]=parts[0].split(",");
			list.add(domainUrl+partsB[0]+BGM_EXTENSION);
			}
			
			is_first_line=false;
			line=next;
		}
		in.close();
		
		String[] strUrls = list.toArray(new String[0]);
	    return strUrls;
	}
	
	
	/**
	 * Returns column `index` (comma-separated, before any tab) from every line of flist.csv after
	 * the first. Each call downloads the list first. Callers use 0 for the file name, 2 for the
	 * expected size and 3 for the expected checksum. A line with fewer than index+1 fields throws
	 * ArrayIndexOutOfBoundsException, and the reader is still closed by the finally block.
	 */
	public String[] getBgmFileInfo(int index) throws Exception{
		bgmAcyListDownload();
		List<String> list = new ArrayList<String>();
		File mydir = ctx.getDir(BGM_APP_DIR, 0); //Creating an internal

		File bgmList = new File(mydir, BGM_ACY_LIST_NAME);//Getting a file within the dir.
		Map<String, String> sysBgmDownLoadMap = new HashMap<String, String>();
		
		FileInputStream fis_checkList=new FileInputStream(bgmList);
		BufferedReader in = new BufferedReader(
         new InputStreamReader(fis_checkList));
		String line;
		line=in.readLine();
		boolean is_last_line;
		if(line == null)
			is_last_line=true;
		else
			is_last_line=false;
			
		boolean is_first_line=true;
		try {
			while(is_last_line==false){
				String next=in.readLine();
				if(next == null)
					is_last_line=true;
				else
					is_last_line=false;
				
				if(is_first_line){
					System.out.println("first line: "+line);
				}
				else{
				String parts[]=line.split("\t");
				String partsB[]=parts[0].split(",");
				list.add(partsB[index]);
				}
				
				is_first_line=false;
				line=next;
			}
		} finally {
			in.close();
		}
		
		String[] str = list.toArray(new String[0]);
		
	return str;
	}
	
	/**
	 * Gives the local length, as a decimal string, of each listed file name plus ".dat".
	 * File.length() gives "0" for a missing file, so a missing file fails the later size
	 * comparison instead of throwing.
	 */
	public String[] getBgmSizeOfLocal() throws Exception{
		String[] bgmFileName = getBgmFileInfo(0);
		String[] bgmSizeLocal = new String[bgmFileName.length];
		
		File mydir = ctx.getDir(BGM_APP_DIR, 0); //Creating an internal
		String bgmName;
		for(int i=0; i< bgmFileName.length; i++){
			bgmName=bgmFileName[i]+BGM_EXTENSION;
			File bgmList = new File(mydir, bgmName);
			bgmSizeLocal[i] = String.valueOf(bgmList.length());
		}
		
	return bgmSizeLocal;
	}
	
	/**
	 * this is to get cksum from readAll method
	 */
	public String[] getBgmByteOfLocal() throws Exception{
		String[] bgmFileName = getBgmFileInfo(0);
		String[] bgmByteLocal = new String[bgmFileName.length];
		
		File mydir = ctx.getDir(BGM_APP_DIR, 0); //Creating an internal
		String bgmName;
		for(int i=0; i< bgmFileName.length; i++){
			bgmName=bgmFileName[i]+BGM_EXTENSION;
			File bgmList = new File(mydir, bgmName);
			
			bgmByteLocal[i] = String.valueOf(this.readAll(bgmList));
		}
		
	return bgmByteLocal;
	}
	
	/**
	 * Returns false as soon as any listed file can't be opened or read, and true once every file
	 * can be read. The checksums it computes are not compared with anything.
	 */
	public boolean isBgmCheckOk() throws Exception{
		boolean isBgmCheckOkCorrect = false;
		String[] bgmFileName = getBgmFileInfo(0);
		String[] bgmByteLocal = new String[bgmFileName.length];
		
		File mydir = ctx.getDir(BGM_APP_DIR, 0); //Creating an internal
		String bgmName;
		for(int i=0; i< bgmFileName.length; i++){
			bgmName=bgmFileName[i]+BGM_EXTENSION;
			File bgmList = new File(mydir, bgmName);
			try{
			bgmByteLocal[i] = String.valueOf(this.readAll(bgmList));
			
			}catch(FileNotFoundException fnf){
				fnf.printStackTrace();
				return isBgmCheckOkCorrect;
			}catch(IOException ioe){
				ioe.printStackTrace();
				return isBgmCheckOkCorrect;
			}
			
			}
		isBgmCheckOkCorrect = true;
		
		return isBgmCheckOkCorrect;
	}
	
	/**
	 * True only when the local sizes equal column 2 element by element, in the same order and with
	 * the same count. The strings must match exactly, so "120" and "0120" differ. Any exception,
	 * including a failed download, is printed and gives false. Each call downloads flist.csv
	 * twice.
	 */
	public boolean bgmCheckSize(){
		boolean bgmBoolean=false;
		try{
			String[] str_a = getBgmSizeOfLocal();
			String[] str_b = getBgmFileInfo(2);
			bgmBoolean = Arrays.equals(str_a, str_b);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return bgmBoolean;
	}
	
	/**
	 * Same comparison as bgmCheckSize, but between readAll checksums and column 3. An exception,
	 * such as a missing file, gives false.
	 */
	public boolean bgmCheckSum(){
		boolean bgmBoolean=false;
		try{
			String[] str_a = getBgmByteOfLocal();
			String[] str_b = getBgmFileInfo(3);
			bgmBoolean = Arrays.equals(str_a, str_b);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return bgmBoolean;
	}
	
	/**
	 * Adds up column 2 of every line to get the total expected download size. A non-numeric value
	 * throws NumberFormatException.
	 */
	public long getBgmSizeSum() throws Exception{
		String[] str_b = getBgmFileInfo(2);
		long firstValue, sum=0;
		for(int i=0; i < str_b.length; i++){
			firstValue = Long.valueOf(str_b[i]);
			sum = sum + firstValue;
		}
		return sum;
	}
	/**
	 * Returns the stored current name, and only when none is stored does it compute one through
	 * bgmTobePlayWhat, which also downloads a list.
	 */
	public String bgmPlayingWhat() throws Exception{
		
		String bgmName;
		SharedPreferences pref = ctx.getSharedPreferences(CURRENT_BGM_NAME_PREF, 0);
		bgmName = pref.getString(CURRENT_BGM_NAME_KEY, ""); 
		if(bgmName == ""){
			bgmName = bgmTobePlayWhat();
		}
	return bgmName;
	}
	
	/**
	 * Chooses a file name in three steps over the map built from get_bgm_list.csv. First, the
	 * first key in file order that occurs inside the stored current URL. If none is found, an
	 * entry whose key occurs within "+DEFAULT". Finally, if the game-start flag is set, an entry
	 * whose key occurs within "+GAMESTART" replaces the earlier choice. Each chosen value gets
	 * ".dat" appended, and "" comes back when nothing matches.
	 */
	public String bgmTobePlayWhat() throws Exception{
		bgmListDownload();
		SharedPreferences pref = ctx.getSharedPreferences(CURRENT_URL_PREF, 0);
		String thisURL = pref.getString(CURRENT_URL_KEY, ""); 
		String bgmName = "";
		
		File mydir = ctx.getDir(BGM_APP_DIR, 0); //Creating an internal

		File bgmList = new File(mydir, BGM_LIST_NAME);//Getting a file within the dir.
		Map<String, String> sysBgmMap;
		
		FileInputStream fis_checkList=new FileInputStream(bgmList);
		sysBgmMap=ReadToHashmap(fis_checkList);
		
		// The LinkedHashMap keeps line order, so an earlier line wins when several keys occur in
		// the URL.
		for (Iterator<?> iter = sysBgmMap.entrySet().iterator(); iter.hasNext();) {
	        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
	        Object key = entry.getKey();
	        if(thisURL.indexOf(key.toString()) != -1){
	        	Object val = entry.getValue();
	        	bgmName = val.toString()+BGM_EXTENSION;
	        	break;
	        
	        }
		}
		if(bgmName == ""){
		for (Iterator<?> iter = sysBgmMap.entrySet().iterator(); iter.hasNext();) {
	        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
	        Object key = entry.getKey();
	        
	        	if("+DEFAULT".indexOf(key.toString()) != -1){
	        		Object val = entry.getValue();
	        		bgmName = val.toString()+BGM_EXTENSION;
	        	break;
	        	}
		}
		}
		boolean bgmStartGame = BGMConstant.PlayerMag.getGameStart(ctx);
		if(bgmStartGame){
		for (Iterator<?> iter = sysBgmMap.entrySet().iterator(); iter.hasNext();) {
	        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
	        Object key = entry.getKey();
	        if("+GAMESTART".indexOf(key.toString()) != -1){
	        	Object val = entry.getValue();
	        	bgmName = val.toString()+BGM_EXTENSION;
	        	break;
	        }
		}
		}
		return bgmName;
	}
	
	/**
	 * Maps the first comma field to the second for every line, using the text before any tab. For
	 * a duplicate key, the later line's value replaces the earlier one but keeps the key's first
	 * position. A line without a comma throws ArrayIndexOutOfBoundsException, and the reader is
	 * then left open.
	 */
	public LinkedHashMap<String, String> ReadToHashmap(FileInputStream fis) throws Exception {
	    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
	    BufferedReader in = new BufferedReader(
	            new InputStreamReader(fis));
	    String line;
	    while ((line = in.readLine()) != null) {
	    	String parts[]=line.split("\t");
	    	String partsB[]=parts[0].split(",");
	        map.put(partsB[0], partsB[1]);      
	    }
	    in.close();
	    return map;
	 }
	/**
	 * Same parsing as the stream version, but it reads a classpath resource and uses a HashMap, so
	 * entry order is not kept.
	 */
	public HashMap<String, String> ReadToHashmap(String resName) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		InputStream inStream =  getClass().getResourceAsStream(resName);
	    BufferedReader in = new BufferedReader(
	            new InputStreamReader(inStream));
	    String line;
	    while ((line = in.readLine()) != null) {
	    	String parts[]=line.split("\t");
	    	String partsB[]=parts[0].split(",");
	        map.put(partsB[0], partsB[1]);      
	    }
	    in.close();
	    return map;
	 }
	
	public void playBGMWithAction() {
		Intent intent = new Intent();
		intent.setClass(ctx, BGMPlayer.class);
        ctx.startService(intent);
	}
	
    /**
     * Reads the whole file into a buffer sized to the channel and reduces it to a checksum. For
     * example, the bytes 0xFF and 0x01 give 255+1 = 256, and 256 % 276343 = 256. Results always
     * fall between 0 and 276342.
     */
    public int readAll(File bgmFile) throws IOException {
    	  FileInputStream inputStream = new FileInputStream(bgmFile);
    	  FileChannel channel = inputStream.getChannel();
    	  ByteBuffer bbf = ByteBuffer.allocate( (int)channel.size()); 
    	  channel.read(bbf);
    	  // clear() resets the position to 0, so get() copies the buffer from its start.
    	  bbf.clear();
    		  byte[] buffer = new byte[bbf.capacity()];
    		  bbf.get(buffer);
    		  
    		 // sum of unsigned byte values, reduced modulo 276343
    		 long sum = 0;
    		 for (int i = 0, len = buffer.length; i < len; i++) {
    			 sum += buffer[i] & 0xFF;
    		 }
    		 int chksum = (int) (sum%276343);
    		 
    	channel.close();
    	inputStream.close();
    	return chksum;
    }
    
    /**
     * Decodes the first two bytes as an unsigned little-endian value, ignoring any further bytes.
     * For example, {0x34, 0x12} gives 52 + (18<<8) = 4660. Fewer than two bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int bytesToInt(byte[] intByte){
        int fromByte = 0;
        int n;
        for(int i=0;i<2;i++){
                n=(intByte[i]< 0? (int)intByte[i]+256:(int)intByte[i])<<(i*8);
                System.out.println(n);
                fromByte+=n;
        }
        return fromByte;
    }
    
    
    /**
     * For a ByteArrayInputStream, this reads available() bytes in a single call. Any other stream
     * is copied in 1 KB chunks until end of stream. Neither branch closes the stream.
     */
    public static byte[] getBytes(InputStream is) throws IOException {
        int len;
        int size = 1024;
        byte[] buf;
        
        if (is instanceof ByteArrayInputStream) {
          size = is.available();
          buf = new byte[size];
          len = is.read(buf, 0, size);
        } else {
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          buf = new byte[size];
          while ((len = is.read(buf, 0, size)) != -1)
            bos.write(buf, 0, len);
          buf = bos.toByteArray();
          
        }
        return buf;
      }
    
    /**
     * Returns false when there is no active network, and true while it is connected or still
     * connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	return netInfo != null && netInfo.isConnectedOrConnecting();
    }
	public boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns free internal bytes as a raw number, while the other size methods return text
	 * formatted by formatSize.
	 */
	public long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long availableBlocks = stat.getAvailableBlocks();
	    return availableBlocks * blockSize;
	}

	public String getTotalInternalMemorySize() {
	    File path = Environment.getDataDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long totalBlocks = stat.getBlockCount();
	    return formatSize(totalBlocks * blockSize);
	}

	/**
	 * Returns "" when external storage isn't mounted, so callers must check for an empty string.
	 */
	public String getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
	        StatFs stat = new StatFs(path.getPath());
	        long blockSize = stat.getBlockSize();
	        long availableBlocks = stat.getAvailableBlocks();
	        return formatSize(availableBlocks * blockSize);
		} else {
			return "";
		}
	}

	public String getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
	    	File path = Environment.getExternalStorageDirectory();
	        StatFs stat = new StatFs(path.getPath());
	        long blockSize = stat.getBlockSize();
	        long totalBlocks = stat.getBlockCount();
	        return formatSize(totalBlocks * blockSize);
		} else {
			return "";
		}

	}

	/**
	 * Divides by 1024 at most twice, truncating, then inserts a comma every three digits from the
	 * right. For example, 1536 gives "1KB", 5,000,000 gives 4882 and then "4MB", and
	 * 2,097,152,000,000 gives 2000000, which becomes "2,000,000MB". Values under 1024 have no
	 * suffix.
	 */
	public String formatSize(long size) {
		String suffix = null;
		
	    if (size >= 1024) {
	        suffix = "KB";
	        size /= 1024;
	        if (size >= 1024) {
	            suffix = "MB";
	            size /= 1024;
	        }
	    }
	    
	    StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
	    
	    // For a length of 7, commas are inserted at offset 4 and then offset 1, so the inserts go
	    // from right to left and earlier offsets stay valid.
	    int commaOffset = resultBuffer.length() - 3;
	    while (commaOffset > 0) {
	        resultBuffer.insert(commaOffset, ',');
	        commaOffset -= 3;
	    }
	    
	    if (suffix != null) resultBuffer.append(suffix);
	    return resultBuffer.toString();
	}
	

}
