/*
 * Creates a new debit transaction for one billing item and takes the user through confirmation.
 * From START it loads item data and balance, asks the server to create the transaction, then shows
 * a confirm dialog whose buttons authorize or cancel it; an insufficient-funds reply moves to a
 * retry dialog. A State field records progress, so resumeTransaction, called on login or on
 * onResume while logged in, redraws the right dialog instead of repeating requests. Every ending
 * passes through finishTransaction, which closes dialogs, releases TransactionLock, unsubscribes
 * from EventHub and notifies the ShardCallback.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;
import android.content.DialogInterface;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.events.EventHub;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.logging.Logger;

/** Internal class that creates a new transaction. */
public final class DebitCreateTransactionShard extends DebitTransactionShard {
  /**
   * Starts at START so the first resumeTransaction loads item data.
   */
  private State state = State.START;
  private Activity activity;

  /**
   * Filled by the item-data load and read in showConfirmDialog for price and display.
   */
  ItemData itemData;
  /**
   * Balance from the same load, shown in the confirm dialog.
   */
  int balance;
  private BillingItem billingItem;

  /** Internal-only transaction states. */
  enum State{
    START,
    CREATING,
    CONFIRM,
    AUTHORIZING,
    NO_MOBACOIN,
  }

  private CreateTransactionRequest transactionCreator;
  private ShardCallback callback;
  protected IBankAnalyticsManager analyticsManager;

  public DebitCreateTransactionShard(Activity activity, BillingItem billingItem, String comment, IBankAnalyticsManager analyticsManager, final ShardCallback callback) {
    // One creator per shard holds the item and comment for the load, create, authorize and cancel
    // calls.
    transactionCreator = new CreateTransactionRequest(activity, billingItem, comment, analyticsManager);
    this.activity = activity;
    this.callback = callback;
    this.billingItem = billingItem;
    this.analyticsManager = analyticsManager;
    EventHub.subscribe(this);
  }

  private synchronized void setState(State newState) {
    Logger.debug("DebitCreateTransactionShard", "CreateTransaction state set to: " + newState);
    state = newState;
  }

  /** Continues the transaction from its current state. */
  public final synchronized void resumeTransaction(){
    switch(state){
      case START: {
        // CREATING is set before loading, so a repeated resume only shows the spinner instead of
        // loading twice.
        setState(State.CREATING);
        showProgressDialog();
        transactionCreator.loadItemData(new CreateTransactionRequest.ItemDataCallback() {
            public void onLoaded(ItemData newItemData, int newBalance) {
              // CONFIRM is set as soon as item data arrives, before the create request answers, so
              // a resume in that window goes to showConfirmDialog.
              setState(State.CONFIRM);
              itemData = newItemData;
              balance = newBalance;
              requestTransaction();
            }
          public void onError(Error err) {handleError(err);}
        });
        break;
      }
      case CREATING: showProgressDialog(); break;
      case CONFIRM: showConfirmDialog(); break;
      case AUTHORIZING: showProgressDialog(); break;
      case NO_MOBACOIN: handleNoMobacoin(); break;
    }
  }

  @Override
  protected final void finishTransaction() {
    // Dialogs close first, then the lock and subscription are released, and the callback runs
    // last.
    DebitDialog.dismissConfirm(activity);
    DebitDialog.dismissProgress(activity);
    DebitDialog.dismissInsufficientFunds(activity);
    TransactionLock.release();
    EventHub.unsubscribe(this);
    callback.onShardFinished(this);
  }

  protected final void handleError(Error error) {
    Logger.warn("DebitCreateTransactionShard", "sendErroToGame called");
    sendError(activity, error);
    finishTransaction();
  }

  protected final void sendCancelToGame() {
    Logger.debug( "DebitCreateTransactionShard", "sendCancelToGame called");
    sendCancel(activity);
    finishTransaction();
  }

  protected final void sendSuccessToGame(Transaction transaction) {
    Logger.debug( "DebitCreateTransactionShard", "sendSuccessToGame called");
    sendSuccess(activity, transaction);
    finishTransaction();
  }

  /** Display a progress dialog. This should display a loading spinner. */
  private boolean showProgressDialog() {
    DebitDialog.showProgress(activity);
    return true;
  }

