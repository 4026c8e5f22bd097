/*
 * Drives the CMCCWLANAuthenticator from getInstance against a new CaptivePortal per test, reached
 * through the JVM proxy properties, and reads each result as the next broadcast. setUp starts the
 * portal, points the proxies at it and registers the receiver through WlanExample.listen, which
 * also calls initContext; tearDown stops the portal. Each getter uses -9 as its default, so a
 * missing extra fails the check.
 */
package com.zentezo.g3wlan.client;

import static com.zentezo.g3wlan.client.CMCCWLANAuthenticator.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.CaptivePortal;

@RunWith(RobolectricTestRunner.class)
public class WlanClientTest {
	private static final String USER = WlanExample.USER, PWD = WlanExample.PWD;
	private final CMCCWLANAuthenticator auth = getInstance();
	private CaptivePortal portal;
	private BlockingQueue<Intent> q;

	@Before
	public void setUp() throws Exception {
		portal = new CaptivePortal(USER, PWD);
		WlanExample.useProxy(portal.getPort());
		q = WlanExample.listen(auth);
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	private Intent next() throws InterruptedException {
		return WlanExample.next(q);
	}

	private Intent login(String pwd, int mode) throws InterruptedException {
		auth.login(USER, pwd, mode);
		return next();
	}

	@Test
	public void loginThenAlreadyLoggedInThenLogout() throws Exception {
		assertFalse(checkIsLoginned());
		Intent in = login(PWD, MODE_STATIC_PWD);
		assertEquals(ACTION_LOGIN, in.getAction());
		assertEquals(0, in.getIntExtra(EXTRA_LOGIN_RESULT, -9));
		assertTrue(checkIsLoginned());
		// Logging in again while already logged in gives result 1, and so does requestPassword
		// below.
		assertEquals(1, login(PWD, MODE_STATIC_PWD).getIntExtra(EXTRA_LOGIN_RESULT, -9));
		auth.requestPassword(USER);
		assertEquals(1, next().getIntExtra(EXTRA_PWD_RESULT, -9));
		auth.logout();
		in = next();
		assertEquals(ACTION_LOGOUT, in.getAction());
		assertTrue(in.getBooleanExtra(EXTRA_LOGOUT_RESULT, false));
		assertFalse(checkIsLoginned());
	}

	@Test
	public void wrongPasswordGivesPortalCodeAndReason() throws Exception {
		Intent in = login("wrong", MODE_STATIC_PWD);
		assertEquals(-1, in.getIntExtra(EXTRA_LOGIN_RESULT, -9));
		// The portal's own failure code 3 comes back together with ErrorMessages' text for that
		// code.
		assertEquals(3, in.getIntExtra(EXTRA_LOGIN_FAILED_CODE, -9));
		assertEquals(ErrorMessages.getLoginErrorMessage(3), in.getStringExtra(EXTRA_LOGIN_FAILED_REASON));
		assertFalse(checkIsLoginned());
	}

	@Test
	public void cancelDuringLoginIsBroadcastAndStaysOffline() throws Exception {
		ProxySelector def = ProxySelector.getDefault();
		// This selector wraps the default one and calls cancelLogin when the client opens its
		// connection, so the cancel lands mid-login; the finally block restores the default for
		// later tests.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				auth.cancelLogin(); // while the guide page is requested
				return def.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				def.connectFailed(uri, sa, e);
			}
		});
		Intent in;
		try {
			in = login(PWD, MODE_STATIC_PWD);
		} finally {
			ProxySelector.setDefault(def);
		}
		assertEquals(ACTION_LOGIN_CANCELLED, in.getAction());
		assertFalse(checkIsLoginned());
	}

	@Test
	public void requestPasswordForUnknownAndKnownNumberThenDynamicLogin() throws Exception {
		auth.requestPassword("13900000000");
		// An unknown number gives -1 and the known one 0; the password the portal sent then logs
		// in under the random-password mode.
		assertEquals(-1, next().getIntExtra(EXTRA_PWD_RESULT, -9));
		auth.requestPassword(USER);
		assertEquals(0, next().getIntExtra(EXTRA_PWD_RESULT, -9));
		assertEquals(0, login(portal.sentPassword(USER), MODE_RANDOM_PWD).getIntExtra(EXTRA_LOGIN_RESULT, -9));
	}

	@Test
	public void networkFailureGives888() throws Exception {
		// The port is bound and then closed, so connections to it are refused, and both login and
		// logout must report 888.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			WlanExample.useProxy(s.getLocalPort()); // closed below: nothing listens
		}
		Intent in = login(PWD, MODE_STATIC_PWD);
		assertEquals(-1, in.getIntExtra(EXTRA_LOGIN_RESULT, -9));
		assertEquals(888, in.getIntExtra(EXTRA_LOGIN_FAILED_CODE, -9));
		assertEquals(ErrorMessages.getLoginErrorMessage(888), in.getStringExtra(EXTRA_LOGIN_FAILED_REASON));
		auth.logout();
		in = next();
		// The default here is true, so only a broadcast false passes.
		assertFalse(in.getBooleanExtra(EXTRA_LOGOUT_RESULT, true));
		assertEquals(888, in.getIntExtra(EXTRA_LOGOUT_FAILED_CODE, -9));
		assertEquals(ErrorMessages.getLogoutErrorMessage(888), in.getStringExtra(EXTRA_LOGOUT_FAILED_REASON));
	}
}
