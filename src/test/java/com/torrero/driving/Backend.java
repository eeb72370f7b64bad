package com.torrero.driving;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torrero.driving.entity.Guest;
import com.torrero.driving.entity.User;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.MD5;
import com.torrero.driving.util.PreferenceUtil;

import cyapp.server.CyappServer;
import cyapp.server.Store;

import org.robolectric.RuntimeEnvironment;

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

	/**
	 * Test-only: the paid subscription. Adds member 13900001111 (password "secret1") with the seed's
	 * vehicle 湘A12345 bound; the server itself has no way to create one.
	 */
	public static Store.Member addMember() {
		Store.Member member = new Store.Member();
		member.userId = "90001";
		member.userMobile = "13900001111";
		member.userPasswd = MD5.md5s(MD5.md5s("secret1"));
		member.userName = "张三";
		member.plateNumber = "湘A12345";
		synchronized (server.store()) {
			server.store().members.add(member);
		}
		return member;
	}

	/** The state LoginActivity leaves after a guest login of the seed's 湘A12345. */
	public static AppContext asGuest() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		Guest guest = new Guest();
		guest.userId = "80001";
		guest.vehicleIdent = "07318";
		guest.setPlate("湘A12345");
		app.setGuest(guest);
		return app;
	}

	/** The state LoginActivity leaves after the login of the member that addMember adds. */
	public static AppContext asMember() {
		addMember();
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		User user = new User();
		user.userId = "90001";
		user.userMobile = "13900001111";
		user.userName = "张三";
		user.engineIdent = "07318";
		user.setPlate("湘A12345");
		app.setUser(user);
		app.setGuest(null);
		PreferenceUtil.savePassword(app, "secret1");
		return app;
	}

	/** The class name of the next activity that the activity started. */
	public static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	/** Waits (as waitFor) until the activity starts another; answers that start's intent. */
	public static Intent nextStarted(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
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
