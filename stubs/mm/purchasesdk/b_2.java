// Stand-in for the billing SDK (not the real SDK): one request passed through the task thread.
package mm.purchasesdk;

import payment.purchasesdk.OnPurchaseListener;

public class b_2 {
	public final OnPurchaseListener listener;
	/** Set once an order has gone to the billing service. */
	public boolean submitted;

	public b_2(OnPurchaseListener listener) {
		this.listener = listener;
	}
}
