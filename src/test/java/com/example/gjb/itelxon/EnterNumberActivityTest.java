/*
 * Tests EnterNumberActivity, which takes its prompt, input mode and initial value from static
 * fields set before it is created. It returns the entered text under "enteredValue" with RESULT_OK
 * on Submit, and an empty string with RESULT_CANCELED on Cancel.
 */
package com.example.gjb.itelxon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnterNumberActivityTest {
    /**
     * findViewsWithText matches any view whose text contains the label, ignoring case. The first
     * match is clicked, and get(0) throws if there is none.
     */
    private static void press(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void submitReturnsTheEnteredValueAndCancelReturnsNothing() {
        // The static fields persist across activities, so the second one below keeps this prompt
        // and initial value, and only inputMode changes.
        EnterNumberActivity.activityPrompt = "How many cases?";
        EnterNumberActivity.inputMode = 1;
        EnterNumberActivity.initialValue = "5";

        EnterNumberActivity submitted = Robolectric.setupActivity(EnterNumberActivity.class);
        EditText field = (EditText) submitted.findViewById(R.id.editText);
        assertEquals("How many cases?", AppHost.text(submitted, R.id.input_prompt));
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
        assertEquals("5", field.getText().toString());
        field.setText("12");
        press(submitted, "Submit");
        assertEquals(Activity.RESULT_OK, shadowOf(submitted).getResultCode());
        assertEquals("12", shadowOf(submitted).getResultIntent().getStringExtra("enteredValue"));

        // Mode 2 adds the decimal flag to the numeric input that mode 1 gives.
        EnterNumberActivity.inputMode = 2;
        EnterNumberActivity cancelled = Robolectric.setupActivity(EnterNumberActivity.class);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                ((EditText) cancelled.findViewById(R.id.editText)).getInputType());
        press(cancelled, "Cancel");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        // Cancel still returns an intent, with an empty string rather than a missing extra.
        assertEquals("", shadowOf(cancelled).getResultIntent().getStringExtra("enteredValue"));
    }
}
