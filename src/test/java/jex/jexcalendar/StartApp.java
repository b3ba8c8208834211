package jex.jexcalendar;

import static jex.jexcalendar.AppTestSupport.field;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/**
 * The start example (not part of the test run): the host's part of starting the app. Run with
 * mvn -B test -Dtest=StartApp; with -Drobolectric.graphicsMode=NATIVE (x86_64 Linux only) it
 * also writes the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		JexCalendarActivity a = AppTestSupport.startMain().get();
		CalendarView cv = field(a, "cv");
		System.out.println("Year shown: " + cv.getYear() + ", selected: "
				+ cv.getYear() + "/" + cv.getMonth() + "/" + cv.getDay());

		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
			System.out.println("For a picture of the screen (x86_64 Linux): add -Drobolectric.graphicsMode=NATIVE");
			return;
		}
		View root = a.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/start.png");
	}
}
