// Stand-in for the billing SDK (not the real SDK): unsubscribe; the stand-in keeps no subscriptions.
package mm.purchasesdk.i;

import mm.purchasesdk.PurchaseCode;

public class a {
	public int a() {
		return PurchaseCode.AUTH_NO_ORDER;
	}
}
