// Stand-in for the billing SDK (not the real SDK): the init's app check.
package mm.purchasesdk;

class e_2 {
	/** 0 when an app id was given, else INIT_FAIL. */
	static int b(String appId) {
		return appId == null || appId.trim().length() == 0 ? PurchaseCode.INIT_FAIL : 0;
	}
}
