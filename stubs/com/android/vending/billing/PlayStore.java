// Stand-in for Google Play billing, which can't be had here: a purchase never goes through, unless
// a test's own call to setPurchased says that it does.
package com.android.vending.billing;

import android.content.Context;

public class PlayStore {

	private static boolean purchased = false;

	/** For tests only: what the store answers to every purchase from now on. */
	public static void setPurchased(boolean answer) {
		purchased = answer;
	}

	/** Asks the store to buy the product; true when it was paid for. */
	public static boolean purchase(Context context, String productId) {
		return purchased;
	}
}
