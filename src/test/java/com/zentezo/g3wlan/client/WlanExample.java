/*
 * Holds the helpers WlanClientTest uses (credentials, proxy setup, receiver registration and the
 * broadcast wait), plus a test that runs one pass against a CaptivePortal and prints each
 * broadcast. Each client call is followed by next, because the receiver only fills a queue, and
 * the main looper must be run for broadcasts to reach it.
 */
package com.zentezo.g3wlan.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.CaptivePortal;

/**
 * Example: the WLAN client against the portal stand-in, printing each broadcast.
 * Run: mvn test -Dtest=WlanExample
 */
@RunWith(RobolectricTestRunner.class)
public class WlanExample {
	/**
	 * The portal is built with these values, so they are the number it knows and its static
	 * password.
	 */
	static final String USER = "13800138000", PWD = "pass1234";

	/** Java's proxy settings send the client's http and https requests to the stand-in. */
	static void useProxy(int port) {
		for (String p : new String[] { "http", "https" }) {
			// A later call repoints both schemes, as networkFailureGives888 does.
			System.setProperty(p + ".proxyHost", "127.0.0.1");
			System.setProperty(p + ".proxyPort", String.valueOf(port));
		}
	}

	/** Registers for the client's four actions; initContext sends results to this context. */
	static BlockingQueue<Intent> listen(CMCCWLANAuthenticator auth) {
		BlockingQueue<Intent> q = new LinkedBlockingQueue<>();
		IntentFilter f = new IntentFilter(CMCCWLANAuthenticator.ACTION_LOGIN);
		f.addAction(CMCCWLANAuthenticator.ACTION_LOGOUT);
		f.addAction(CMCCWLANAuthenticator.ACTION_LOGIN_CANCELLED);
		f.addAction(CMCCWLANAuthenticator.ACTION_REQUEST_PASSWORD);
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				q.add(i);
			}
		}, f, Context.RECEIVER_NOT_EXPORTED);
		// The receiver is registered before initContext, so no result is broadcast before
		// something listens.
		auth.initContext(ctx);
		return q;
	}

	/** The next broadcast, running the main looper that delivers it. */
	static Intent next(BlockingQueue<Intent> q) throws InterruptedException {
		// Each round idles the main looper, delivering pending broadcasts, then waits 20 ms, so
		// the wait lasts about 20 seconds before the AssertionError.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent in = q.poll(20, TimeUnit.MILLISECONDS);
			if (in != null)
				return in;
		}
		throw new AssertionError("no broadcast");
	}

	static void print(Intent in) {
		// Builds the action followed by key=value for each extra.
		StringBuilder sb = new StringBuilder(in.getAction());
		if (in.getExtras() != null)
			for (String k : in.getExtras().keySet())
				sb.append(' ').append(k).append('=').append(in.getExtras().get(k));
		System.out.println(sb);
	}

	@Test
	public void run() throws Exception {
		CaptivePortal portal = new CaptivePortal(USER, PWD);
		useProxy(portal.getPort());
		CMCCWLANAuthenticator auth = CMCCWLANAuthenticator.getInstance();
		BlockingQueue<Intent> q = listen(auth);
		// Order: password request, a wrong login, then the right one, a login check, logout and a
		// second check.
		auth.requestPassword(USER);
		print(next(q));
		auth.login(USER, "wrong", CMCCWLANAuthenticator.MODE_STATIC_PWD);
		print(next(q));
		auth.login(USER, PWD, CMCCWLANAuthenticator.MODE_STATIC_PWD);
		print(next(q));
		System.out.println("checkIsLoginned=" + CMCCWLANAuthenticator.checkIsLoginned());
		auth.logout();
		print(next(q));
		System.out.println("checkIsLoginned=" + CMCCWLANAuthenticator.checkIsLoginned());
		portal.stop();
	}
}
