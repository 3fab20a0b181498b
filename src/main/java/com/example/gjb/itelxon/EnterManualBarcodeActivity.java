/*
 * Builds a manual-entry screen from the gbNetString passed as "webRequest". Numbered "Object N"
 * values, each split on tabs, become prompt lines or up to four buttons, and each button carries a
 * character code. A press stores "T", that character and the typed text in the static
 * EnterManualResult, then finishes with RESULT_OK. MainActivity reads that field and sends it.
 * With "isManualUpc" set, prompts starting with "Scan " are reworded and the field accepts digits
 * only.
 */
package com.example.gjb.itelxon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class EnterManualBarcodeActivity extends AppCompatActivity {
    /**
     * Static so that MainActivity can read it after this activity finishes. onCreate clears it so
     * an earlier entry is not sent again.
     */
    static String  EnterManualResult = "";

    int[] ButtonIds = {
            R.id.ManualBarocdeButton1,
            R.id.ManualBarocdeButton2,
            R.id.ManualBarocdeButton3,
            R.id.ManualBarocdeButton4};

    /**
     * Parallel to ButtonIds: slot i holds the character code of the i-th Button object, in the
     * order the objects appear.
     */
    int[] ButtonResults = {0, 0, 0, 0};

    EditText editor = null;
    boolean  IsManualUPC = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_manual_barcode);

        gbNetString  net;

        EnterManualResult = "";
        editor = findViewById(R.id.ManualBarcodeEdit);

        for (int i = 0; i < ButtonIds.length; i++)
            findViewById(ButtonIds[i]).setVisibility(View.GONE);

        Intent intent = getIntent();
        net = new gbNetString(intent.getStringExtra("webRequest"));
        IsManualUPC = intent.getBooleanExtra("isManualUpc", false);

        TextView promptView = findViewById(R.id.ManualBarcodePrompt);
        promptView.setText("");

        int index = 1;
        int buttonIndex = 0;

        gbString objectString;
        String[] parts;
        String tempString;
        TextView view;
        Button button;

        // Reads "Object 1", "Object 2" and so on, and stops at the first missing number; after a
        // gap at 3, "Object 4" is never read.
        while (net.indexOfValue("Object " + String.valueOf(index)) >= 0) {
            objectString = new gbString(net.getValue("Object " + String.valueOf(index)));
            index++;

            parts = objectString.BuildArray("\t");

            // For example, "Prompt\tEnter the item" adds a prompt line, and "Button\t13\tEnter"
            // shows a button labelled Enter with code 13.
            if (parts.length >= 2) {
                if (parts[0].equals("Prompt")) {
                    if (!parts[1].equals("")) {
                        view = findViewById(R.id.ManualBarcodePrompt);
                        tempString = view.getText().toString();

                        if (!tempString.equals(""))
                            tempString = tempString + "\n";

                        // Each further prompt goes on a new line below the earlier ones.
                        view.setText(tempString + ScanToManual(parts[1]));
                    }
                }
            }

            if (parts.length >= 3) {
                if (parts[0].equals("Button")) {
                    button = findViewById(ButtonIds[buttonIndex]);
                    button.setText(parts[2]);
                    button.setVisibility(View.VISIBLE);

                    ButtonResults[buttonIndex] = Integer.parseInt(parts[1]);
                    buttonIndex++;
                }
            }
        }

        if (IsManualUPC) {
            editor.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        else {
            // A default value is filled in only when not in manual-UPC mode. Valid Chars of
            // exactly "0123456789" gives a numeric keyboard; any other value gives upper-case
            // text.
            editor.setText(net.getValue("Default Result"));
            tempString = net.getValue("Valid Chars");

            if (tempString.equals("0123456789"))
                editor.setInputType(InputType.TYPE_CLASS_NUMBER);

            else
                editor.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

        editor.requestFocus();
    }

    /**
     * Only a prompt that begins with "Scan " is changed, and only in manual-UPC mode. For example,
     * "Scan Item UPC" becomes "Manually Enter Item UPC", since substring(5) drops the first five
     * characters.
     */
    private String ScanToManual(String text) {
        String result = text;

        if (IsManualUPC) {
            int index = result.indexOf("Scan ");

            if (index == 0)
                result = "Manually Enter " + result.substring(5);
        }

        return (result);
    }

    /**
     * Finds the pressed button's slot. A button with code 13 and the text "123" gives "T\r123".
     */
    public void onClickManualEntryButton(View view) {
        int id = view.getId();

        for (int i = 0; i < ButtonIds.length; i++) {
            if (ButtonIds[i] == id) {
                // an Enter button does nothing while the field is empty
                if ((ButtonResults[i] == 13) && (editor.getText().toString().equals("")))
                    return;

                EnterManualResult = "T" + (char) ButtonResults[i] + editor.getText();

                setResult(RESULT_OK);
                finish();
                return;
            }
        }

        // A view that is not one of the four buttons gives "T", the escape character (code 27) and
        // the text.
        EnterManualResult = "T\u001b" + editor.getText();
        setResult(RESULT_OK);
        finish();
    }
}
