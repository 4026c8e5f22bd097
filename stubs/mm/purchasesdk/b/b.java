// Stand-in for the billing SDK (not the real SDK): reads the billing service's order answer.
package mm.purchasesdk.b;

import android.os.Bundle;

import mm.purchasesdk.PurchaseCode;

public class b {
	/** AUTH_OK when the answer carries an order id, else ORDER_FAIL. */
	public static int a(a auth, Bundle rsp) {
		String id = rsp == null ? null : rsp.getString("OrderId");
		return id != null && id.length() > 0 ? PurchaseCode.AUTH_OK : PurchaseCode.ORDER_FAIL;
	}
}
