/*
 * Checks that a fresh MainActivity with nothing stored opens the activation screen, showing its
 * prompt and a scan button.
 */
package com.example.gjb.itelxon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void mainActivityOpensTheActivationScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ActivationRequiredActivity activation = AppHost.next(main, ActivationRequiredActivity.class);

        String prompt = AppHost.text(activation, R.id.ActivationRequiredTextView);
        String button = AppHost.text(activation, R.id.ActivationScanButton);
        // Prints the screen text to the test output only; the assertions below do not depend on
        // it.
        System.out.println("Activation screen: " + prompt + "\n[" + button + "]");
        // The prompt comes from the activation_prompt string resource, so the test holds if that
        // wording changes.
        assertEquals(activation.getString(R.string.activation_prompt), prompt);
        assertEquals("Scan Activation Barcode", button);
        assertTrue(activation.findViewById(R.id.ActivationRequiredTextView).isShown());
        assertTrue(activation.findViewById(R.id.ActivationScanButton).isShown());
    }
}
