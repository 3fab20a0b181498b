/*
 * Tests the activation screen end to end under Robolectric, against a local RFGunMeister server on
 * 127.0.0.1. Before each test, WiFi reads as connected and a new server is started with
 * AppHost.CODE. It is stopped afterwards, so the next test can bind the same ports. Each test
 * hands barcode text to the screen through AppHost.scanned. It then checks what the app sent in
 * server.lastRequest, the screen text, the config values the server set or deleted, and whether
 * the screen finished.
 */
package com.example.gjb.itelxon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.RFGunMeister;

@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    /**
     * This is the same object as AppHost.server. Its set of activated devices is not cleared by
     * stop() and start(), so a device activated earlier in a test stays known after a restart.
     */
    RFGunMeister server;

    @Before
    public void setUp() throws Exception {
        // WiFi must read as connected, because the Continue path checks WiFi first and stops with
        // a message when it is missing.
        AppHost.wifi(true);
        server = AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopServer();
    }

    /**
     * Scan must be clicked before AppHost.scanned, because scanned() takes the next activity
     * started for a result and asserts that it is GBCapture.
     */
    private ActivationRequiredActivity scanActivationCode(String contents) {
        ActivationRequiredActivity activation = Robolectric.setupActivity(ActivationRequiredActivity.class);
        activation.findViewById(R.id.ActivationScanButton).performClick();
        AppHost.scanned(activation, contents);
        return activation;
    }

    @Test
    public void activationCodeActivatesAndMainOpensTheServersFirstScreen() {
        MainActivity main = AppHost.activatedMain();

        assertTrue(new gbDeviceInfo(main).getValidDevice());
        assertEquals("127.0.0.1", AppHost.config().getValue("RFGunMeister IP Address", ""));
        // After activation, main asks for the first screen with T0, and the server answers with
        // the Main Menu.
        assertEquals("Response=T0", server.lastRequest);
        MenuSelection menu = AppHost.next(main, MenuSelection.class);
        assertEquals("Main Menu", AppHost.text(menu, R.id.MenuPrompt1));
    }

    @Test
    public void invalidOrRefusedActivationCodeShowsItsMessageAndContinue() {
        // WRONG does not match ABC123, so the server replies with Success 0 and a Message line.
        // The screen shows that message with more text after it, which is why only the start is
        // compared.
        ActivationRequiredActivity refused = scanActivationCode("iTelxon\nWRONG\n0:127.0.0.1\niTelxon");
        assertEquals("#Activate=WRONG", server.lastRequest);
        assertTrue(AppHost.text(refused, R.id.ActivationRequiredTextView).startsWith("The Activation Code WRONG is not Valid.\n"));
        assertEquals("Continue", AppHost.text(refused, R.id.ActivationScanButton));
        assertFalse(refused.isFinishing());

        // This barcode lacks the "iTelxon" first and last lines. The app shows a fixed message for
        // it, and the device stays unactivated.
        ActivationRequiredActivity invalid = scanActivationCode(AppHost.CODE + "\n0:127.0.0.1");
        assertEquals("You Scanned an Invalid Barcode.\n\nPlease try Again.", AppHost.text(invalid, R.id.ActivationRequiredTextView));
        assertEquals("Continue", AppHost.text(invalid, R.id.ActivationScanButton));
        assertFalse(invalid.isFinishing());
        assertFalse(new gbDeviceInfo(invalid).getValidDevice());
    }

    @Test
    public void freshStartOfAnActivatedDeviceClosesTheScreenByItself() {
        // The first start stores Device Activated=1, and the server records this device's ID.
        AppHost.activatedMain();

        // A second MainActivity shares the stored flag, so it opens the activation screen only to
        // check with the server. The server still knows the device, so the screen closes itself.
        MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
        ActivationRequiredActivity check = AppHost.next(restarted, ActivationRequiredActivity.class);
        assertEquals("#TestDeviceActivation=Yes", server.lastRequest);
        assertTrue(check.isFinishing());
    }

    @Test
    public void freshStartRefusedByTheServerShowsItsMessageAndTheDeviceIsNoLongerValid() {
        AppHost.config().setValue("RFGunMeister IP Address", "127.0.0.1");
        AppHost.config().setIntValue("Device Activated", 1);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ActivationRequiredActivity check = AppHost.next(main, ActivationRequiredActivity.class);
        assertEquals("#TestDeviceActivation=Yes", server.lastRequest);
        assertFalse(check.isFinishing());
        assertTrue(AppHost.text(check, R.id.ActivationRequiredTextView).startsWith("This Device is no longer Activated.\n"));
        assertEquals("Continue", AppHost.text(check, R.id.ActivationScanButton));
        assertTrue(check.findViewById(R.id.ActivationScanButton).isShown());
        assertFalse(new gbDeviceInfo(check).getValidDevice());
    }

    @Test
    public void continueChecksWifiThenLooksForTheServer() throws Exception {
        AppHost.config().setValue("RFGunMeister IP Address", "127.0.0.1");
        ActivationRequiredActivity activation = scanActivationCode("not an activation code");
        View scan = activation.findViewById(R.id.ActivationScanButton);
        View scanAgain = activation.findViewById(R.id.ActivationScanButton2);

        // With WiFi off, Continue stops at the WiFi message before any network search.
        AppHost.wifi(false);
        scan.performClick();
        assertEquals("A WiFi Connection is not Available.\n\nClick CONTINUE to Try Again.",
                AppHost.text(activation, R.id.ActivationRequiredTextView));

        AppHost.wifi(true);
        // With the server down, the search finds nothing, and a second button appears for scanning
        // again.
        server.stop();
        scan.performClick();
        assertTrue(AppHost.text(activation, R.id.ActivationRequiredTextView)
                .startsWith("The RFGunMeister Service Cannot be Located.\n\nClick CONTINUE to Try Again.\n"));
        assertEquals(View.VISIBLE, scanAgain.getVisibility());

        // Scan Again puts the first button back to scanning, hides itself and starts the scanner,
        // which the next line answers.
        scanAgain.performClick();
        assertEquals("Scan Activation Barcode", AppHost.text(activation, R.id.ActivationScanButton));
        assertEquals(View.GONE, scanAgain.getVisibility());
        AppHost.scanned(activation, "still not an activation code");

        server.start();
        scan.performClick();
        assertEquals("Scan Activation Barcode", AppHost.text(activation, R.id.ActivationScanButton));
        assertEquals(activation.getString(R.string.activation_prompt), AppHost.text(activation, R.id.ActivationRequiredTextView));
        assertEquals(null, shadowOf(activation).getNextStartedActivityForResult());
    }

    @Test
    public void udpSearchClosesItsSocketWhetherItFindsTheServerOrNot() throws Exception {
        AppHost.config().setValue("RFGunMeister IP Address", "127.0.0.1");
        ActivationRequiredActivity activation = Robolectric.setupActivity(ActivationRequiredActivity.class);
        assertTrue(new NetServiceLocator(activation, "RFGunMeister").Execute(0));
        // /proc/self/fd lists this process's open descriptors on Linux. Counting after a first
        // search means anything opened once on first use is already included, so equal counts show
        // each search closed its socket.
        int openFiles = new File("/proc/self/fd").list().length;
        assertTrue(new NetServiceLocator(activation, "RFGunMeister").Execute(0));
        assertEquals(openFiles, new File("/proc/self/fd").list().length);

        server.stop();
        openFiles = new File("/proc/self/fd").list().length;
        assertFalse(new NetServiceLocator(activation, "RFGunMeister").Execute(0));
        assertEquals(openFiles, new File("/proc/self/fd").list().length);
    }

    @Test
    public void tcpSearchReachesTheServer() {
        ActivationRequiredActivity activation = scanActivationCode("iTelxon\n" + AppHost.CODE + "\n00001:127.0.0.1\niTelxon");
        assertTrue(activation.isFinishing());
        assertTrue(AppHost.config().getBooleanValue("Search Using Tcp", false));

        NetServiceLocator locator = new NetServiceLocator(activation, "RFGunMeister");
        assertTrue(locator.Execute(1));
        assertTrue(locator.extraInfo.contains("Searching Using TCP"));
        assertEquals("127.0.0.1", locator.serviceAddress);
    }
}
