/*
 * Runs the Launch test through JUnitCore from a plain main method, so that Robolectric can bring
 * the app up outside a normal test run. Launch starts the stub server, finds the launcher activity
 * through the package manager, and drives it through setup. It then idles the main looper, lays
 * out and draws the decor view at 480x800 into a bitmap saved as PNG, and walks the view tree to
 * print every visible text.
 */
package com.evvino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.StubServer;

/**
 * Starts the app, stub server included, from the manifest's launcher activity under Robolectric, saves a
 * screenshot of the first screen as target/first-screen.png and prints its texts:
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.evvino.RunApp
 */
public class RunApp {

    /**
     * The Android work all happens inside Launch, because only RobolectricTestRunner sets up the
     * Android environment that those classes need.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exits with 0 only when every test passed, so a calling script can check the result.
        // System.exit also ends the JVM even if non-daemon threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes draw() render real pixels, so the saved screenshot shows the
     * screen.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {

        @Test
        public void launch() throws Exception {
            // The stub server is started before the activity is built, so it is already up when
            // the first screen is created.
            StubServer.start();
            // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity. If there
            // is none it returns null, and the next statement then fails with a
            // NullPointerException.
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and becoming visible.
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            // Runs the tasks posted to the main looper during startup, so their UI changes are in
            // place before the view is drawn.
            shadowOf(Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView();
            // EXACTLY specs force the window to 480x800 whatever the default display size is.
            // These numbers must match the bitmap's size, or part of the screen is cut off or left
            // empty.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, so the target directory
            // must already exist there. Otherwise FileOutputStream throws FileNotFoundException.
            File file = new File("target/first-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + launcher.getName() + "; screenshot: " + file.getAbsolutePath());
            printTexts(root);
        }

        /**
         * Walks the tree depth-first and prints each visible TextView, checking only that view's
         * own visibility and not its parents'. When the text is empty and a hint is set, the hint
         * is printed in brackets, so an empty field with the hint "User" prints "  [User]".
         */
        private static void printTexts(View view) {
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                TextView text = (TextView) view;
                System.out.println("  " + text.getText() + (text.getHint() != null && text.getText().length() == 0
                        ? "[" + text.getHint() + "]" : ""));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
