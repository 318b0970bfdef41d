/*
 * Wraps the Ralnevan SDK behind static calls that report every outcome through a
 * PlatformSuccessCallback, wrapping SDK errors in PlatformError and results in Platform* types.
 * Each SDK status is mapped to one callback method, and some statuses produce no callback at all.
 * platformInitialize must run first: it sets up the SDK and registers the dashboard-visibility
 * observer. The static observer handles and the dashboard listener are shared by every caller.
 * Several features are not available in this region, and those methods report an error right away.
 */
package jp.obtarel.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AppEventsLogger;
import com.ralnevan.android.sphybrid.utils.Log;
import com.ralnevan.android.sphybrid.widgets.WGFViewRect;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.bank.Debit;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.bank.ui.BalanceButton;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.DismissableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.notification.AuthNotifications;
import com.ralnevan.global.android.notification.RalnevanNotifications;
import com.ralnevan.global.android.notification.Notification;
import com.ralnevan.global.android.notification.NotificationCenter;
import com.ralnevan.global.android.notification.SocialServiceNotifications;
import com.ralnevan.global.android.social.common.Auth;
import com.ralnevan.global.android.social.common.People;
import com.ralnevan.global.android.social.common.RemoteNotification;
import com.ralnevan.global.android.social.common.Service;

import java.util.Observer;

/**
 * プラットフォームプロキシクラス
 */
public class PlatformProxy {
	/**
	 * Receives the dashboard open and dismiss events passed on by the RalnevanUIVisible observer.
	 * While this is null, those events are dropped.
	 */
	private static PlatformDashboardListener _dashboardListener = null;
    /**
     * Log tag used by openPlayerInviter's debug warning.
     */
    private static final String TAG = "PlatformProxy";
	
	/** バランス更新時のNotificationObserver */
	private static Observer _balanceUpdateObserver = null;
	
	/** ダッシュボードのOpen/Dismissの監視用NotificationObserver */	
	private static Observer _uiVisibleNotificateObserver = null;
	
	public static void loadLibrary(){
	}

    /**
     * Hard-coded to false, so callers that branch on region always take the non-JP path.
     */
    public static boolean isJP(){
    	return false;
    }
    
    public static boolean isJP_IGR(){
    	return false;
    }
    
    public static boolean isInitialized(){
    	return Ralnevan.isInitialized();
    }

    
	/**
	 * Only the mode from ServerType reaches the SDK. The dashboard observer is registered right
	 * after initialization, and that registration is guarded, so calling this again does not add a
	 * second observer.
	 */
	public static void platformInitialize(Activity activity, int rootaView, ServerType server, String appVersion, String caId, String consumerKey, String consumerSecret, boolean splash) {
		Ralnevan.initialize(activity, server.getMode(), caId, appVersion, consumerKey, consumerSecret);
		addPlatformDashboardObserver();
	}

    /**
     * The caller's callback is handed straight to the SDK as the logout observer, so it is called
     * directly on each UserLogout notification.
     */
    public static void addObserver_AuthNotifications_UserLogout(final PlatformNotificationCenterCallback callback){
    	AuthNotifications.UserLogout.addObserver(callback);
    }
    
	/**
	 * success goes to onSuccess and error to onError. A cancel, or any status the switch does not
	 * list, goes to onCancel, so the caller always gets exactly one callback.
	 */
	public static void platformLogin(Activity activity, final PlatformSuccessCallback callback) {
		Service.executeLogin(activity, new Service.IExecuteLoginCallback(){
			
			public void onComplete(CancelableAPIStatus status, Error error) {
				switch(status){
				case success:
					callback.onSuccess();
					return;
				case error:
					callback.onError(new PlatformError(error));
					return;
				case cancel:
				default:
					callback.onCancel();
					return;
				}
			}

		});
	}

    public static void setPlatformProxyListener(Activity activity, PlatformSuccessCallback singleCallback){
    }

	private static void setRalnevanPlatformListener(Activity activity, PlatformSuccessCallback singleCallback){
		
	}

