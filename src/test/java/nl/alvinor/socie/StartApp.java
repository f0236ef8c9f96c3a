package nl.alvinor.socie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start command's host (README, "Start the app"), run by Surefire on its own: starts the stub
 * server on localhost, runs the launcher under Robolectric, signs in with the account of the
 * system properties socie.email/socie.password (default a seeded one with one membership;
 * socie.community/socie.membership choose among several), waits for MainActivity, prints its
 * visible texts and saves target/start-main.png. Its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String TAG = "StartApp";
    private static final String DEFAULT_EMAIL = "ben@example.org";
    private static final String DEFAULT_PASSWORD = "Ben-pass1";

    @Test
    public void start() throws IOException {
        String email = System.getProperty("socie.email", DEFAULT_EMAIL);
        String password = System.getProperty("socie.password", DEFAULT_PASSWORD);

        MainActivity activity = TestServer.startMain(email, password,
                System.getProperty("socie.community"), System.getProperty("socie.membership"));
        View root = activity.getWindow().getDecorView();

        System.out.println("MainActivity of " + email + ", visible texts:");
        printTexts(root);

        File png = new File("target/start-main.png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
