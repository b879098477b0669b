package com.ALVANIA;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): does the host's part of starting the app. It starts the manifest's
 * launcher activity, follows what each activity starts to the screen that stays up, prints that
 * screen's class and writes its picture to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {

	/**
	 * Each activity is built and set up in turn, so one that starts another and finishes itself in
	 * onCreate is followed to the page it opens.
	 */
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity started = Robolectric.buildActivity(type, intent).setup().get();
			// A page that finished during setup is not the screen that stays up, but the loop
			// still follows what it started.
			if (!started.isFinishing())
				screen = started;
			intent = shadowOf(started).getNextStartedActivity();
		}
		System.out.println("Screen up: " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView();
		// With mdpi one dp is one pixel, so the w1280dp-h800dp qualifiers set the picture's size
		// in pixels.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// FileOutputStream throws FileNotFoundException if the target folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/screen.png");
	}
}
