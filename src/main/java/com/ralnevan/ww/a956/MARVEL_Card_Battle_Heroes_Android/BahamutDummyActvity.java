/*
 * Shows a title-less screen for 500 ms, then opens WebGameFrameworkActivity with the integer
 * "type" extra passed on, and finishes itself so it is not returned to.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class BahamutDummyActvity extends Activity {

    private static final String TAG = "BahamutActvity";
    private int nType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
        super.onCreate(savedInstanceState);
        
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Handler hdl = new Handler();
        hdl.postDelayed(new splashHandler(), 500);
		
		Intent intent = getIntent(); 
		// Read here, before the 500 ms delay ends, so run() can forward it. Defaults to 1 when the
		// launching intent has no "type" extra.
		nType =intent.getIntExtra("type", 1);

		
		// Deletes every file in the app's private files directory on each launch.
		String[] fileList = fileList();
	        for(String file :fileList) {
	            deleteFile(file);
	        }
	        
        
	}
	
	class splashHandler implements Runnable{ 			
		public void run() { 	
			Intent i = new Intent(getApplication(), WebGameFrameworkActivity.class); 
				
			i.putExtra("type", nType);
			startActivity(i);	
			BahamutDummyActvity.this.finish();

		}
	}

}
