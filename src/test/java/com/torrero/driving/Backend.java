package com.torrero.driving;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cyapp.server.CyappServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Test support: the backend replacement on the port of the cyapp.server setting, and a wait that
 * runs the main looper while the app's requests are answered.
 */
public final class Backend {
	private static CyappServer server;

	private Backend() {
	}

	/** Starts the server once, or resets its data to the seed. */
	public static synchronized CyappServer start() throws IOException {
		if (server == null) {
			server = CyappServer.start(Integer.parseInt(Constants.SERVER.substring(Constants.SERVER.lastIndexOf(':') + 1)));
		} else {
			server.reset();
		}
		return server;
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
