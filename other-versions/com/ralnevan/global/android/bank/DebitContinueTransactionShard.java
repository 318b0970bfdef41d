/*
 * Continues a payment transaction that already exists on the server, identified by its id. It
 * loads the transaction and the user's balance, checks the first item's price against that
 * balance, then either shows a confirm dialog or cancels and takes the insufficient-funds path. A
 * State field records the step reached, so resumeTransaction can redraw the matching dialog after
 * login instead of restarting. Authorize, cancel and error paths all end in finishTransaction,
 * which closes dialogs, releases TransactionLock, leaves EventHub and reports to the
 * ShardCallback.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;
import android.content.DialogInterface;

import com.ralnevan.global.android.events.EventHub;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.logging.Logger;

/** Internal class that continues an existing transaction. */
public final class DebitContinueTransactionShard extends DebitTransactionShard {
  /**
   * Starts at START so the first resumeTransaction loads the transaction.
   */
  private State state = State.START;
  private Activity activity;

  // Loads and authorizes the transaction being continued.
  private ContinueTransactionRequest transactionLoader;

  // Variables that are valid only during the transaction.
  private String transactionId;
  private Transaction currentTransaction;
  /**
   * Set from the load result and compared against the item price in showConfirmDialog.
   */
  private int mobacoinBalance;
  /**
   * Set only when the loaded transaction has at least one item; used in analytics reports.
   */
  private String itemId;
  /**
   * Passed to the insufficient-funds dialog; stays null if the loaded transaction had no items.
   */
  private BillingItem billingItem;

  private enum State{
    START,
    CREATING,
    CONFIRM,
    AUTHORIZING,
    NO_MOBACOIN
  }
  
  protected IBankAnalyticsManager analyticsManager;
  private ShardCallback callback;

  public DebitContinueTransactionShard(Activity activity, String transactionId, IBankAnalyticsManager analyticsManager, final ShardCallback callback) {
    // One loader per shard, bound to this transaction id; it serves both load and authorize.
    this.transactionLoader = new ContinueTransactionRequest(transactionId, analyticsManager);
    this.activity = activity;
    this.transactionId = transactionId;
    this.analyticsManager = analyticsManager;
    this.callback = callback;
    // Subscribing lets login and network events reach this shard; finishTransaction,
    // handleNoMobacoin and the cancel listener each unsubscribe.
    EventHub.subscribe(this);
  }

  /**
   * Synchronized on the same monitor as resumeTransaction, so a state change cannot interleave
   * with the switch reading it.
   */
  private synchronized void setState(State newState) {
    Logger.debug("DebitContinueTransactionShard", "continueTransaction state set to: " + newState);
    state = newState;
  }

  /** Continues the transaction from its current state. */
  public final synchronized void resumeTransaction(){
    // CREATING and AUTHORIZING only redraw the spinner, because their request is already running
    // and restarting would send it twice.
    switch(state){
      case START: startTransaction(); break;
      case CREATING: showProgressDialog(); break;
      case CONFIRM: showConfirmDialog(); break;
      case AUTHORIZING: showProgressDialog(); break;
      case NO_MOBACOIN: handleNoMobacoin(); break;
    }
  }

  /** Restart the transaction process from the beginning. */
  public final void startTransaction(){
    // State changes before the UI work is posted, so a resume arriving meanwhile shows the spinner
    // instead of starting a second load.
    setState(State.CREATING);
    this.activity.runOnUiThread(new Runnable() { public void run() {
      Logger.debug("DebitContinueTransactionShard", "continueTransaction - start");
      showProgressDialog();
      transactionLoader.load(new ContinueTransactionRequest.LoadCallback() {
        public void onLoaded(Transaction transaction, int balance) {
          setState(State.CONFIRM);
          mobacoinBalance = balance;
          currentTransaction = transaction;
          // A transaction with no items leaves billingItem and itemId from any earlier load
          // unchanged.
          if(currentTransaction.getItems().size() > 0){
            billingItem = (BillingItem) currentTransaction.getItems().get(0);
            itemId = billingItem.getItem().getId();
          }
          showConfirmDialog();
        }
        public void onError(Error err) {
          handleError(err);
        }
      });
    }});
    
  }

  @Override
  public final void finishTransaction() {
    // Dialogs are closed first, then the lock and subscription are released, and the callback runs
    // last, once the shard is fully done.
    DebitDialog.dismissConfirm(activity);
    DebitDialog.dismissProgress(activity);
    DebitDialog.dismissInsufficientFunds(activity);
    TransactionLock.release();
    EventHub.unsubscribe(this);
    callback.onShardFinished(this);
  }

  protected final void handleError(Error error) {
    // The error reaches the game before the shard tears itself down.
    sendError(activity, error);
    finishTransaction();
  }

  protected final void sendCancelToGame() {
    sendCancel(activity);
    finishTransaction();
  }

  protected final void sendSuccessToGame(Transaction transaction) {
    Logger.warn( "DebitContinueTransactionShard", "sendSuccessToGame called");
    sendSuccess(activity, transaction);
    finishTransaction();
  }