	/**
	 * Any status other than success is reported as an error, carrying whatever Error object the
	 * SDK passed.
	 */
	public static void platformLogout(Activity activity, final PlatformSuccessCallback callback) {
		Service.executeLogout(activity, new Service.IExecuteLogoutCallback(){
			
			public void onComplete(SimpleAPIStatus status, Error error) {
				switch(status){
				case success:
					callback.onSuccess();
					return;
				default:
					callback.onError(new PlatformError(error));
					return;
				}
			}
		});
	}

    public static void platformContact(){
    }
    public static void platformLegal(){
    }

    public static void start(Activity activity){
    	
    }

    /**
     * The lifecycle forwards check isInitialized first, so calls made before platformInitialize
     * are ignored instead of reaching an SDK instance that is not set up.
     */
    public static void pause(Activity activity){
    	if(Ralnevan.isInitialized()){
    		Ralnevan.getInstance().onPause();
        }
    }

    public static void resume(Activity activity){
    	if(Ralnevan.isInitialized()){
    		Ralnevan.getInstance().onPause();
        }
    }

    public static void stop(Activity activity){
    	if(Ralnevan.isInitialized()){
    		Ralnevan.getInstance().onStop();
        }
    }

    public static void restart(Activity activity){
    	if(Ralnevan.isInitialized()){
    		Ralnevan.getInstance().onRestart();
        }
    }

    public static void destroy(Activity activity){
    	if(Ralnevan.isInitialized()){
    		Ralnevan.getInstance().onDestroy();
        }
    }

    /**
     * Only success maps to onSuccess. A cancel also arrives as onError, wrapping the Error the SDK
     * supplied for that status.
     */
    public static void userUpgrade(Activity activity, final PlatformSuccessCallback callback){
    	Auth.executeUserUpgrade(activity, new Auth.IExecuteUserUpgradeCallback(){

			public void onComplete(CancelableAPIStatus status, Error error) {
				switch(status){
				case success:
					callback.onSuccess();
					return;
				default:
					callback.onError(new PlatformError(error));
					return;
				}
			}
    	});
    }
    
    /**
     * A yield, or any unlisted status, returns without calling the callback, so callers must not
     * wait for a reply in that case.
     */
    public static void getCurrentUser(final PlatformSuccessCallback callback){
    	People.getCurrentUser(new People.IGetCurrentUserCallback(){

			public void onComplete(SimpleAPIStatus status, Error error, User user) {
				switch(status){
				case success:
					callback.onSuccess(new PlatformUser(user));
					return;
				case error:
					callback.onError(new PlatformError(error));
					return;
				case yield:
				default:
					return;
				}
			}
    		
    	});
    }
    
    public static void getRemoteNotificationsEnabled(final PlatformSuccessCallback callback){
    	RemoteNotification.getRemoteNotificationsEnabled(new RemoteNotification.IGetRemoteNotificationsEnabledCallback(){
			// status2 is the enabled flag, and it reaches the caller through the
			// onSuccess(boolean) overload.
			public void onComplete(SimpleAPIStatus status, Error error,	boolean status2) {
				switch(status){
				case success:
					callback.onSuccess(status2);
					return;
				case error:
					callback.onError(new PlatformError(error));
					return;
				case yield:
				default:
					return;
				}
			}
    	});
    }
    
    /**
     * The error case runs onError and then falls through to the shared return. Yield and other
     * statuses produce no callback.
     */
    public static void setRemoteNotificationsEnabled(boolean enabled, final PlatformSuccessCallback callback){
    	RemoteNotification.setRemoteNotificationsEnabled(enabled, new RemoteNotification.ISetRemoteNotificationsEnabledCallback(){
			public void onComplete(SimpleAPIStatus status, Error error) {
				switch(status){
				case success:
					callback.onSuccess();
					return;
				case error:
					callback.onError(new PlatformError(error));
				case yield:
				default:

					return;
				}
			}
    	});
    }

    /**
     * Only dismiss and error reach the caller. Success and cancel return silently, so there is no
     * onSuccess for this call.
     */
    public static void openUserProfile(Activity activity, String userId, final PlatformSuccessCallback callback){
    	Service.openUserProfile(activity, userId, new Service.IOpenUserProfileCallback(){
			public void onComplete(APIStatus status, Error error) {
				switch(status){
				case success:
					return;
				case dismiss:
					callback.onDismiss();
					return;
				case error:
					callback.onError(new PlatformError(error));
					return;
				case cancel:
				default:
					return;
				}
			}
    		
    	});
    }
    
