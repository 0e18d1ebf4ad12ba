/*
 * Test helpers shared by the Robolectric tests. startServer copies the sample data to a temp file,
 * starts TrackingServer on that file and publishes its port in the server.address system property.
 * editServer rewrites the same file, so startServer must run first. waitFor drives the main looper
 * while it polls a condition. signIn and signedIn type credentials into Login and build the
 * activity it starts. pickImage and Gallery answer the app's gallery pick with a generated file.
 * The other helpers read texts, click views by their text and set up the network state.
 */
package com.mirivo.cosmicagpsvts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import trackingserver.TrackingServer;

/** The host's part in a test run: the tracking-server stand-in, the main looper, permissions. */
final class Host {
    /**
     * Path of the current run's server data file; it stays null until startServer has run.
     */
    static Path data;

    private Host() {
    }

    /** Starts the server stand-in on a fresh copy of the sample data; the app's setting points at it. */
    static TrackingServer startServer() throws IOException {
        String address = System.getProperty("server.address");
        data = Files.createTempFile("server-data", ".json");
        Files.copy(Paths.get("stubs/server/sample-data.json"), data, StandardCopyOption.REPLACE_EXISTING);
        TrackingServer server = new TrackingServer(data);
        // Wi-Fi is reported as connected before the app makes any request.
        wifi(true);
        int port = server.start(address == null ? 0 : Integer.parseInt(address.substring(address.indexOf(':') + 1)));
        // The port that start returns is written back, so later calls and the app read the same
        // address.
        System.setProperty("server.address", "127.0.0.1:" + port);
        return server;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time, so the ten seconds include the time spent idling the
        // looper.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idling runs work posted to the main thread, and the short sleep gives other threads
            // time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The device's networks: a mobile one that is off, and Wi-Fi, connected or not. */
    static void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", connected));
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        // Both the available flag and the connected flag follow the connected argument.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, connected, connected);
        // newInstance takes no type name, so the name is set by reflection.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Signs in from the Login screen as a user would. */
    static Login signIn(String username, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        typeAndLogIn(login, username, password);
        return login;
    }

    static void typeAndLogIn(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.bLogin).performClick();
    }

    /** Signs in as the sample account and opens the MainActivity that Login starts. */
    static MainActivity signedIn() {
        Login login = signIn("demo", "demo123");
        waitFor(() -> started(login, MainActivity.class));
        // The activity is built from the intent Login started, so it receives whatever extras
        // Login put in it.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Changes the server's data file, as a run may while the app runs. */
    static void editServer(String from, String to) throws IOException {
        String text = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
        // A search text that is not found fails the test at once, instead of leaving the data
        // silently unchanged.
        if (!text.contains(from)) {
            throw new AssertionError("not in the server data: " + from);
        }
        // replace changes every occurrence, not only the first.
        Files.write(data, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the shown view whose text this is. */
    static void click(View parent, String text) {
        // Matches the exact full text. Every matching TextView in the tree is clicked, buttons
        // included, not just the first one.
        if (parent instanceof TextView && text.equals(((TextView) parent).getText().toString())) {
            parent.performClick();
        } else if (parent instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                click(((ViewGroup) parent).getChildAt(i), text);
            }
        }
    }

    /** What the Maps stand-in shows for the map fragment with this id. */
    static String map(android.support.v4.app.FragmentManager fragments) {
        // The map fragment's view must be a TextView that describes the map.
        return ((TextView) fragments.findFragmentById(R.id.map).getView()).getText().toString();
    }

    /** The host's gallery: the picker answers with a photo, larger than the screen, whose file the media provider names. */
    static String pickImage(Activity activity) throws IOException {
        // The 1000 by 1000 PNG is larger than the screen, so the app has to scale it down.
        File photo = File.createTempFile("photo", ".png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Gallery reads this static path, so it must be set before the provider answers a query.
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The activity must already have asked for a result, for example after its profile image
        // was clicked.
        android.content.Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!android.content.Intent.ACTION_PICK.equals(pick.getAction())) {
            throw new AssertionError("no gallery pick: " + pick);
        }
        // The result carries the media URI, which the app resolves through Gallery to the temp
        // file.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(uri));
        return photo.getPath();
    }

    /** The host's media provider: every image it is asked for lies in the last picked file. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor media = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            media.addRow(new Object[] {path});
            return media;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update change no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static boolean started(Activity activity, Class<?> next) {
        // Peeking leaves the intent queued, so a later getNextStartedActivity still returns it.
        android.content.Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent != null && intent.getComponent().getClassName().equals(next.getName());
    }

    /** The message of the last shown alert that is not a progress dialog, or null. */
    static String alertMessage() {
        String message = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so progress dialogs have to be excluded
            // explicitly.
            if (dialog instanceof android.app.AlertDialog && !(dialog instanceof android.app.ProgressDialog)) {
                message = String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage());
            }
        }
        return message;
    }
}
