package com.seldenia.mmhatchforimg6486;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * Test support: one content-server stand-in per test JVM, pointed at through the "hatcher.host"
 * setting before Config first loads, and a wait that runs the main looper while background work ends.
 */
public final class TestSupport {
	public static final ContentServer SERVER = startServer();

	private static ContentServer startServer() {
		try {
			ContentServer server = new ContentServer(0);
			server.start();
			System.setProperty("hatcher.host", "127.0.0.1:" + server.getPort());
			return server;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper, its clock kept in step, until done holds: at most about ten seconds. */
	public static boolean waitUntil(BooleanSupplier done) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	private TestSupport() {
	}
}