    /**
     * Both yield and cancel become onCancel, and on success the SDK Transaction is wrapped in a
     * PlatformTransaction.
     */
    public static void continueTransaction(Activity activity, String transactionId, final PlatformSuccessCallback callback){
    	Debit.continueTransaction(activity, transactionId, new Debit.IContinueTransactionCallback(){

			public void onComplete(	CancelableAPIStatus status,	Error error, Transaction transaction) {
				switch(status){
				case success:
					callback.onSuccess(new PlatformTransaction(transaction));
					return;
				case error:
					callback.onError(new PlatformError(error));
					return;
				case yield:
				case cancel:
				default:
					callback.onCancel();
					return;
				}
			}
    		
    	});
    }
    
    /**
     * Every status other than success, yield included, is reported through onError.
     */
    public static void cancelTransaction(String transactionId, final PlatformSuccessCallback callback){
    	Debit.cancelTransaction(transactionId, new Debit.ICancelTransactionCallback(){
			public void onComplete(	SimpleAPIStatus status,	Error error, Transaction transaction) {
				switch(status){
				case success:
					callback.onSuccess(new PlatformTransaction(transaction));
					return;
				case error:
				case yield:
				default:
					callback.onError(new PlatformError(error));
					return;
				}
			}
    	});
    }
    
    public static void openBankDialog(Activity activity, final PlatformSuccessCallback callback){
    	Service.openBankDialog(activity, new Service.IOpenBankDialogCallback(){

			public void onComplete(SimpleAPIStatus status, Error error) {
				// break and return act the same here, because nothing follows the switch.
				switch(status){
				case success:
					callback.onSuccess();
					break;
				case error:
					callback.onError(new PlatformError(error));
					break;
				case yield:
				default:
					return;
				}
			}
    		
    	});
    }
    
    /**
     * getBalance: JPリージョン以外呼ばない事を想定しているため、JPリージョン以外の場合はError通知を行う
     * @param callback
     * @return void
     */
    public static void getBalance(final PlatformSuccessCallback callback){
    	Error err = new Error();
		err.setDescription("Error: getBalance is only supported in JP region");
		callback.onError(new PlatformError(err));
    }

    /**
     * The button is sized from the rect's width and height, and on success the SDK button is
     * delivered wrapped in a PlatformBalanceButton.
     */
    public static void getBalanceButton(Activity activity, WGFViewRect rect, final PlatformSuccessCallback callback){
    	Service.getBalanceButton(activity, rect.width, rect.height, new Service.IGetBalanceButtonCallback(){

			public void onComplete(	SimpleAPIStatus status,	Error error, BalanceButton balanceButton) {
				switch(status){
				case success:
					callback.onSuccess(new PlatformBalanceButton(balanceButton));
					return;
				case error:
				case yield:
				default:
					callback.onError(new PlatformError(error));
					return;
				}
			}
    	});
    }

    public static void getBalanceLabel(Activity activity, WGFViewRect rect, final PlatformSuccessCallback callback){
    	
    	// Only rect.height goes to the SDK, and only the currencyPlusIcon string reaches the
    	// caller. The balance and the other currency details are dropped. Any status other than
    	// success goes to onError.
    	Service.getCurrentBalanceDetails(rect.height, new Service.IGetCurrentBalanceDetailsCallback(){
			public void onComplete(SimpleAPIStatus status, Error error,	int balance, String currencyName, String currencyIcon, String currencyPlusIcon) {
				if(status == SimpleAPIStatus.success){
					callback.onSuccess(currencyPlusIcon);
				}
				else{
					callback.onError(new PlatformError(error));
				}
			}
    	});
    }

