/*
 * Shows a single input field that is set up entirely through static fields assigned before launch:
 * inputMode picks the keyboard, initialValue is filled in and selected, and activityPrompt is the
 * prompt text. SUBMIT returns the text in the "enteredValue" extra with RESULT_OK; CANCEL returns
 * an empty string with RESULT_CANCELED.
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

import java.util.Locale;

public class EnterNumberActivity extends AppCompatActivity {
    static int inputMode = 0;
    static String initialValue = "";
    static String activityPrompt = "Please Enter a Value.\nDon't make any mistakes!!!\nThank you!!!";

    private EditText inputValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enter_number);
        ((TextView) findViewById(R.id.input_prompt)).setText(activityPrompt);

        inputValue = findViewById(R.id.editText);

        // Any inputMode other than 0, 1 or 2 keeps the input type from the layout.
        switch (inputMode) {
            case 0: // text
                inputValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                break;

            case 1: // numeric
                inputValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;

            case 2: // decimal
                inputValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
        }

        inputValue.setText(initialValue);
        inputValue.requestFocus();
        inputValue.selectAll();
    }

    public void onClickButton(View myButton) {
        Button button = (Button) myButton;
        // Buttons are told apart by their label, upper-cased in the root locale, so "Submit"
        // matches. Labels other than SUBMIT and CANCEL do nothing.
        String commandCode = button.getText().toString().toUpperCase(Locale.ROOT);

        if (commandCode.equals("SUBMIT")) {
            Intent intent = new Intent();
            intent.putExtra("enteredValue", inputValue.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }

        if (commandCode.equals("CANCEL")) {
            Intent intent = new Intent();
            intent.putExtra("enteredValue", "");
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }
}
