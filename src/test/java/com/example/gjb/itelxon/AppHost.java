package com.example.gjb.itelxon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.RFGunMeister;

/**
 * The host's part in the tests: WiFi, the RFGunMeister stand-in on this machine, the screens that
 * an activity starts, the scanner's decoded result and the results handed back.
 */
final class AppHost {
    static final String CODE = "ABC123";
    static RFGunMeister server;

    static RFGunMeister startServer() throws Exception {
        server = new RFGunMeister(CODE);
        server.start();
        return server;
    }

    static void stopServer() throws InterruptedException {
        if (server != null)
            server.stop();
        server = null;
    }

    static void wifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static gbConfig config() {
        return new gbConfig(RuntimeEnvironment.getApplication());
    }

    /** Builds and shows the screen that `from` started for a result. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The scanner that `from` started decodes `contents`. */
    static void scanned(Activity from, String contents) {
        Intent scanner = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(GBCapture.class.getName(), scanner.getComponent().getClassName());
        shadowOf(from).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, contents));
    }

    /** The finished screen's result goes back to the activity that started it. */
    static void returnResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Presses a button on a screen that MainActivity started, and shows the screen that follows. */
    static <T extends Activity> T press(MainActivity main, Activity screen, int buttonId, Class<T> nextType) {
        screen.findViewById(buttonId).performClick();
        returnResult(main, screen);
        return next(main, nextType);
    }

    /** Scans the stand-in's activation code on the activation screen that `main` opened. */
    static ActivationRequiredActivity activate(MainActivity main) {
        ActivationRequiredActivity activation = next(main, ActivationRequiredActivity.class);
        activation.findViewById(R.id.ActivationScanButton).performClick();
        scanned(activation, "iTelxon\n" + CODE + "\n0:127.0.0.1\niTelxon");
        return activation;
    }

    /** Starts the app and activates it; MainActivity has opened the menu. */
    static MainActivity activatedMain() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        returnResult(main, activate(main));
        return main;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
