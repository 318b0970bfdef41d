/* Stand-in for the platform SDK (com.ralnevan.global.android): billing is not rebuilt.
 * It answers unpaid: continueTransaction cancels, unless a test's own call to answerPaidForTest says otherwise. */
package com.ralnevan.global.android.bank;

import android.app.Activity;

import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.SimpleAPIStatus;

public class Debit {
	private static boolean paid = false;

	public interface IGetTransactionCallback {
		void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
	}

	public interface IContinueTransactionCallback {
		void onComplete(CancelableAPIStatus status, Error error, Transaction transaction);
	}

	public interface ICancelTransactionCallback {
		void onComplete(SimpleAPIStatus status, Error error, Transaction transaction);
	}

	/** For tests only: whether the stand-in bank answers the next payments as paid. */
	public static void answerPaidForTest(boolean answerPaid) {
		paid = answerPaid;
	}

	public static void getTransaction(String transactionId, IGetTransactionCallback callback) {
		Error error = Error.checkInitialized();
		if (error == null && (transactionId == null || transactionId.length() == 0)) {
			error = new Error(Error.INVALID_PARAMETER, "transaction id is empty");
		}
		if (error != null) {
			callback.onComplete(SimpleAPIStatus.error, error, null);
		} else {
			callback.onComplete(SimpleAPIStatus.success, null, new Transaction(transactionId));
		}
	}

	public static void continueTransaction(Activity activity, Transaction transaction,
			IContinueTransactionCallback callback) {
		callback.onComplete(paid ? CancelableAPIStatus.success : CancelableAPIStatus.cancel, null, transaction);
	}

	public static void cancelTransaction(Transaction transaction, ICancelTransactionCallback callback) {
		callback.onComplete(SimpleAPIStatus.success, null, transaction);
	}
}
