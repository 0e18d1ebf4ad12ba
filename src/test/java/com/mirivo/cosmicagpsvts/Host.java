package com.mirivo.cosmicagpsvts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import trackingserver.TrackingServer;

/** The host's part in a test run: the tracking-server stand-in, the main looper, permissions. */
final class Host {
    static Path data;

    private Host() {
    }

    /** Starts the server stand-in on a fresh copy of the sample data; the app's setting points at it. */
    static TrackingServer startServer() throws IOException {
        String address = System.getProperty("server.address");
        data = Files.createTempFile("server-data", ".json");
        Files.copy(Paths.get("stubs/server/sample-data.json"), data, StandardCopyOption.REPLACE_EXISTING);
        TrackingServer server = new TrackingServer(data);
        wifi(true);
        int port = server.start(address == null ? 0 : Integer.parseInt(address.substring(address.indexOf(':') + 1)));
        System.setProperty("server.address", "127.0.0.1:" + port);
        return server;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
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
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, connected, connected);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Signs in from the Login screen as a user would. */
    static Login signIn(String username, String password) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.bLogin).performClick();
        return login;
    }

    static boolean started(Activity activity, Class<?> next) {
        android.content.Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent != null && intent.getComponent().getClassName().equals(next.getName());
    }

    /** The message of the last shown alert that is not a progress dialog, or null. */
    static String alertMessage() {
        String message = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.AlertDialog && !(dialog instanceof android.app.ProgressDialog)) {
                message = String.valueOf(shadowOf((android.app.AlertDialog) dialog).getMessage());
            }
        }
        return message;
    }
}
