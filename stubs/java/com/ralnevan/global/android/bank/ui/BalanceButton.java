/* Stand-in for the platform SDK (com.ralnevan.global.android): billing is not rebuilt.
 * The balance button is a plain label; the stand-in bank holds no coins. */
package com.ralnevan.global.android.bank.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BalanceButton extends TextView {
	public BalanceButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF6A1B9A);
		update();
	}

	public void update() {
		setText("Coins: 0");
	}
}
