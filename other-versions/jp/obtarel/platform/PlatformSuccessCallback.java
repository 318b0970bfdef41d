/*
 * Callback base class with empty defaults for each result shape, so a caller overrides only the
 * overloads its proxy call uses. onError alone does work by default: it logs the error description
 * when debug logging is enabled.
 */
package jp.obtarel.platform;

import com.ralnevan.android.sphybrid.utils.Log;

import java.util.List;

public abstract class PlatformSuccessCallback {

    private static final String TAG = "PlatformSuccessCallback";

    public void onSuccess(){}
	public void onSuccess(PlatformUser user){}
	public void onSuccess(PlatformTransaction transaction){}
	public void onSuccess(PlatformBalanceButton balanceButton){}
	public void onSuccess(List<String> userIds){}
	public void onSuccess(boolean status){}
	public void onSuccess(String str){}
    public void onSuccess(int level){}
	/**
	 * When debug logging is on, platformError must not be null, because getDescription is called
	 * on it.
	 */
	public void onError(PlatformError platformError){
        if (Log.isShowDebugLog()){
            Log.i(TAG, "PlatformError : " + platformError.getDescription());
        }
	};
	
	public void onCancel(){};
	public void onDismiss(){};
	
	public void onInviteSent(List<String> userIds){}

}
