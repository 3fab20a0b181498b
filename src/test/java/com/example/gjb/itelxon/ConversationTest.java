/*
 * Walks through the screens the server sends after activation: menu, scan and numeric input, plus
 * the error-and-retry path when the server is missing or refuses. MainActivity starts each screen
 * for a result. AppHost.press clicks a button, hands the finished screen's result back to main and
 * opens the next screen, and the test reads what main sent in server.lastRequest. The local
 * server's replies are fixed: T0, Escape and carriage return give the Main Menu, T1 the scan
 * screen, T2 and S<barcode> the input screen, and carriage return plus text a menu prompted
 * "Received <text>".
 */
package com.example.gjb.itelxon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.RFGunMeister;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    RFGunMeister server;
    /**
     * Set by each test or by openScanScreen, so results are always handed to the activity that
     * started the screens.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.wifi(true);
        server = AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopServer();
    }

    /**
     * The first menu button, Scan Item, makes main request T1, and the server answers with the
     * scan screen.
     */
    private GBCapture openScanScreen() {
        main = AppHost.activatedMain();
        return AppHost.press(main, AppHost.next(main, MenuSelection.class), R.id.MenuButton1, GBCapture.class);
    }

    @Test
    public void failedSendShowsTheErrorAndRetrySendsTheSameAnswerAgain() throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        ActivationRequiredActivity activation = AppHost.activate(main);
        View error = main.findViewById(R.id.DisplayErrorMessage);
        View retry = main.findViewById(R.id.ErrorRetryButton);

        // The server stops after activation but before main gets the result, so main's T0 request
        // cannot find any server.
        server.stop();
        AppHost.returnResult(main, activation);
        assertTrue(AppHost.text(main, R.id.DisplayErrorMessage).startsWith("Unable to Locate RFGunMeister Program\n"));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());

        // This second server has the same code but an empty device set. The locator finds it, but
        // it refuses the request because it never activated this device, and Retry sends the same
        // T0.
        RFGunMeister stranger = new RFGunMeister(AppHost.CODE);
        stranger.start();
        retry.performClick();
        // Stopped before the original server restarts, because both bind locator port 17476.
        stranger.stop();
        assertEquals("Response=T0", stranger.lastRequest);
        assertTrue(AppHost.text(main, R.id.DisplayErrorMessage).startsWith("Refused Response=T0 from Device "));
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The original server still holds the device from activation, so the repeated T0 succeeds
        // and the error views are hidden.
        server.start();
        retry.performClick();
        assertEquals("Response=T0", server.lastRequest);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        AppHost.next(main, MenuSelection.class);
    }

    @Test
    public void menuShowsTheServersPromptAndButtonsAndAPressSendsItsCode() {
        main = AppHost.activatedMain();
        MenuSelection menu = AppHost.next(main, MenuSelection.class);

        assertEquals("Main Menu", AppHost.text(menu, R.id.MenuPrompt1));
        assertEquals("Scan Item", AppHost.text(menu, R.id.MenuButton1));
        assertEquals("Enter a Quantity", AppHost.text(menu, R.id.MenuButton2));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.MenuButton2).getVisibility());
        // The server's menu has only two buttons and one prompt, so the third button and the
        // second prompt stay hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.MenuButton3).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.MenuPrompt2).getVisibility());

        AppHost.press(main, menu, R.id.MenuButton2, EnterManualBarcodeActivity.class);
        // The request is T plus the pressed button's code, and the server answers T2 with the
        // input screen.
        assertEquals("Response=T2", server.lastRequest);
    }

    @Test
    public void scanScreenSendsTheDecodedBarcode() {
        GBCapture scan = openScanScreen();

        assertEquals("Scan Item", AppHost.text(scan, R.id.scanner_prompt));
        assertEquals("Main Menu", AppHost.text(scan, R.id.scanner_button_2));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.scanner_button_1).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.scanner_button_3).getVisibility());
        assertEquals(View.GONE, scan.findViewById(R.id.scanner_cancel_button).getVisibility());

        // A decoded scan comes back to main directly, not through a button, and main sends S
        // followed by the barcode.
        shadowOf(main).receiveResult(scan.getIntent(), Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "012345678905"));
        assertEquals("Response=S012345678905", server.lastRequest);
        EnterManualBarcodeActivity next = AppHost.next(main, EnterManualBarcodeActivity.class);
        assertEquals("Quantity for 012345678905", AppHost.text(next, R.id.ManualBarcodePrompt));
    }

    @Test
    public void scanScreenServerButtonSendsItsCode() {
        GBCapture scan = openScanScreen();

        MenuSelection menu = AppHost.press(main, scan, R.id.scanner_button_2, MenuSelection.class);
        // Main Menu on the scan screen sends T followed by the Escape character.
        assertEquals("Response=T\u001b", server.lastRequest);
        assertEquals("Main Menu", AppHost.text(menu, R.id.MenuPrompt1));
    }

    @Test
    public void backOnTheScanScreenSendsACarriageReturnAndNoScan() {
        GBCapture scan = openScanScreen();

        // A cancelled result with no data, as Back gives, makes main send T followed by a carriage
        // return.
        shadowOf(main).receiveResult(scan.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals("Response=T\r", server.lastRequest);
        AppHost.next(main, MenuSelection.class);
    }

    @Test
    public void enterManuallyTakesDigitsAndSendsThemWithTheButtonsCode() {
        GBCapture scan = openScanScreen();
        EnterManualBarcodeActivity manual = AppHost.press(main, scan, R.id.scanner_button_1, EnterManualBarcodeActivity.class);

        assertEquals("Manually Enter Item", AppHost.text(manual, R.id.ManualBarcodePrompt));
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) manual.findViewById(R.id.ManualBarcodeEdit)).getInputType());
        assertEquals("Accept", AppHost.text(manual, R.id.ManualBarocdeButton1));
        assertEquals("Main Menu", AppHost.text(manual, R.id.ManualBarocdeButton2));

        ((EditText) manual.findViewById(R.id.ManualBarcodeEdit)).setText("012345");
        MenuSelection menu = AppHost.press(main, manual, R.id.ManualBarocdeButton1, MenuSelection.class);
        // Accept sends a carriage return followed by the digits, and the server echoes them in the
        // next menu's prompt.
        assertEquals("Response=T\r012345", server.lastRequest);
        assertEquals("Received 012345", AppHost.text(menu, R.id.MenuPrompt1));
    }

    @Test
    public void inputScreenShowsTheDefaultAndEnterWaitsForText() {
        main = AppHost.activatedMain();
        EnterManualBarcodeActivity input = AppHost.press(main, AppHost.next(main, MenuSelection.class),
                R.id.MenuButton2, EnterManualBarcodeActivity.class);
        EditText field = (EditText) input.findViewById(R.id.ManualBarcodeEdit);

        assertEquals("Enter a Quantity", AppHost.text(input, R.id.ManualBarcodePrompt));
        // The field starts with "1", the server's Default Result. The second button is hidden
        // because this screen has only one button.
        assertEquals("1", field.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
        assertEquals("Enter", AppHost.text(input, R.id.ManualBarocdeButton1));
        assertEquals(View.GONE, input.findViewById(R.id.ManualBarocdeButton2).getVisibility());

        // An empty field keeps the screen open when Enter is pressed.
        field.setText("");
        input.findViewById(R.id.ManualBarocdeButton1).performClick();
        assertFalse(input.isFinishing());

        field.setText("12");
        MenuSelection menu = AppHost.press(main, input, R.id.ManualBarocdeButton1, MenuSelection.class);
        assertEquals("Response=T\r12", server.lastRequest);
        assertEquals("Received 12", AppHost.text(menu, R.id.MenuPrompt1));
    }
}
