/*
 * Launches the app under Robolectric the way the platform would: the Application first, then the
 * activity named by the package's launch intent. Before that, the phone-state permission is
 * granted and Wi-Fi is reported as connected. If app.user is set, it signs in on that screen and
 * then either prints the alert message or starts the activity the sign-in requested. Finally it
 * draws the current window into target/screen.png using native graphics and prints every visible
 * text, with hints in brackets for empty fields.
 */
package com.mirivo.cosmicagpsvts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in its host as Android does (README): the Application, then the manifest's
 * launcher activity; saves the screen as target/screen.png and prints the texts on it. With
 * -Dapp.user and -Dapp.password it first signs in on the launcher's screen and shows the next one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Host.wifi(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // start resolves the class named in the intent, so any launcher activity works without
        // being named here.
        Activity activity = start(launch);
        String user = System.getProperty("app.user");
        if (user != null) {
            Host.typeAndLogIn(activity, user, System.getProperty("app.password", ""));
            // Copied into an effectively final local so the lambda can use it while activity is
            // reassigned below.
            Activity login = activity;
            // Waits for either outcome: an activity started after a successful sign-in, or an
            // alert, which counts as a refusal.
            Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || Host.alertMessage() != null);
            System.out.println(Host.alertMessage() != null ? "Sign-in answer: " + Host.alertMessage() : "Signed in");
            if (Host.alertMessage() == null) {
                activity = start(shadowOf(login).getNextStartedActivity());
            }
        }
        View screen = activity.getWindow().getDecorView();
        // Uses the size of the laid-out decor view. NATIVE graphics mode makes drawing produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create
        // directories.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + activity.getClass().getSimpleName() + ", screen in target/screen.png:");
        print(screen);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void print(View view) {
        // TextViews that are not shown, including those inside hidden parents, are skipped.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty text falls back to its hint in brackets. If there is neither text nor hint,
            // nothing is printed.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint() == null ? null : "[" + text.getHint() + "]";
            if (shown != null) {
                System.out.println("  " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
