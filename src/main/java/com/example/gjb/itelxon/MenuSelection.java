package com.example.gjb.itelxon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MenuSelection extends AppCompatActivity {
    static String menuResult = "";

    int [] Prompts = new int[] {R.id.MenuPrompt1, R.id.MenuPrompt2, R.id.MenuPrompt3, R.id.MenuPrompt4};
    int [] Buttons = new int[] {R.id.MenuButton1, R.id.MenuButton2, R.id.MenuButton3, R.id.MenuButton4, R.id.MenuButton5,
    R.id.MenuButton6, R.id.MenuButton7, R.id.MenuButton8, R.id.MenuButton9, R.id.MenuButton10,
    R.id.MenuButton11, R.id.MenuButton12, R.id.MenuButton13, R.id.MenuButton14, R.id.MenuButton15};
    int [] ButtonResults = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_selection);

        for (int ii = 0; ii < Prompts.length; ii++) {
            TextView tv = findViewById(Prompts[ii]);
            tv.setVisibility(View.GONE);
        }

        for (int ii = 0; ii < Buttons.length; ii++) {
            Button btn = findViewById(Buttons[ii]);
            btn.setVisibility(View.GONE);
        }

        Intent intent = getIntent();                        //Get the intent
        gbNetString netString = new gbNetString(intent.getStringExtra("webRequest"));  //What was it?
        String attr;
        int ii = 1;
        int bi = 0;
        int prevPg = -1;
        int page = 0;
        String aLine;
        /*
    netString is a string that looks like:

    Success\t<success flag>\t<warning flag>
    <payload lines as per the command>
    Message\t<status message from server>
    EOF_EOF_EOF


        warning flag: 1 indicates a warning.
        success flag: 1 indicates success.

        Message: a status message. For errors, it is a more extensive message

        payload lines for the MenuSelection come in two types:

            Object <number>\tButton\t<result byte>\t<button label>
        and
            Object <number>\tPrompt\t<prompt text>

        Where <number> starts at 1 and increments for each line.

        An empty prompt text is ignored.

     */

        /*
        Go through lines
         */
        while (true) {
            attr = "Object " + String.valueOf(ii);              //which object?
            ii++;
            if (netString.indexOfValue(attr) < 0) {      //Does it exist?
                break;
            } else {
                aLine = netString.getValue(attr);               //line with fields separated by tabs
            }
            gbString lineStr = new gbString(aLine);                  //Line
            String[] lineElements = lineStr.BuildArray("\t");   //Separate the fields
            if (lineElements.length >= 3 && lineElements[0].equals("Button")) {//Button?
                ButtonResults[bi] = Integer.parseInt(lineElements[1]);
                Button mBtn = findViewById(Buttons[bi]);         //get the handle
                mBtn.setText(lineElements[2]);                          //set the text
                mBtn.setVisibility(View.VISIBLE);                       //make it visible
                if (bi >= 0 && bi < 5) {
                    page=1;
                    prevPg=-1;
                }
                if (bi >= 5 && bi < 10) {
                    page=2;
                    prevPg=-1;
                }
                if (bi >= 10 && bi < 15) {
                    page=3;
                    prevPg=-1;
                }
                bi = bi + 1;
            }
            /*
            Gather all lines for a page of text
             */
            if (lineElements.length >= 2) {
                if (lineElements[0].equals("Prompt")) {     //Prompt?
                    if ((!lineElements[1].equals(""))) {
                        if (prevPg == -1) {           //First time on this page?
                            TextView tv = findViewById(Prompts[page]);
                            tv.setText(lineElements[1]);
                            tv.setVisibility(View.VISIBLE);
                            prevPg = page;
                        } else {                    //Not 1st time
                            TextView tv = findViewById(Prompts[prevPg]);
                            String str = tv.getText() + "\n" + lineElements[1];
                            tv.setText(str);
                        }
                        switch (prevPg) {
                            case 1:
                                bi = 5;
                                break;
                            case 2:
                                bi = 10;
                                break;
                            default:
                                bi = 0;
                                break;
                        }
                    }
                }
            }
        }
    }

    public void onClickMenuBtn(View v) {
        int index;
        char ch;
        int id = v.getId();
        for (index = 0; index < Buttons.length; index++) {
            if (Buttons[index] == id) {
                ch = (char)ButtonResults[index];
                menuResult = "T" + ch;
                this.setResult(RESULT_OK);
                finish();
                return;
            }
        }
        menuResult = "T\r";
        this.setResult(RESULT_OK);
        finish();
    }
}
