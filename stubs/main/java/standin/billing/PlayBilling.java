// Stand-in for Google Play Billing (com.android.billingclient:billing), not served by the registry: only what this app needs.
package standin.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/** No store is reachable: a purchase attempt finishes unpaid, unless a test recorded the purchase. */
public final class PlayBilling {

	public interface PurchaseListener {
		void onPurchaseFinished(String sku, boolean purchased);
	}

	private static final Set<String> purchased = new HashSet<>();

	private PlayBilling() {
	}

	public static synchronized boolean isPurchased(String sku) {
		return purchased.contains(sku);
	}

	public static void purchase(Activity activity, final String sku, final PurchaseListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(sku, isPurchased(sku));
			}
		});
	}

	/** Only a test's own call may use this: it records a purchase the store would have reported. */
	public static synchronized void recordPurchaseForTest(String sku) {
		purchased.add(sku);
	}

	public static synchronized void reset() {
		purchased.clear();
	}
}
