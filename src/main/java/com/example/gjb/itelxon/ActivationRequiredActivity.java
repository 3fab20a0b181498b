/*
 * Runs the activation screen, which closes itself once gbDeviceInfo reports a valid device. On a
 * first launch with a valid device it hides the prompt and sends a test activation request.
 * Otherwise the user presses the scan button, which opens GBCapture for a QR code.
 * onActivityResult then checks the code, stores the hop count, address and TCP flag in gbConfig,
 * and sends an activate request. Any failure goes through SetErrorMessage, which relabels the scan
 * button "Continue"; the next press runs CheckWifi before the button goes back to scanning.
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

public class ActivationRequiredActivity extends AppCompatActivity {

    /**
     * Holds the layout's prompt text so it can be put back after SetErrorMessage has replaced it
     * with an error.
     */
    String originalPrompt = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activation_required);

        Intent intent = getIntent();
        // Read before any error message can overwrite the view, so this is always the prompt from
        // the layout.
        originalPrompt = ((TextView)findViewById(R.id.ActivationRequiredTextView)).getText().toString();

        if (new gbDeviceInfo(this).getValidDevice()) {
            if (intent.getBooleanExtra("justStarted", false)) {
                // The prompt and button stay hidden while the test request runs, and each failure
                // branch below makes them visible again.
                findViewById(R.id.ActivationRequiredTextView).setVisibility(View.INVISIBLE);
                findViewById(R.id.ActivationScanButton).setVisibility(View.INVISIBLE);

                NetRequestResponse netResponse = new NetRequestResponse(this, "#TestDeviceActivation=Yes\n");

                // Execute returning false is a transport failure, reported from
                // netResponse.ErrorMsg. A completed request whose reply is not Success is reported
                // from the reply's own errorMsg instead.
                if (!netResponse.Execute()) {
                    dispInfo("TestActivation Execute Failed: " + netResponse.ErrorMsg + "\n" + netResponse.extraInfo);
                    findViewById(R.id.ActivationRequiredTextView).setVisibility(View.VISIBLE);
                    findViewById(R.id.ActivationScanButton).setVisibility(View.VISIBLE);
                    SetErrorMessage(netResponse.ErrorMsg, netResponse.extraInfo);
                }
                else if (!netResponse.netResponseString.Success()) {
                    dispInfo("TestActivation Success Failed: " + netResponse.ErrorMsg + "\n" + netResponse.extraInfo);
                    findViewById(R.id.ActivationRequiredTextView).setVisibility(View.VISIBLE);
                    findViewById(R.id.ActivationScanButton).setVisibility(View.VISIBLE);
                    SetErrorMessage(netResponse.netResponseString.errorMsg, netResponse.extraInfo);
                }
                else {
                    // Validity is checked again after the server accepts. The screen finishes only
                    // if it still holds; otherwise it stays open and shows the prompt and scan button.
                    if (new gbDeviceInfo(getApplicationContext()).getValidDevice()) {
                        dispInfo("getValidDevice() Success");
                        finish();
                    } else {
                        dispInfo("getValidDevice() failed");
                        findViewById(R.id.ActivationRequiredTextView).setVisibility(View.VISIBLE);
                        findViewById(R.id.ActivationScanButton).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when WiFi is connected and the service locator runs with the hop count
     * saved by onActivityResult (0 if none). A failed locate also shows ActivationScanButton2,
     * which lets the user go straight back to scanning.
     */
    private boolean CheckWifi() {
        NetServiceLocator netLocator = new NetServiceLocator(this, "RFGunMeister");

        if (!netLocator.wifiConnected()) {
            dispInfo("!locator.wifiConnected() - CheckWifi fails");
            SetErrorMessage("A WiFi Connection is not Available.\n\nClick CONTINUE to Try Again.");
            return false;
        }

        if (!netLocator.Execute((int) new gbConfig(getApplicationContext()).getIntValue("RFGunMeister UDP Hop Count", 0))) {
            dispInfo("!locator.Execute() - CheckWifi fails");
            SetErrorMessage("The RFGunMeister Service Cannot be Located.\n\nClick CONTINUE to Try Again.", netLocator.extraInfo);
            findViewById(R.id.ActivationScanButton2).setVisibility(View.VISIBLE);
            return false;
        }

        dispInfo("CheckWifi Succeeds!");
        return true;
    }

    /**
     * Both scan buttons share this handler. The button label holds the screen state:
     * SetErrorMessage sets "Continue", which matches the check below because case is ignored. In
     * that state a press only runs CheckWifi and, on success, restores the prompt and the scan
     * label; the next press opens the scanner.
     */
    public void onClickScanActivationCode(View currentView) {
        Button buttonAct = findViewById(R.id.ActivationScanButton);
        Button buttonIgn = findViewById(R.id.ActivationScanButton2);

        // Button2 relabels the scan button, so the CONTINUE check below fails and this same press
        // skips the WiFi check and scans at once.
        if (currentView.getId() == R.id.ActivationScanButton2) {
            dispInfo("Button2 Pressed");
            buttonAct.setText("Scan Activation Barcode");
            buttonIgn.setVisibility(View.GONE);
        }

        if (buttonAct.getText().toString().equalsIgnoreCase("CONTINUE")) {
            dispInfo("CONTINUE Pressed");

            // Current Text is Continue. Check for connection to PC
            if (!CheckWifi()) {
                dispInfo("CONTINUE Pressed - CheckWifi failed");
                return;
            }

            dispInfo("Button Text => Scan Activation Barcode");
            buttonAct.setText("Scan Activation Barcode");
            buttonIgn.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.ActivationRequiredTextView)).setText(originalPrompt);
            return;
        }

        dispInfo("Firing up the scanner...");
        IntentIntegrator integrator = new IntentIntegrator(this); // `this` is the current Activity
        integrator.setOrientationLocked(true);
        integrator.setCaptureActivity(GBCapture.class);
        integrator.setPrompt("");
        // GBCapture shows this gbPrompt text, hides its three buttons and shows only its cancel
        // button.
        integrator.addExtra("gbPrompt", "Scan the Activation Code to Activate this Device.\n\nThe Activation Code can be located on the Utilities Tab in the Manager's Desk program.");
        integrator.addExtra("noManual", "yes");
        integrator.setDesiredBarcodeFormats("QR_CODE");
        integrator.initiateScan();
    }

    /**
     * A result that is not RESULT_OK, such as a cancelled scan, returns with nothing stored or
     * sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // handle the just finished bar code scanner processing
        if (resultCode != RESULT_OK) {
            return;
        }

        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanResult != null) {
            gbString scannedText = new gbString(scanResult.getContents());
            String[] activationInfo = scannedText.BuildArray("\n");
            Boolean goodbarcode = false;

            if ((activationInfo.length >= 4) && (activationInfo[0].equals("iTelxon")) && (activationInfo[(activationInfo.length - 1)].equals("iTelxon")))
                goodbarcode = true;

            if (!goodbarcode) {
                SetErrorMessage("You Scanned an Invalid Barcode.\n\nPlease try Again.");
                return;
            }

            gbConfig config = new gbConfig(getApplicationContext());

            gbString ip = new gbString(activationInfo[2]);
            gbString hopCount = new gbString(ip.Extract(":"));
            Boolean useTcpForServiceLocator = false;

            String hopCountText = hopCount.getValue();
            String allNums = hopCount.AllNums();

            // When the part extracted before ":" equals its AllNums() form, it is stored as the hop
            // count. TCP search is enabled only if Copy(1, 4) of it is "0000". Any other value
            // resets the hop count to 0.
            if (hopCountText.equals(allNums)) {
                config.setIntValue("RFGunMeister UDP Hop Count", hopCount.intValue());
                if (hopCount.Copy(1, 4).equals("0000"))
                    useTcpForServiceLocator = true;
            }

            else {
                config.setIntValue("RFGunMeister UDP Hop Count", 0);
            }

            // All three settings are written before the activate request is created.
            config.setValue("RFGunMeister IP Address", ip.getValue());
            config.setBooleanValue("Search Using Tcp", useTcpForServiceLocator);

            NetRequestResponse netResponse = new NetRequestResponse(this, "#Activate=" + activationInfo[1] + "\n");

            if (!netResponse.Execute()) {
                SetErrorMessage(netResponse.ErrorMsg, netResponse.extraInfo);
                return;
            }

            // Here the reply is wrapped from ResponseString, whereas onCreate reads the already
            // parsed netResponseString.
            gbNetString responseString = new gbNetString(netResponse.ResponseString);

            if (!responseString.Success()) {
                SetErrorMessage(responseString.errorMsg, netResponse.extraInfo);
            }

            else {
                // If the server accepts but the device is still not valid, the screen stays open
                // with no new message.
                if (new gbDeviceInfo(getApplicationContext()).getValidDevice()) {
                    finish();
                }
            }
        }
    }

    /**
     * Adds extraInfo on its own line only when it is not empty, so ("No server", "timeout") shows
     * "No server\ntimeout". extraInfo must not be null, because equals is called on it. The
     * "Continue" label set here is what onClickScanActivationCode checks.
     */
    private void SetErrorMessage(String errorMessage, String extraInfo) {
        if (!extraInfo.equals(""))
            errorMessage += "\n" + extraInfo;

        dispInfo("SetErrorMessage: " + errorMessage);
        ((TextView) findViewById(R.id.ActivationRequiredTextView)).setText(errorMessage);
        ((Button) findViewById(R.id.ActivationScanButton)).setText("Continue");
    }

    private void SetErrorMessage(String errorMessage) {
        SetErrorMessage(errorMessage, "");
    }

    /**
     * The back key is ignored, so this screen closes only through finish() once the device is
     * valid.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    private void dispInfo(String msg) {
    }
}
