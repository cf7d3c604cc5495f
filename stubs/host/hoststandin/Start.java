/*
 * The start: plays Android's part for the app. It starts the backend stand-in, taps the launcher
 * icon under Robolectric, lets the start-up run, prints the screen it reached with its visible
 * texts and writes a screenshot to target/start-screen.png.
 */
package hoststandin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.graphics.Canvas;
import android.view.View;

import com.dalvofen.periodcalendar.AppTest;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import java.io.FileOutputStream;

public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launch.class);
        if (!result.wasSuccessful()) {
            result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static class Launch extends AppTest {
        @Test
        public void tapLauncherIcon() throws Exception {
            Activity activity = launchApp();
            View screen = activity.getWindow().getDecorView();
            StringBuilder fragments = new StringBuilder();
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                fragments.append(' ').append(fragment.getClass().getSimpleName());
            }
            System.out.println("Screen reached: " + activity.getClass().getSimpleName() + " with" + fragments);
            for (String text : visibleTexts(screen)) {
                System.out.println("  " + text);
            }
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/start-screen.png");
        }
    }
}
