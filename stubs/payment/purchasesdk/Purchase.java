// Stand-in for the billing SDK's front class (not the real SDK): no billing service is reached.
// Requests run on the given task thread mm.purchasesdk.f_2; orders answer unpaid unless a test
// calls setPaidForTest(true).
package payment.purchasesdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

import mm.purchasesdk.PurchaseCode;
import mm.purchasesdk.b_2;
import mm.purchasesdk.f_2;
import mm.purchasesdk.j.c;

public class Purchase {
	private static Purchase instance;
	private static volatile boolean paid = false;
	private f_2 task;
	private Handler reply;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	/** For tests only: whether the stand-in billing service accepts orders; forgets earlier orders. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
		c.y();
	}

	/** For tests only: whether the stand-in billing service refuses init. */
	public static void setInitFailForTest(boolean fail) {
		mm.purchasesdk.e.b.refused = fail;
	}

	public void setAppInfo(String appId, String appKey) {
		c.setAppId(appId);
	}

	public void init(Context context, OnPurchaseListener listener) {
		send(0, 0, new b_2(listener), null);
	}

	public void order(Context context, String paycode, OnPurchaseListener listener) {
		c.setPaycode(paycode);
		// arg1 0: the task thread checks the paycode's authorization first
		send(2, 0, new b_2(listener), null);
	}

	public static String getReason(int code) {
		switch (code) {
		case PurchaseCode.INIT_OK: return "init OK";
		case PurchaseCode.ORDER_OK: return "order OK";
		case PurchaseCode.AUTH_OK: return "already ordered";
		case PurchaseCode.INIT_FAIL: return "init failed: no app id";
		case PurchaseCode.INIT_REFUSED: return "init failed: service refused";
		case PurchaseCode.AUTH_NO_ORDER: return "not ordered";
		case PurchaseCode.PAYCODE_ERROR: return "no paycode";
		case PurchaseCode.ORDER_FAIL: return "order failed: not paid";
		default: return "unknown code " + code;
		}
	}

	private synchronized void send(int what, int arg1, b_2 request, Bundle data) {
		if (task == null || !task.isAlive() || reply.getLooper() != Looper.getMainLooper()) {
			task = new f_2("TaskThread");
			task.setDaemon(true);
			task.start();
			reply = new Reply();
			task.a(reply);
		}
		Message msg = task.b().obtainMessage(what, arg1, 0, request);
		if (data != null) {
			msg.setData(data);
		}
		msg.sendToTarget();
	}

	/** Turns the task thread's replies into listener calls on the main thread. */
	private class Reply extends Handler {
		Reply() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			b_2 request = (b_2) msg.obj;
			if (msg.what == 0) {
				request.listener.onInitFinish(msg.arg1);
			} else if (msg.what == 2 && msg.arg1 == PurchaseCode.AUTH_NO_ORDER && !request.submitted) {
				// Not ordered yet: submit the order; the stand-in service pays only when a test said so.
				request.submitted = true;
				Bundle answer = new Bundle();
				if (paid) {
					answer.putString("OrderId", String.valueOf(System.currentTimeMillis()));
				}
				send(2, 1, request, answer);
			} else if (msg.what == 2) {
				HashMap<String, String> info = new HashMap<String, String>();
				for (String key : msg.getData().keySet()) {
					info.put(key, msg.getData().getString(key));
				}
				request.listener.onBillingFinish(msg.arg1, info);
			}
		}
	}
}