  protected final boolean showProgressDialog() {
    DebitDialog.showProgress(activity);
    return true;
  }

  // Auto-continue the transaction when Ralnevan Login has returned us to an active state
  @Override
  public final void onRalnevanLogin() {
    // The base handler runs before the transaction resumes.
    super.onRalnevanLogin();
    Logger.debug( "DebitContinueTransactionShard", "onRalnevanLogin has been called");
    resumeTransaction();
  }

  // Dismiss any open dialogs.
  @Override
  public final void onPause() {
    DebitDialog.dismissConfirm(activity);
    DebitDialog.dismissProgress(activity);
    DebitDialog.dismissInsufficientFunds(activity);
    // State is left unchanged, so a later resumeTransaction redraws the dialog for the same step.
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

  protected final void showConfirmDialog() {
    Logger.debug("DebitContinueTransactionShard", "continueTransaction - showing confirm dialog");
    BillingItem bItem = (BillingItem) currentTransaction.getItems().get(0);
    ItemData item = bItem.getItem();
    final String id = item.getId();
    // The price is taken as positive, so a stored price of -50 is checked as 50; with a balance of
    // 40 that takes the insufficient-funds branch.
    final int price = Math.abs(item.getPrice());

    // The check is strict, so a balance equal to the price is allowed.
    if (price > mobacoinBalance) {
      Logger.debug("DebitContinueTransactionShard", "continueTransaction - no funds");
      analyticsManager.reportContinueTransactionFail(transactionId, itemId, "Insufficient funds");
      Logger.info("DebitContinueTransactionShard", "continueTransaction - cancel");
      // The server transaction is cancelled before the insufficient-funds dialog appears.
      TransactionCanceller.cancel(transactionId);
      setState(State.NO_MOBACOIN);
      handleNoMobacoin();
    } else {
      android.content.DialogInterface.OnClickListener authListener = new android.content.DialogInterface.OnClickListener() {
        public final void onClick(DialogInterface dialog, int which) {
          Logger.debug("DebitContinueTransactionShard", "continueTransaction - authorize");
          analyticsManager.reportMobaIapIntentOk("Ralnevan", id, "Mobacoin", "" + price);
          // AUTHORIZING is set before the request, so a resume during authorization only shows the
          // spinner.
          setState(State.AUTHORIZING);
          showProgressDialog();
          transactionLoader.authorize(new ContinueTransactionRequest.AuthorizeCallback() {
            public void onError(Error err) { handleError(err);}
            public void onAuthorized(Transaction transaction) { sendSuccessToGame(transaction);}
          });
        }

      };

      android.content.DialogInterface.OnClickListener cancelListener = new android.content.DialogInterface.OnClickListener() {
        public final void onClick(DialogInterface dialog, int which) {
          Logger.debug( "DebitContinueTransactionShard", "continueTransaction - cancel");
          analyticsManager.reportMobaIapIntentCncl("Ralnevan", id, "Mobacoin", "" + price);
          // Unsubscribing before the cancel request means a login event cannot resume the
          // transaction while it is being cancelled.
          EventHub.unsubscribe(DebitContinueTransactionShard.this);
          Debit.cancelTransaction(transactionId, new Debit.ICancelTransactionCallback() {
            public void onComplete(SimpleAPIStatus status, Error error, Transaction txn) {
              // Only the error status counts as failure; any other status is reported to the game
              // as a cancel.
              if (status == SimpleAPIStatus.error) {
                Logger.debug("DebitContinueTransactionShard", "continueTransaction - cancel error", error);
                analyticsManager.reportContinueTransactionFail(transactionId, itemId, "Failed to cancel when user selected cancel" + error.getMessage());
                handleError(error);
              } else {
                Logger.debug("DebitContinueTransactionShard", "continueTransaction - cancel success");
                analyticsManager.reportContinueTransactionCancel(transactionId, itemId);
                sendCancelToGame();
              }
            }
          });
        }
      };

      // Open the dialog if the activity is active
      if (activity.isFinishing()) {
        // State stays CONFIRM, so the next resumeTransaction calls showConfirmDialog again.
        Logger.warn( "DebitContinueTransactionShard", "Activity is finishing, so don't show the confirm dialog, we will re-show it once the user comes back");
      } else {
        DebitDialog.showConfirm(activity, bItem, item, mobacoinBalance, authListener, cancelListener);
      }
    }
  }

  private void handleNoMobacoin() {
    // Any insufficient-funds dialog already open is closed first, so a repeated call leaves only
    // one.
    DebitDialog.dismissInsufficientFunds(activity);

    EventHub.unsubscribe(this);
    
    RetryListener cb = new RetryListener() {
      public void onRetry() {
        // Retrying resets to START, so resumeTransaction reloads the transaction and balance from
        // scratch.
        setState(State.START);
        resumeTransaction();
      }
    };
    
    // When the dialog helper returns false, this class only logs; it does not call
    // finishTransaction.
    if (!showInsufficientFundsDialog(activity, billingItem, analyticsManager, cb))
      Logger.debug( "DebitContinueTransactionShard", "continueTransaction - shard finishing");
  }
}
