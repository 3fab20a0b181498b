/*
 * Hosts the barcode CaptureManager over a DecoratedBarcodeView, and a successful scan is returned
 * through CaptureManager's result. With a "webRequest" extra, prompts come from the numbered
 * Object entries and at most two extra buttons fill scanner_button_2 and scanner_button_3. With
 * "gbPrompt", only that prompt and the cancel button are shown. Outcomes that are not scans go
 * into static fields: ManualEntrySelected, ButtonPressResponse and savedRFGunMeisterRequest.
 * MainActivity reads these after finish, and onCreate resets them on each launch.
 */
package com.example.gjb.itelxon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class GBCapture extends Activity {
    private CaptureManager captureManager;
    private boolean isLightOn = false;

    /**
     * Each entry is "viewId:code", filled in the first empty slot as buttons are added, and looked
     * up by onClickRFGunButton.
     */
    String[] buttonResults = {"", "", "", "", "", "", ""};

    static String scannerResult = "";
    static String savedRFGunMeisterRequest = "";
    static String ButtonPressResponse;
    static boolean ManualEntrySelected;

    DecoratedBarcodeView mDBV;

    gbNetString net = new gbNetString("");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_gbcapture);

        ManualEntrySelected = false;
        scannerResult = "";
        savedRFGunMeisterRequest = "";
        ButtonPressResponse = "";

        mDBV = findViewById(R.id.zxing_barcode_scanner);

        Intent intent = getIntent();

        if (intent.hasExtra("webRequest")) {
            net.setValue(intent.getStringExtra("webRequest"));
            // Kept so that MainActivity can pass the same request to the manual entry screen if
            // the user chooses to type the code.
            savedRFGunMeisterRequest = net.getValue();

            // Hiding these buttons first is what makes findAvailableButton treat both slots as
            // free.
            findViewById(R.id.scanner_button_2).setVisibility(View.GONE);
            findViewById(R.id.scanner_button_3).setVisibility(View.GONE);
            findViewById(R.id.scanner_cancel_button).setVisibility(View.GONE);

            int objectNumber = 1;
            gbString objectString;
            String[] parts;
            boolean customPromptAdded = false;
            TextView view = findViewById(R.id.scanner_prompt);
            view.setText("");
            Button button;

            while (net.indexOfValue("Object " + String.valueOf(objectNumber)) >= 0) {
                objectString = new gbString(net.getValue("Object " + String.valueOf(objectNumber)));
                objectNumber++;

                parts = objectString.BuildArray("\t");

                if (parts.length >= 2) {
                    if (parts[0].equals("Prompt")) {
                        if (!parts[1].equals("")) {
                            if (customPromptAdded) {
                                view.setText(view.getText() + "\n" + parts[1]);
                            }

                            else {
                                customPromptAdded = true;
                                view.setText(parts[1]);
                            }
                        }
                    }
                }

                if (parts.length >= 3) {
                    if (parts[0].equals("Button")) {
                        // A button labelled ACCEPT, in any case, gets no slot and is not shown.
                        if (!parts[2].toUpperCase().equals("ACCEPT")) {
                            button = findAvailableButton();

                            // only two button slots exist; extra buttons are skipped
                            if (button != null) {
                                button.setText(parts[2]);
                                button.setVisibility(View.VISIBLE);

                                for (int i = 0; i < buttonResults.length; i++) {
                                    if (buttonResults[i].equals("")) {
                                        // For example, a button with code 27 is stored as its view
                                        // id followed by ":27".
                                        buttonResults[i] = button.getId() + ":" + parts[1];
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Checked after webRequest, so when both extras are present this prompt and the
        // cancel-only layout win.
        if (intent.hasExtra("gbPrompt")) {
            ((TextView)findViewById(R.id.scanner_prompt)).setText(intent.getStringExtra("gbPrompt"));

            findViewById(R.id.scanner_button_1).setVisibility(View.GONE);
            findViewById(R.id.scanner_button_2).setVisibility(View.GONE);
            findViewById(R.id.scanner_button_3).setVisibility(View.GONE);
            findViewById(R.id.scanner_cancel_button).setVisibility(View.VISIBLE);
        }

        // Applies the scan options from the intent and starts decoding. The lifecycle methods
        // below forward to the manager so the camera follows the activity.
        captureManager = new CaptureManager(this, mDBV);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }

    /**
     * Returns button 2 if it is still hidden, otherwise button 3, or null when both are already in
     * use.
     */
    Button findAvailableButton() {
        Button button = findViewById(R.id.scanner_button_2);

        if (button.getVisibility() == View.GONE)
            return (button);

        button = findViewById(R.id.scanner_button_3);

        if (button.getVisibility() == View.GONE)
            return (button);

        return (null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets key events first; only keys it does not handle go to the activity.
        return mDBV.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    public void onClickEnterManually(View currentView) {
        setResult(RESULT_OK);
        // MainActivity checks this flag before looking at any scan result.
        ManualEntrySelected = true;
        finish();
    }

    /**
     * Starts with "T" plus the escape character for a view with no entry. A matching entry such as
     * "id:13" gives "T\r". A non-empty ButtonPressResponse makes MainActivity send it instead of
     * scan contents.
     */
    public void onClickRFGunButton(View button) {
        ButtonPressResponse = "T\u001b";
        gbString tempString;
        String viewId = String.valueOf(button.getId());

        for (int i = 0; i < buttonResults.length; i++) {
            tempString = new gbString(buttonResults[i]);

            if (tempString.Before(":").equals(viewId)) {
                ButtonPressResponse = "T" + (char)(Integer.parseInt(tempString.After(":")));
                break;
            }
        }

        setResult(RESULT_OK);
        finish();
    }

    public void onClickCancel(View currentView) {
        setResult(RESULT_CANCELED);
        finish();
    }
}
