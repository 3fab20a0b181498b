/*
 * Wraps a server reply made of newline-separated lines: a header line starting "Success\t" with
 * success and warning flags, then payload lines, then a final EOF_EOF_EOF line. The inherited text
 * and the netValues line array must stay in step, so setValue and addToPayload rebuild one from
 * the other. Lookups find a line by its leading name followed by a tab. Success and isWarning
 * check the header's shape before reading its flags, and Success leaves a reason in errorMsg.
 */
package com.example.gjb.itelxon;

public class gbNetString extends gbString
{
    String[] netValues;
    String errorMsg;

    public gbNetString (String inVal)
    {
        super(inVal);
        netValues = BuildArray("\n");

    }

    public gbNetString ()                                       //Default constructor
    {
        super("Success\t1\nEOF_EOF_EOF");
        netValues = BuildArray("\n");
    }

    /**
     * Replacing the text through this method re-splits the lines; writing sValue directly would
     * leave netValues stale until refresh is called.
     */
    public void setValue (String inVal)
    {
        super.setValue(inVal);

        refresh();
    }

    public void refresh()                                       //Rebuild the netValues array from sValue
    {
        netValues = BuildArray("\n");
    }

    /**
     * Returns the lines between the header and the last line; with fewer than three lines the
     * array is empty, and the size check keeps it from going negative.
     */
    public String[] getPayload()
    {
        int ii;

        int jj = 0;
        int size = netValues.length - 2;
        if (size < 0)
        {
            size = 0;
        }
        String[] lVal = new String[size];
        for (ii = 1; ii < netValues.length - 1; ii++)
        {
            lVal[jj] = netValues[ii];
            jj = jj + 1;
        }

        return lVal;
    }

    /**
     * Inserts the line just before the last line and rebuilds the text. Example: ["Success\t1",
     * "EOF_EOF_EOF"] becomes ["Success\t1", inLine, "EOF_EOF_EOF"], joined with newlines.
     */
    public void addToPayload(String inLine)
    {
        int ii;
        String[] lVal = new String[netValues.length + 1];
        for (int jj = 0; jj < netValues.length-1; jj++)
        {
            lVal[jj]=netValues[jj];
        }
        lVal[lVal.length-2] = inLine;
        lVal[lVal.length-1] = netValues[netValues.length-1];    //Put back the EOF_EOF_EOF

        netValues = lVal;

        sValue = "";
        ii = 0;
        for (String eVal : lVal)
        {
            if (ii > 0)
            {
                sValue = sValue + "\n";
            }
            sValue += eVal;
            ii = ii + 1;
        }

        return;
    }

    public void addActionButton(String text, int value)
    {
        // The line has ten tab-separated fields: "!B", the label, the value, then seven empty
        // ones.
        String aLine = "!B\t" + text + "\t" + Integer.toString(value) + "\t\t\t\t\t\t\t";

        addToPayload(aLine);
    }

    public int indexOfValue (String valueName)
    {
        int ii;

        /*
        We break the gbNetStrings values in to lines, there is a line for each value such as Message, ...
         */
        for (ii = 0; ii < netValues.length; ii++)
        {
            // Requiring the tab after the name keeps "Object 1" from matching a line that starts
            // "Object 10\t".
            if ((netValues[ii].indexOf(valueName + "\t") == 0))
            {
                return ii;
            }
        }

        return -1;
    }

    public boolean valueExists (String valueName)
    {
        if (indexOfValue(valueName) >= 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns the text after the first tab of the matching line; a missing line and a present but
     * empty value both give "", so valueExists is needed to tell them apart.
     */
    public String getValue (String valueName)
    {
        int ii = indexOfValue(valueName);

        if (ii < 0)
        {
            return "";
        }
        else
        {
            return new gbString(netValues[ii]).After("\t");
        }
    }

    /**
     * Because DispProblem always returns true, each failed shape check returns false at once with
     * the generic errorMsg. Only a well-formed header whose second field is not "1" reaches the
     * Message lookup. For example, lines "Success\t0\t0", "Message\tBad item", "EOF_EOF_EOF" give
     * false, and errorMsg becomes "Bad item".
     */
    public boolean Success()
    {
        errorMsg = "Error communicating with RFGunMeister";

        if (netValues.length < 2)
        {
            if (DispProblem("netValues.length is " + String.valueOf(netValues.length)))
            {
                return false;
            }
        }

        if (!netValues[netValues.length-1].equals("EOF_EOF_EOF"))
        {
            if (DispProblem("Missing EOF_EOF_EOF: " + netValues[netValues.length-1]))
            {
                return false;
            }
        }

        if (netValues[0].indexOf("Success\t")!=0)
        {
            if (DispProblem("indexOf Success: " + String.valueOf(netValues[0].indexOf("Success\t"))))
            {
                return false;
            }
        }
        String[] aLine0 = new gbNetString(netValues[0]).BuildArray("\t");
        if (aLine0.length < 2)
        {
            if (DispProblem("aLine0.length: " + String.valueOf(aLine0.length)))
            {
                return false;
            }
        }

        if (aLine0[1].equals("1"))      /* OK? */
        {
            errorMsg = "";
            return true;                    /* Yes */
        }
        else
        {
            DispProblem("Bad aLine0[1]: " + aLine0[1]);
        }
        String lVal = getValue("Message");
        if (!lVal.equals(""))
        {           /* Did it give us a message? */
            errorMsg = lVal;
        }
        return false;                    /* No */
    }

    /**
     * Applies the same shape checks silently and reports the third header field; it does not look
     * at the success flag.
     */
    public boolean isWarning()
    {
        if (netValues.length < 2)
        {
            return false;
        }

        if (!netValues[netValues.length-1].equals("EOF_EOF_EOF"))
        {
            return false;
        }

        if (netValues[0].indexOf("Success\t")!=0)
        {
            return false;
        }

        String[] aLine0 = new gbNetString(netValues[0]).BuildArray("\t");
        if (aLine0.length < 3)
        {
            return false;
        }

        if (aLine0[2].equals("1"))      /* Did we get a warning? */
        {
            return true;
        }
        return false;
    }

    public String getErrorMsg ()
    {
        return errorMsg;
    }

    /**
     * Spaces become "%20" rather than "+", hex digits are lower case, and "é" becomes "%c3%a9". A
     * surrogate pair is encoded as one four-byte UTF-8 sequence.
     */
    public String myUrlEncode()
    {
        /*
        Percent-encode the UTF-8 bytes of everything except letters, digits and . - * _
         */

        String inVal = getValue();

        String output = "";
        char c;
        for (int ii = 0; ii < inVal.length(); ii++)
        {
            c = inVal.charAt(ii);

            if ((c >= 'A' && c <= 'Z') ||
                    (c >= 'a' && c <= 'z') ||
                        (c >= '0' && c <= '9') ||
                            (c == '.') ||
                                (c == '-') ||
                                    (c == '*') ||
                                        (c == '_'))
            {
                output = output + c;
                continue;
            }
            int width = Character.charCount(inVal.codePointAt(ii));    //A character outside the BMP takes two chars
            for (byte b : inVal.substring(ii, ii + width).getBytes(java.nio.charset.StandardCharsets.UTF_8))
            {
                output = output + String.format("%%%02x", b & 0xff);      //Each UTF-8 byte as two hex digits
            }
            // Skips the second char of a surrogate pair, which was already encoded together with
            // the first.
            ii = ii + width - 1;
        }
        return output;
    }

    private boolean DispProblem(String inMsg)
    {
        /* Problems are not displayed.

            Returns:
                always true
         */
        return true;
    }
}
