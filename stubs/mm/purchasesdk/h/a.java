// Stand-in for the billing SDK (not the real SDK): starts a query, "not ordered" until a trade id is found.
package mm.purchasesdk.h;

import mm.purchasesdk.PurchaseCode;

public class a {
	public static void a() {
		PurchaseCode.setStatusCode(PurchaseCode.AUTH_NO_ORDER);
	}
}
