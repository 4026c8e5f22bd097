/*
 * Worker thread for purchase tasks. Requests arrive on the g_2 handler returned by b(), which
 * calls the matching method here. Each method replies to the handler set by a(Handler), reusing
 * the request's what code (0 to 4) with a status in arg1, and PurchaseCode holds the status
 * between steps. The thread must be started before the request handler is built, and a(Handler)
 * must be called before any task runs. The static d_3 is created lazily by e or f and exposed
 * through c().
 */
package mm.purchasesdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import mm.purchasesdk.b.a;
import mm.purchasesdk.e.b;
import mm.purchasesdk.j.c;
import mm.purchasesdk.j.d;

public class f_2 extends HandlerThread
{
	private static a d_3;
	Handler b_3;
	Handler a_3;
	static boolean c_3 = false;
	public f_2(String Name)
	{
		super(Name);
	}

	void a(b_2 request)
	{
		d.a("TaskThread", "init() called");
		int ret = 0;
		// Each setup step returns 0 on success; the first nonzero code is sent as the what-0 reply
		// and the remaining steps are skipped.
		ret = e_2.b(c.c());
		if (ret != 0)
		{
			a(request, ret);
			return;
		}
		ret = b.a();
		if (ret != 0)
		{
			a(request, ret);
			return;
		}
		c.y();
		ret = mm.purchasesdk.c.a.a(request);
		c.e(b.b().b.b);
		a(request, ret);
	}

	private void a(b_2 request, int status)
	{
		Message initQueryRltMsg = a_3.obtainMessage();
		initQueryRltMsg.what = 0;
		initQueryRltMsg.arg1 = status;
		initQueryRltMsg.obj = request;
		initQueryRltMsg.sendToTarget();
	}
	void a(b_2 request, Bundle rsp)
	{
		int ret = mm.purchasesdk.b.b.a(d_3,rsp);

		PurchaseCode.setStatusCode(ret);
		// Code 104 is reported as 102, with OrderId and LeftDay from rsp stored through c.h and
		// c.g and attached as the reply's data; any other code is logged and sent with the status
		// just set.
		if (ret == 104)
		{
			PurchaseCode.setStatusCode(102);
			String id = rsp.getString("OrderId");
			String day = rsp.getString("LeftDay");
			Bundle data = new Bundle();
			data.putString("OrderId", id);
			data.putString("LeftDay", day);
			c.h(id);
			c.g(day);
			Message purchaseQueryRltMsg = a_3.obtainMessage();
			purchaseQueryRltMsg.what = 2;
			purchaseQueryRltMsg.arg1 = 102;
			purchaseQueryRltMsg.obj = request;
			purchaseQueryRltMsg.setData(data);
			purchaseQueryRltMsg.sendToTarget();
		}
		else
		{
			d.c("TaskThread", " order fail =" + ret);

			Message purchaseQueryRltMsg = a_3.obtainMessage();
			purchaseQueryRltMsg.what = 2;
			purchaseQueryRltMsg.arg1 = PurchaseCode.getStatusCode();
			purchaseQueryRltMsg.obj = request;
			purchaseQueryRltMsg.sendToTarget();
		}
	}

	final void b(b_2 request)
	{
		mm.purchasesdk.h.a.a();

		String tradeID = c.v();
		// A null or blank trade ID keeps the current status in the reply; otherwise the status
		// becomes 101.
		if ((tradeID == null) || (tradeID.trim().length() == 0))
		{
			b(request, PurchaseCode.getStatusCode());
		}
		else
		{
			PurchaseCode.setStatusCode(101);
			b(request, 101);
		}
	}

	private void b(b_2 request, int status)
	{
		Message purchaseQueryRltMsg = a_3.obtainMessage();
		purchaseQueryRltMsg.what = 1;
		purchaseQueryRltMsg.arg1 = status;
		purchaseQueryRltMsg.obj = request;
		purchaseQueryRltMsg.sendToTarget();
	}
	public static a c()
	{
		return d_3;
	}
	final void c(b_2 request)
	{
		f(request);
	}

	final void d(b_2 request)
	{
		mm.purchasesdk.i.a purchaseExecutor = new mm.purchasesdk.i.a();
		int ret = purchaseExecutor.a();
		PurchaseCode.setStatusCode(ret);

		Message purchaseQueryRltMsg = a_3.obtainMessage();
		purchaseQueryRltMsg.what = 3;
		purchaseQueryRltMsg.arg1 = ret;
		purchaseQueryRltMsg.obj = request;
		purchaseQueryRltMsg.sendToTarget();
	}
	public static boolean d()
	{
		return c_3;
	}
	final void e(b_2 request)
	{
		if (d_3 == null) {
			d_3 = new a();
		}
		// Only an explicit false sets status 240; null or true keep the current status. This reply
		// carries no request in obj.
		Boolean result = mm.purchasesdk.a.b.a(d_3);
		if( null != result)
		{
			if( !result.booleanValue() )
			{
				PurchaseCode.setStatusCode(240);
			}
		}

		Message licenseCheckRltMsg = a_3.obtainMessage();
		licenseCheckRltMsg.what = 4;
		licenseCheckRltMsg.arg1 = PurchaseCode.getStatusCode();
		licenseCheckRltMsg.sendToTarget();
	}
	private int f(b_2 request)
	{
		if (d_3 == null) {
			d_3 = new a();
		}
		d_3.a(c.t());
		Boolean checkResult = mm.purchasesdk.a.b.a(d_3);
		// Every branch sends a what-2 reply with the current status, only the false branch setting
		// 240 first; c() ignores the returned 104.
		if (checkResult == null)
		{
			d.c("TaskThread", "AuthManager checkAuth ret = null.code=" + PurchaseCode.getStatusCode());

			Message purchaseQueryRltMsg = a_3.obtainMessage();
			purchaseQueryRltMsg.what = 2;
			purchaseQueryRltMsg.arg1 = PurchaseCode.getStatusCode();
			purchaseQueryRltMsg.obj = request;
			purchaseQueryRltMsg.sendToTarget();
		}
		else if (checkResult.booleanValue())
		{
			d.a("TaskThread", "AuthManager checkAuth ret = " + PurchaseCode.getStatusCode());

			Message purchaseQueryRltMsg = a_3.obtainMessage();
			purchaseQueryRltMsg.what = 2;
			purchaseQueryRltMsg.arg1 = PurchaseCode.getStatusCode();
			purchaseQueryRltMsg.obj = request;
			purchaseQueryRltMsg.sendToTarget();
		}
		else
		{
			PurchaseCode.setStatusCode(240);

			Message purchaseQueryRltMsg = a_3.obtainMessage();
			purchaseQueryRltMsg.what = 2;
			purchaseQueryRltMsg.arg1 = PurchaseCode.getStatusCode();
			purchaseQueryRltMsg.obj = request;
			purchaseQueryRltMsg.sendToTarget();
		}
		return 104;
	}

	public void a()
	{
		// getLooper() returns a looper only once the thread has started, so this must run after
		// start().
		b_3 = new g_2(this,this.getLooper());
	}
	public void a(Handler replyHandler)
	{
		this.a_3 = replyHandler;
	}
	public Handler b()
	{
		if (b_3 == null) {
			a();
		}
		return b_3;
	}
}