    /**
     * dismiss and success each get their own callback. error runs onError and falls through to
     * return, and yield produces nothing.
     */
    public static void showCommunity(Activity activity, final PlatformSuccessCallback callback){
    	Service.showCommunityUI(activity, new Service.IShowCommunityUICallback(){
    		public void onComplete(DismissableAPIStatus status, Error error) {
				switch(status){
				case dismiss:
					callback.onDismiss();
					return;
				case success:
					callback.onSuccess();
					return;
				case error:
					callback.onError(new PlatformError(error));
				case yield:
				default:
					return;
				}
			}
    	});
    }

    /**
     * On success the verifier string is delivered through onSuccess(String). Every other status,
     * yield included, goes to onError.
     */
    public static void authorizeToken(String token, final PlatformSuccessCallback callback){
    	Auth.authorizeToken(token, new Auth.IAuthorizeTokenCallback(){
			public void onComplete(	SimpleAPIStatus status,	Error error, String verifier) {
				switch(status){
				case success:
					callback.onSuccess(verifier);
					return;
				case yield:
				case error:
				default:
					callback.onError(new PlatformError(error));
					return;
				}
			}
    	});
    }

    /**
     * Fixed value. No market lookup is made.
     */
    public static String getMarketCode(){
    	return "unknown";
    }
	
	/**
	 * Unlike the lifecycle forwards there is no isInitialized guard, so this must only be called
	 * after platformInitialize.
	 */
	public static String getSdkVersion() {
		return Ralnevan.getInstance().getSDKVersion();
	}

    public static void facebookPublishInstallAsync(Context context, String facebookAppId){
    	// A null or empty app id skips activation entirely.
    	if( facebookAppId != null && !facebookAppId.equals("") ){
    		AppEventsLogger.activateApp(context, facebookAppId);
    	}
    }
    
    /**
     * Returns false without registering anything.
     */
    public static boolean setRemoteNotificationListener(Activity activity){
    	return false;
    }
    
    public static void easyLoginInput(String nickname, String birthday, int gender, final PlatformSuccessCallback callback){
    }
    
    /**
     * Returns the SDK's own answer on whether it consumed the activity result, so callers can fall
     * back to their own handling when it is false.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data){
    	return Ralnevan.handleActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * sendAdCustomEvent: JPリージョン以外呼ばない事を想定しているため、JPリージョン以外の場合はError通知を行う
     * @param eventID
     * @param callback
     * @return void
     */
    public static void sendAdCustomEvent(String eventID, final PlatformSuccessCallback callback){
    	// onError runs synchronously on the caller's thread before this method returns.
    	Error err = new Error();
		err.setDescription("Error: sendAdCustomEvent is only supported in JP region");
		callback.onError(new PlatformError(err));
    }
    
    /**
     * showAdIconListView: JPリージョン以外呼ばない事を想定しているため、JPリージョン以外の場合はError通知を行う
     * @param activity
     * @param layoutId
     * @param category
     * @param callback
     * @return void
     */
    public static void showAdIconListView(Activity activity, int layoutId, String category, final PlatformSuccessCallback callback){
    	Error err = new Error();
		err.setDescription("Error: showAdIconListView is only supported in JP region");
		callback.onError(new PlatformError(err));
    }

    public static void hideAdIconListView(Activity activity){
    }

    /**
     * showAdPopupDialog: JPリージョン以外呼ばない事を想定しているため、JPリージョン以外の場合はError通知を行う
     * @param activity
     * @param layoutId
     * @param callback
     * @return void
     */
    public static void showAdPopupDialog(Activity activity, int layoutId, final PlatformSuccessCallback callback){
    	Error err = new Error();
		err.setDescription("Error: showAdPopupDialog is only supported in JP region");
		callback.onError(new PlatformError(err));
    }
    
    /**
     * showAdOfferwall: JPリージョン以外呼ばない事を想定しているため、JPリージョン以外の場合はError通知を行う
     * @param activity
     * @param paramTitleVisible
     * @param paramTitleText
     * @param message
     * @param retryMessage
     * @param callback
     * @return void
     */
    public static void showAdOfferwall(Activity activity, int paramTitleVisible, String paramTitleText, String message, String retryMessage, final PlatformSuccessCallback callback){
    	Error err = new Error();
		err.setDescription("Error: showAdOfferwall is only supported in JP region");
		callback.onError(new PlatformError(err));
    }

    public static void checkLoginStatus(){
    }
    
