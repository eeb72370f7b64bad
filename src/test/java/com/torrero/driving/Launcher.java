package com.torrero.driving;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.torrero.driving.ui.LoadingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its host would: the backend replacement on this machine, then
 * LoadingActivity, then every screen the app itself opens. For each screen it prints the
 * activity's class and writes target/screens/N-Name.png. Run: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	@Test
	public void start() throws Exception {
		Backend.start();
		Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		for (int n = 1; activity != null && n <= 10; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("SCREEN " + n + ": " + activity.getClass().getName());
			writePng(activity, new File("target/screens/" + n + "-" + activity.getClass().getSimpleName() + ".png"));
			activity = next(activity);
		}
	}

	/** Lets the app run for up to 15 s of its time; returns the screen it opens, if any. */
	private static Activity next(Activity activity) throws Exception {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				return Robolectric.buildActivity(type, intent).setup().get();
			}
		}
		return null;
	}

	private static void writePng(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  wrote " + file.getPath());
	}
}
