// Stand-in for the billing SDK (not served by any registry). It takes no payment: every request
// answers unpaid and grants nothing, unless a test's own call to setPaid(true) makes it report paid.
package cn.egame.terminal.paysdk;

import android.app.Activity;

public final class p {
	private static boolean paid;

	/** For tests only. */
	public static void setPaid(boolean _paid) {
		paid = _paid;
	}

	public static void a(Activity activity, String code, q listener) {
		if (paid) {
			listener.a();
		}
	}
}
