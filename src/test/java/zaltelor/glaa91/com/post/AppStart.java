/*
 * A manual runner rather than a check: it boots the app under Robolectric with native graphics,
 * renders each screen it reaches to a PNG and prints that screen's visible texts. The login step
 * is optional and driven by system properties. Every wait is a bounded poll of the main looper, so
 * a stalled backend ends the run with the last screen saved instead of hanging.
 */
package zaltelor.glaa91.com.post;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start on this host (README): launches MainActivity, the launcher, under Robolectric
 * against the backend named by -Dbackend.url, saves what it shows as target/start/login.png and
 * prints its texts. With -Dstart.email and -Dstart.password it then logs in and does the same for
 * the device list it reaches (devices.png). Not part of the test suite: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // MainActivity fetches a FirebaseAnalytics instance in onCreate, so the default
        // FirebaseApp must exist first.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(main, "login");
        String email = System.getProperty("start.email"), password = System.getProperty("start.password");
        // Both properties are needed; if either is missing, the run ends after the login picture.
        if (email == null || password == null) return;

        View root = main.findViewById(R.id.fragmentFrame);
        ((EditText) root.findViewById(R.id.et_email)).setText(email);
        ((EditText) root.findViewById(R.id.et_password)).setText(password);
        root.findViewById(R.id.btn_login).performClick();
        Intent next = null;
        // Waits for the login to start the next activity: up to 500 rounds of idling plus a 20 ms
        // sleep, about 10 s in all.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            next = shadowOf(main).getNextStartedActivity();
        }
        // If no activity started, the login screen is saved again under the same name, now showing
        // whatever the failed login left on it.
        if (next == null) {
            show(main, "login");
            return;
        }
        // The list is built from the intent the login started, so it receives the same extras.
        Activity list = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
        View cards = list.findViewById(R.id.recycler_view_room);
        // The same bounded wait, this time for the cards to become visible; the picture is taken
        // even if they never do.
        for (int i = 0; i < 500 && cards.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        show(list, "devices");
    }

    /** Prints the screen's visible texts and saves a picture of it. */
    private static void show(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // No real window lays the views out, so the decor is measured and laid out at exactly 1080
        // by 1920 before it is read or drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("START " + activity.getClass().getSimpleName() + ":" + texts);
        // The bitmap matches the layout size, so the whole decor fits.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        // Creates target/start when it is missing; the PNG is written at quality 100, which PNG
        // ignores because it is lossless.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START saved " + file.getPath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Skips a view and its whole subtree unless the view is VISIBLE, so hidden texts are not
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text becomes one indented line, with inner line breaks shown as " | ".
            texts.append("\n  ").append(((TextView) view).getText().toString().replace("\n", " | "));
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, depth first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
