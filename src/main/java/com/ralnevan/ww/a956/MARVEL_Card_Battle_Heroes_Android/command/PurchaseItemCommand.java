/*
 * Runs an in-game purchase that the web page starts through the injected `sphybrid.purchaseItem`
 * function. `execute` either asks the game server for a new transaction or resumes one by id.
 * `continueTransaction` fetches the transaction through `Debit` and hands it to
 * `Debit.continueTransaction`. A completed transaction is closed on the server, and the result
 * page then loads in the game view. A cancel or an error cancels the transaction, and errors are
 * reported back to the page's callback through `dispatchCompleteEvent`. `activity`, `callbackId`
 * and `mDialog` are set in `execute` and read by every later asynchronous callback, so `execute`
 * must run before any other public method.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.command;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.ralnevan.global.android.bank.Debit;
import com.ralnevan.global.android.bank.Transaction;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.Service;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.AppConfig;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.R;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WGFError;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.WebGameFrameworkActivity;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.HttpsUtils;
import com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android.utils.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseItemCommand implements Command {

	private static String TAG = "PurchaseItemCommand";
	/**
	 * One client is shared by every instance; `execute` replaces its cookie store on each call, so
	 * the create and close requests carry the cookies persisted for the current activity.
	 */
	private static AsyncHttpClient sClient = HttpsUtils.createAsyncHttpClient();

	/**
	 * Passed as `errorCode` to the page's callback: 400 when the user cancels in `Debit`, 500 for
	 * network, JSON or `Debit` failures.
	 */
	public static int ERROR_CODE_PURCHASING_CANCELED = 400;
	public static int ERROR_CODE_PURCHASING_FAILED = 500;

	private WebGameFrameworkActivity activity;

	/**
	 * Index into the page's `callbackRegistry`, taken from the `cbid` parameter; each `execute`
	 * overwrites it, and `notifyComplete` echoes it back.
	 */
	private String callbackId;

	/**
	 * Created on first use and then reused; it is made non-cancelable so the user cannot dismiss
	 * it while requests are pending.
	 */
	private ProgressDialog mDialog;

	@Override
	public String getName() {
		return "/purchase_item";
	}

	@Override
	public String getJSInterface() {
		// Each callback is stored at the registry's current length, so with three callbacks
		// already registered the new one gets id 3. The id travels in the URL fragment as `cbid`
		// next to `item_id` and `qty`. `dispatchCompleteEvent` sets `error` to `null` when
		// `errorCode` is falsy, which is how the page tells success from failure.
		return "(function(){window.sphybrid.purchaseCallback = document.createElement('div');"
		+ "window.sphybrid.purchaseItem = function(itemId, qty, callback){"
		+ "  var callbackId = window.sphybrid.callbackRegistry.length;"
		+ "  window.sphybrid.callbackRegistry[callbackId] = callback;"
		+ "  location.href=\"sphybrid://" + getName() + "#item_id=\" + itemId + \"&qty=\" + qty + \"&cbid=\" + callbackId;"
		+ "};"
		+ "window.sphybrid.purchaseCallback.addEventListener('onPurchaseComplete', function(event) {"
		+ "  window.sphybrid.callbackRegistry[event.callbackId].call(this, event.error);"
		+ "}, false);"
		+ "window.sphybrid.purchaseCallback.dispatchCompleteEvent = function(callbackId, errorCode, description){"
		+ " var onCompleteEvent = document.createEvent(\"Event\");"
		+ " onCompleteEvent.initEvent(\"onPurchaseComplete\", true, true);"
		+ " onCompleteEvent.callbackId = callbackId;"
		+ " if(errorCode){"
		+ "  onCompleteEvent.error = {};"
		+ "  onCompleteEvent.error.errorCode = errorCode;"
		+ "  onCompleteEvent.error.description = description;"
		+ " } else {"
		+ "  onCompleteEvent.error = null;"
		+ " }"
		+ "  window.sphybrid.purchaseCallback.dispatchEvent(onCompleteEvent);"
		+ "};"
		+ " })();";
	}

	@Override
	public void execute(WebGameFrameworkActivity activity, Map<String, String> params) {
		// Kept for the asynchronous callbacks, which need it for dialogs and for reaching the web
		// view.
		this.activity = activity;

		PersistentCookieStore myCookieStore = new PersistentCookieStore(activity);
		sClient.setCookieStore(myCookieStore);
		
		if (mDialog == null) {
			mDialog = new ProgressDialog(activity);
			mDialog.setCancelable(false);
		}
		mDialog.setMessage(activity.getResources().getString(R.string.ralnevan_please_wait));
		mDialog.show();

		Log.d(TAG, "execute PurchaseItemCommand");
		this.callbackId = params.get("cbid");
		// A `transaction_id` parameter means the transaction already exists, so the server create
		// step is skipped and its `finishUrl` is passed on; otherwise a new transaction is created
		// from `item_id` and `qty`.
		if (params.get("transaction_id") == null) {
			createTransaction(params.get("item_id"), params.get("qty"));
		} else {
			continueTransaction(params.get("transaction_id"),params.get("finishUrl"));
		}
	}

	public void createTransaction(String itemID, String qty) {
		Log.v(TAG, "begin createTransaction");

		RequestParams params = new RequestParams();
		params.put("item_id", itemID);
		params.put("qty", qty);

		Log.v(TAG, "Url: " + AppConfig.getCreateTransactionURL());
		Log.v(TAG, "params: " + params.toString());

		// The response is JSON with `success`, `errorCode`, `errorMessage` and `transactionId`.
		// Error code 120 shows the insufficient-coin dialog in place of `notifyError`, and every
		// other failure code is reported to the page as is.
		sClient.get(AppConfig.getCreateTransactionURL(), params,
			new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					try {
						JSONObject json = new JSONObject(response);
						boolean success = json.optBoolean("success");
						int code = json.optInt("errorCode");
						String message = json.optString("errorMessage");

						if (!success) {
							if (code == 120) {
								showInsufficientCoinAlertDialog();
							} else {
								notifyError(new WGFError(code, message));
							}
						} else {
							String transactionID = json.optString("transactionId");
							
							Log.i(TAG, success + ":" + transactionID);
							// New transactions carry no finish URL, so `closeTransaction` later
							// receives `null` for it.
							continueTransaction(transactionID,null);
						}
					} catch (JSONException e) {
						// A malformed body is treated like a network failure, so the page gets
						// code 500 with the exception text.
						onFailure(e, "");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable throwable, String response) {
					Log.e(TAG, throwable.toString());
					notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, throwable.toString()));
				}
			});
	}

	public void continueTransaction(final String transactionID,final String finishUrl) {

		// The progress dialog is hidden before control passes to `Debit`; `closeTransaction` shows
		// it again once the transaction succeeds.
		mDialog.dismiss();
		Debit.getTransaction(transactionID, new Debit.IGetTransactionCallback() {
		
		@Override
		public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error, Transaction transaction) {
				// Only a successful lookup goes on to `Debit.continueTransaction`; a lookup error
				// cancels the transaction by id and reports 500.
				switch(status){
				case success:
					Debit.continueTransaction(activity,transaction,
					new Debit.IContinueTransactionCallback() {
									
							@Override
							public void onComplete(CancelableAPIStatus status, com.ralnevan.global.android.lang.Error error,Transaction transaction)
							{
								// Success closes the transaction on the server. A user cancel only
								// cancels the transaction, while an error also reports 500, and
								// any other status reports 400 "purchasing canceled".
								switch (status) {
								case success:
									Log.v(TAG, "continueTransaction Success:" + transaction.getId());
									
									closeTransaction(transaction.getId(),finishUrl);
									
									break;	
								case cancel:
									Log.v(TAG, "continueTransaction cancel");
									
									cancelTransaction(transactionID);

									break;	
								case error:
									Log.v(TAG, "continueTransaction Error:" + error.toString());
									
									cancelTransaction(transactionID);
									
									notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, error.toString()));
									
									break;
								default:
									Log.v(TAG, "continueTransaction cancel");
									
									cancelTransaction(transactionID);
									
									notifyError(new WGFError(ERROR_CODE_PURCHASING_CANCELED, "purchasing canceled"));

									break;
								}
								
							}
						});
					break;
				case error:
							Log.v(TAG, "continueTransaction Error:" + error.toString());
							
							cancelTransaction(transactionID);
							
							notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED,error.toString()));
					
					break;
				}
				
			}
		});
	}

	/**
	 * Shows the progress dialog again for the close request; it is dismissed once the server
	 * answers.
	 */
	public void closeTransaction(String transactionID,String finishUrl) {
		if (mDialog == null) {
			mDialog = new ProgressDialog(activity);
			mDialog.setCancelable(false);
		}
		mDialog.setMessage(activity.getResources().getString(R.string.ralnevan_please_wait));
		mDialog.show();
		
		Log.v(TAG, "begin closeTransaction");

		RequestParams params = new RequestParams();
		params.put("transactionId", transactionID);

		Log.v(TAG, "Url: " + AppConfig.getCloseTransactionURL());
		Log.v(TAG, "Params: " + params.toString());

		// The id and finish URL are placed straight into the path and query, e.g. id "42" and
		// finish URL "/shop/done" give `<closeURL>/42?finish_url=/shop/done`.
		String closeTransactionUrl = AppConfig.getCloseTransactionURL() + "/"+ transactionID +"?finish_url="+finishUrl;
		
		sClient.get(closeTransactionUrl, null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						try {
							JSONObject json = new JSONObject(response);
							boolean success = json.optBoolean("success");
							mDialog.dismiss();
							int code = json.optInt("errorCode");
							String message = json.optString("errorMessage");

							// On failure the server's message is shown in an alert, and
							// `notifyError` also reports the code to the page and loads the error
							// page.
							if (!success) {
								new AlertDialog.Builder(activity)
										.setMessage(message)
										.setCancelable(false)
										.setPositiveButton("OK",
													new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
													DialogInterface dialog,
													int id) {
														mDialog.dismiss();
												}
											}).show();

								notifyError(new WGFError(code, message));
							} else {
								Log.i(TAG, "closeTransaction success: " + success+":"+transactionID);
								
								// On success the page callback is not invoked; instead the game
								// view navigates to the server's finish page, e.g.
								// `<gameServer>/shop/done?transaction_id=42`.
								String resultPageUrl = AppConfig.getGameServerURL()+finishUrl+"?transaction_id="+transactionID;
								Log.i(TAG, "closeTransaction resultPageUrl:" + resultPageUrl);
								activity.getGameViewController().loadURL(resultPageUrl);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(e, "");
						}
					}

					@Override
					public void onFailure(Throwable throwable, String response) {
						Log.e(TAG, throwable.toString());
						notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED, throwable.toString()));
					}
				}
			);
	}

	/**
	 * "Get" opens the bank dialog through `Service`, while "Cancel" only closes the alert.
	 */
	private void showInsufficientCoinAlertDialog() {
		mDialog.dismiss();

		String message = "Sorry, you don't have enough MobaCoins.";

		new AlertDialog.Builder(activity).setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Get MobaCoin",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Service.openBankDialog(activity);
						}
					})
				.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					}).show();
	}

	/**
	 * Passes the literal `null` as the error code, so the page's callback receives `error` as
	 * `null`; it also hides the mask view and refreshes the balance button first.
	 */
	public void notifySuccess() {
		String errorCode = "null";
		String description = "null";
		
		// remove mask view
		activity.getGameViewController().removeMaskView();

		// update balance button image
		activity.getGameViewController().updateBalanceButton();

		
		activity.getGameViewController().getWebView().invokeJS(
				"if(window.sphybrid && window.sphybrid.purchaseCallback) "
						+ " window.sphybrid.purchaseCallback.dispatchCompleteEvent("
						+ toJSString(this.callbackId)
						+ ","
						+ errorCode
						+ "," + JSONObject.quote(description) + ");");

	}

	/**
	 * Reports the code to the page before the web view is replaced with the bundled error page.
	 */
	public void notifyError(WGFError wgfError) {
		notifyComplete(String.valueOf(wgfError.getCode()),wgfError.getDescription());

		// show error page
		activity.getGameViewController().getWebView().loadUrl("file:///android_asset/sphybrid/us/html/Error.html");
	}

	/**
	 * `errorCode` is inserted unquoted, as a JS number or `null`, while `description` is
	 * JSON-quoted; a `null` description becomes the string "null" through `String.valueOf`.
	 */
	private void notifyComplete(String errorCode, String description) {
		mDialog.dismiss();
		activity.getGameViewController().getWebView().invokeJS(
			"if(window.sphybrid && window.sphybrid.purchaseCallback) "
					+ " window.sphybrid.purchaseCallback.dispatchCompleteEvent("
					+ toJSString(this.callbackId)
					+ ","
					+ errorCode
					+ "," + JSONObject.quote(String.valueOf(description)) + ");");
	}

	/**
	 * Turns a `null` id into the JS literal `null`, and otherwise into a quoted string, e.g. `3`
	 * becomes `"3"`; a string key still finds the numeric registry slot in JS.
	 */
	private static String toJSString(String value) {
		return value == null ? "null" : JSONObject.quote(value);
	}

	/**
	 * Looks up the transaction by id first, because `Debit.cancelTransaction` takes a
	 * `Transaction` object. Failures are only logged, and the page is not told.
	 */
	private static void cancelTransaction(String transactionID){
		Debit.getTransaction(transactionID, new Debit.IGetTransactionCallback() {
			@Override
			public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error,
					Transaction transaction) {
				switch(status){
				case success:
					cancelTransaction(transaction);
					break;
				default:
					Log.w(TAG, "cancel transaction error");
					break;
				}
			}
		});
	}
	private static void cancelTransaction(Transaction transaction) {
		Debit.cancelTransaction(transaction,
		new Debit.ICancelTransactionCallback() {
			@Override
			public void onComplete(SimpleAPIStatus status,
					com.ralnevan.global.android.lang.Error error,
					Transaction transaction) {
				switch(status){
				case success:
					Log.d(TAG, "canceled transation : " + transaction.getId());
					break;
				default:
					Log.w(TAG, "cancel transaction error");
					break;
				}
			}
		});
	}
}
