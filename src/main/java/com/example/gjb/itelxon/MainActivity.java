/*
 * Runs the session loop with the RFGunMeister service. SendToRFGunMeister sends a response and
 * gets the next request, and ProcessNextRequest turns that request into a GBCapture scan, a
 * MenuSelection screen or EnterManualBarcodeActivity. onActivityResult reads each screen's answer
 * from its static fields or from the scan result and sends it, which continues the loop. Start-up
 * goes through ActivationRequiredActivity, and its return sends LastResponse, "T0" at first.
 */
package com.example.gjb.itelxon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class MainActivity extends AppCompatActivity {
    /**
     * True only until the first CheckDeviceId call, which passes it to the activation screen and
     * then clears it.
     */
    boolean justStarted = true;
    String LastResponse = "T0";

    static final int requestInputValue          = 1003;
    /**
     * Scanner results come back with IntentIntegrator's request code, so that code is what
     * identifies them.
     */
    static final int requestScannedBarcode      = IntentIntegrator.REQUEST_CODE;
    static final int requestMenuSelection       = 1001;
    static final int requestManuallyEnteredBarcode = 1002;
    static final int requestActivationRequired = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        CheckDeviceId();
    }

    /**
     * The first call always opens the activation screen with justStarted true, even for a valid
     * device; that screen then tests and closes itself. Later calls return true for a valid device
     * and otherwise open the screen with justStarted false.
     */
    public boolean CheckDeviceId() {
        if ((new gbDeviceInfo(getApplicationContext()).getValidDevice()) && (!justStarted))
            return true;

        Intent intent = new Intent(this, ActivationRequiredActivity.class);
        intent.putExtra("justStarted", justStarted);
        justStarted = false;
        startActivityForResult(intent, requestActivationRequired);
        return false;
    }

    private void SendToRFGunMeister(String responseString) {
        // Saved before sending so that the Retry button can resend exactly this response after a
        // failure.
        LastResponse = responseString;

        TextView errorMessage = findViewById(R.id.DisplayErrorMessage);
        Button button = findViewById(R.id.ErrorRetryButton);

        errorMessage.setVisibility(View.GONE);
        button.setVisibility(View.GONE);

        NetRequestResponse netResponse = new NetRequestResponse(this, "Response=" + responseString);

        if (!netResponse.Execute()) {
            errorMessage.setText(netResponse.ErrorMsg + "\n" + netResponse.extraInfo);
            errorMessage.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
        }

        else {
            if (!netResponse.netResponseString.Success()) {
                errorMessage.setText(netResponse.netResponseString.errorMsg + "\n" + netResponse.extraInfo);
                errorMessage.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
            }

            else {
                ProcessNextRequest(netResponse.netResponseString);
            }
        }
    }

    public void onClickRetry(View view) {
        SendToRFGunMeister(LastResponse);
    }

    /**
     * "Get Input" with "UPC" among the Input Types opens the scanner for 1D codes. Otherwise a
     * Menu Screen of "1" opens MenuSelection, and anything else opens manual entry under
     * requestInputValue.
     */
    private void ProcessNextRequest(gbNetString net)
    {
        Intent intent;
        String command = net.getValue("Command");
        String inputTypes = net.getValue("Input Types");
        String screenName = net.getValue("Menu Screen");

        if ((command.equals("Get Input")) && (inputTypes.indexOf("UPC") >= 0)) {
            IntentIntegrator integrator = new IntentIntegrator(this); // `this` is the current Activity
            integrator.setOrientationLocked(false);
            integrator.setCaptureActivity(GBCapture.class);
            integrator.setPrompt("");
            integrator.addExtra("webRequest", net.getValue());
            integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
            integrator.initiateScan();
        }

        else {
            if (screenName.equals("1")) {
                intent = new Intent(this, MenuSelection.class);
                intent.putExtra("webRequest", net.getValue());
                startActivityForResult(intent, requestMenuSelection);
            }

            else {
                intent = new Intent(this, EnterManualBarcodeActivity.class);
                intent.putExtra("webRequest", net.getValue());
                intent.putExtra("isManualUpc", false);
                startActivityForResult(intent, requestInputValue);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestType, int resultCode, Intent intent) {
        // Result codes are not checked for any request type here; every screen's return leads to a
        // send.
        if (requestType == requestActivationRequired) {
            SendToRFGunMeister(LastResponse);
            return;
        }

        if (requestType == requestMenuSelection) {
            SendToRFGunMeister(MenuSelection.menuResult);
            return;
        }

        if (requestType == requestScannedBarcode) {
            // Checked first, because choosing manual entry finishes GBCapture without any scan
            // contents.
            if (GBCapture.ManualEntrySelected) {
                Intent manualIntent = new Intent(this, EnterManualBarcodeActivity.class);
                manualIntent.putExtra("webRequest", GBCapture.savedRFGunMeisterRequest);
                manualIntent.putExtra("isManualUpc", true);
                startActivityForResult(manualIntent, requestManuallyEnteredBarcode);
                return;
            }

            if (!GBCapture.ButtonPressResponse.equals("")) {
                SendToRFGunMeister(GBCapture.ButtonPressResponse);
            }

            else {
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestType, resultCode, intent);

                if ((scanResult != null) && (scanResult.getContents() != null)) {
                    SendToRFGunMeister("S" + scanResult.getContents());
                }

                else {
                    // A result with no scanned code is reported as a carriage return.
                    SendToRFGunMeister("T\r");
                }
            }

            return;
        }

        // Both request codes read the same static result from EnterManualBarcodeActivity.
        if ((requestType == requestManuallyEnteredBarcode) || (requestType == requestInputValue))
            SendToRFGunMeister(EnterManualBarcodeActivity.EnterManualResult);

        else
            super.onActivityResult(requestType, resultCode, intent);
    }
}
