/*
 * Request handler on the f_2 thread's looper that sends each what code to the matching f_2 task
 * method and keeps f_2.c_3 in step with the latest message.
 */
package mm.purchasesdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mm.purchasesdk.j.d;

class g_2 extends Handler
{
	final f_2 a;

	g_2(f_2 rs, Looper looper)
	{
		super(looper);

		a = rs;
	}

	@Override
	public void handleMessage(Message taskMsg)
	{
		b_2 request = (b_2)taskMsg.obj;
		d.a("TaskThread", "ReqHandler Handler id:" + Thread.currentThread().getId());
		d.a("TaskThread", "ReqHandler Handler name:" + Thread.currentThread().getName());
		// c_3 is cleared for every message and set again only for a what-2 message with nonzero
		// arg1, so f_2.d() reflects the latest message.
		f_2.c_3 = false;
		switch (taskMsg.what)
		{
		case 0:
			a.a(request);
			break;
		case 1:
			a.b(request);
			break;
		case 2:
			int checkOrderRet = taskMsg.arg1;
			Bundle rsp = taskMsg.getData();
			// arg1 0 goes to c(request); any other value is treated as an order result and passed
			// on with the message's data bundle. Codes 5 and unknown values do nothing.
			if (checkOrderRet == 0)
			{
				a.c(request);
			}
			else
			{
				f_2.c_3 = true;
				a.a(request, rsp);
			}
			break;
		case 3:
			a.d(request);
			break;
		case 4:
			a.e(request);
			break;
		case 5:
		}

		super.handleMessage(taskMsg);
	}
}