    public static void addPlatformBalanceUpdateObserver(final PlatformSuccessCallback callback){
    	// The observer is registered only once. Later calls with a different callback are ignored,
    	// so the first callback gets every BalanceUpdate notification until
    	// removePlatformBalanceUpdateObserver clears the handle.
    	if( _balanceUpdateObserver == null ){
    		_balanceUpdateObserver = SocialServiceNotifications.BalanceUpdate.addObserver(new NotificationCenter.INotificationCenterCallback(){
				public void onNotificationReceived(Notification notification) {
					callback.onSuccess();
				}
    		});
    	}
    }
    
    public static void addPlatformDashboardObserver(){
    	// The observer reads _dashboardListener when each notification arrives, so the listener
    	// can be replaced or cleared without registering again.
    	if (_uiVisibleNotificateObserver == null) {			//Mobageダッシュボードの状態をObserve
			_uiVisibleNotificateObserver = RalnevanNotifications.RalnevanUIVisible
					.addObserver(new NotificationCenter.INotificationCenterCallback() {
						public void onNotificationReceived(Notification notification) {
							// The cast relies on this observer being registered only on
							// RalnevanUIVisible.
							RalnevanNotifications.RalnevanUIVisible uiVisible = (RalnevanNotifications.RalnevanUIVisible) notification;
							// A visible UI maps to onReceiveDashboardOpen, and a hidden one maps
							// to onReceiveDashboardDismiss.
							if (uiVisible.getVisible() == true) {
								if (_dashboardListener != null) {
									_dashboardListener.onReceiveDashboardOpen();
								}
							} else if (_dashboardListener != null) {
								_dashboardListener.onReceiveDashboardDismiss();
							}
						}
					});
    	}
    }

    public static void removePlatformDashboardObserver(){
    	if( _uiVisibleNotificateObserver != null ){
    		SocialServiceNotifications.BalanceUpdate.removeObserver(_uiVisibleNotificateObserver);
    		_uiVisibleNotificateObserver = null;
    	}
    }

    public static void removePlatformBalanceUpdateObserver(){
    	// Clearing the handle after removal lets a later addPlatformBalanceUpdateObserver register
    	// a new callback.
    	if( _balanceUpdateObserver != null ){
    		SocialServiceNotifications.BalanceUpdate.removeObserver(_balanceUpdateObserver);
    		_balanceUpdateObserver = null;
    	}
    }
    
    /**
     * Mobageダッシュボード状態監視のリスナーの設定
     * @param PlatformDashboardListener listener 状態変更を通知するためのリスナー
     * @param PlatformSuccessCallback singleCallback 登録の成功／失敗を通知するためのリスナー 
     */
    public static void setPlatformDashboardListener( PlatformDashboardListener listener, PlatformSuccessCallback singleCallback ){
    		// An exception thrown while registering is turned into an Error whose description is
    		// the exception's toString. singleCallback may be null, and then neither outcome is
    		// reported.
    		try{
    			if ( _uiVisibleNotificateObserver == null ) {
    				addPlatformDashboardObserver();
    			}
    			else{
    				_dashboardListener = listener;
    			}
    			if( singleCallback != null ){
    				singleCallback.onSuccess();
    			}
    		}
    		// 例外発生時は、エラーコールバックを呼び出す
    		catch( Exception e ){
    			Error err = new Error();
    			err.setDescription( e.toString() );
    			if( singleCallback != null ){
    				singleCallback.onError(new PlatformError(err));
    			}
    		}
    }
    
    /**
     * ダッシュボード状態監視のリスナー解約
     */
    public static void resetPlatformDashboardListener(){
    	// Only the listener is cleared. The observer stays registered, and the events it receives
    	// are dropped until a listener is set again.
    	if ( _dashboardListener != null ) {
			_dashboardListener = null;
		}
    }
    
    
    public static void openPlayerInviter( String inviteMessage, String imageUrl, final PlatformSuccessCallback callback ){
    	// Only logs a warning, and only when debug logging is on. The callback is never called.
    	if (Log.isShowDebugLog()){
    		Log.w(TAG, "Error: openPlayerInviter is only supported in JP region");
    	}
    }
}