  /** Show the user a confirmation dialog indicating what they are about to purchase.
   * Allow them to confirm the purchase or cancel it. */
  protected final void showConfirmDialog() {
    Logger.warn( "DebitCreateTransactionShard", "showConfirmDialog called");
    // Clears the spinner left by the load or create step before the confirm dialog opens.
    DebitDialog.dismissProgress(activity);
    // The total is unit price times quantity, for example 30 times 2 gives 60; here it is used
    // only in the analytics reports.
    final int price = itemData.getPrice()*billingItem.getQuantity();

    android.content.DialogInterface.OnClickListener authListener = new android.content.DialogInterface.OnClickListener() {
      public final void onClick(DialogInterface dialog, int which) {
        analyticsManager.reportMobaIapIntentOk("Ralnevan", billingItem.getItem().getId(), "Mobacoin", "" + price);
        Logger.debug( "DebitCreateTransactionShard", "respondOk - auth");
        // AUTHORIZING is set before the request, so a resume during authorization only shows the
        // spinner.
        setState(State.AUTHORIZING);
        showProgressDialog();
        transactionCreator.authorize(new CreateTransactionRequest.AuthorizeCallback() {
          public void onAuthorized(Transaction transaction) { sendSuccessToGame(transaction); }
          public void onError(Error err) { handleError(err); }
        });
      }
    };

    android.content.DialogInterface.OnClickListener cancelListener = new android.content.DialogInterface.OnClickListener() {
      public final void onClick(DialogInterface dialog, int which) {
        Logger.debug( "DebitCreateTransactionShard", "confirmDialog - User selected cancel");
        analyticsManager.reportMobaIapIntentCncl("Ralnevan", billingItem.getItem().getId(), "Mobacoin", "" + price);
        // Unsubscribing before the cancel request means a login or resume event cannot restart the
        // transaction while it is being cancelled.
        EventHub.unsubscribe(DebitCreateTransactionShard.this);
        transactionCreator.cancel(new CreateTransactionRequest.CancelCallback() {
          public void onCancelled() { sendCancelToGame(); }
          public void onError(Error err) { handleError(err); }
        });
      }
    };

    Logger.debug( "DebitCreateTransactionShard", "createTransaction - show confirm");
    // Open the dialog if the activity is active
    if (activity.isFinishing()) {
      Logger.warn( "DebitCreateTransactionShard", "Activity is finishing, so don't show the confirm dialog, we will re-show it once the user comes back");
    } else {
      // State stays CONFIRM while the activity finishes, so the next resume shows this dialog
      // again.
      DebitDialog.showConfirm(activity, billingItem, itemData, balance, authListener, cancelListener);
    }
  }

  protected final void requestTransaction() {
    // The create request ends in one of three ways: the confirm dialog, the insufficient-funds
    // path or the error path.
    transactionCreator.create( new CreateTransactionRequest.CreateCallback() {
      public void onCreated() { showConfirmDialog(); }
      public void onInsufficientFunds() {
        setState(State.NO_MOBACOIN);
        handleNoMobacoin();
      }
      public void onError(Error err) { handleError(err);}
    });
  }

  protected final void handleNoMobacoin() {
    // Any insufficient-funds dialog already open is closed first, so a repeated call leaves only
    // one.
    DebitDialog.dismissInsufficientFunds(activity);
    EventHub.unsubscribe(this);
    RetryListener cb = new RetryListener() {
      public void onRetry() {
        // Retrying resets to START, so resumeTransaction reloads item data and balance and creates
        // the transaction again.
        setState(State.START);
        resumeTransaction();
      }
    };

    // When the dialog helper returns false, this class only logs; it does not call
    // finishTransaction.
    if (!showInsufficientFundsDialog(activity, billingItem, analyticsManager, cb))
      Logger.debug( "DebitCreateTransactionShard", "createTransaction - shard finishing");
  }

  @Override
  public final void onRalnevanLogin() {
    super.onRalnevanLogin();
    Logger.debug("DebitCreateTransactionShard", "onRalnevanLogin has been called");
    resumeTransaction();
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Resume the transaction if the user is logged in.
    if (Ralnevan.__private.isLoggedIn())
    {
      resumeTransaction();
    }
  }
  
  @Override
  public final void onPause() {
    DebitDialog.dismissConfirm(activity);
    DebitDialog.dismissProgress(activity);
    DebitDialog.dismissInsufficientFunds(activity);
    // State is not changed, so onResume redraws the dialog for the step reached.
    super.onPause();
  }
  
  @Override
  public final void onNetworkUnavailable(Activity host)
  {
    super.onNetworkUnavailable(host);
    // Losing the network ends the transaction with an error instead of pausing it.
    Error error = new Error(ErrorMap.NETWORK_UNAVAILABLE);
    handleError(error);
  }
}
