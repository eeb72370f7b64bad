/*
 * Writes a user, a password and a route start and end through PreferenceUtil, then drops
 * Robolectric's in-memory SharedPreferences cache and reads everything back. The values must
 * therefore have reached the preferences file, not just an object held in memory.
 */
package com.torrero.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.torrero.driving.entity.User;
import com.torrero.driving.util.AppContext;
import com.torrero.driving.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

	@Test
	public void savedStateSurvivesRestart() throws Exception {
		AppContext app = Backend.asGuest();
		// Before any route is saved, the start reads back as null.
		assertNull(PreferenceUtil.getRouteStart(app));
		User user = new User();
		user.userId = "90001";
		user.userMobile = "13900001111";
		// The plate is given with a lower-case letter and is expected back upper-cased: 湘a12345
		// becomes 湘A12345.
		user.setPlate("湘a12345");
		// The user is only set on the app here, yet loadUser finds it after the reload, so setUser
		// is expected to write the user through.
		app.setUser(user);
		PreferenceUtil.savePassword(app, "secret1");
		PreferenceUtil.saveRouteInfo(app, new PoiItem("五一广场", new LatLonPoint(28.196, 112.977), "", ""),
				new PoiItem("橘子洲", new LatLonPoint(28.185, 112.958), "", ""));
		// isFirstOpen answers true here and false after the reload, so the call itself is expected
		// to record that the app has been opened.
		assertTrue(PreferenceUtil.isFirstOpen(app));

		// a new process reads the preferences file again
		ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
		User loaded = PreferenceUtil.loadUser(app);
		assertEquals("90001 13900001111 湘A12345", loaded.userId + " " + loaded.userMobile + " " + loaded.getPlate());
		// The guest record is not written by this test; it is expected to show the same
		// upper-cased plate plus an ident and id that were never set here.
		assertEquals("湘A12345 07318 80001", PreferenceUtil.loadGuest(app).getPlate() + " "
				+ PreferenceUtil.loadGuest(app).vehicleIdent + " " + PreferenceUtil.loadGuest(app).userId);
		assertEquals("secret1", PreferenceUtil.getPassword(app));
		assertFalse(PreferenceUtil.isFirstOpen(app));
		PoiItem start = PreferenceUtil.getRouteStart(app);
		PoiItem end = PreferenceUtil.getRouteEnd(app);
		// The coordinates must round-trip exactly: 28.196 and 112.977 print back unchanged.
		assertEquals("五一广场 28.196 112.977", start.getTitle() + " " + start.getLatLonPoint().getLatitude() + " "
				+ start.getLatLonPoint().getLongitude());
		assertEquals("橘子洲 28.185 112.958", end.getTitle() + " " + end.getLatLonPoint().getLatitude() + " "
				+ end.getLatLonPoint().getLongitude());
	}
}
