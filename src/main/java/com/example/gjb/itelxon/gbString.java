package com.example.gjb.itelxon;

public class gbString
{
    protected String sValue;

    public gbString (String inVal)
    {
        sValue = inVal;
    }

    public String getValue ()
    {
        return sValue;
    }

    public void setValue (String inVal)
    {
        sValue = inVal;
    }

    public String Before (String delim)
    {
        int ii;

        ii = sValue.indexOf(delim);         //See where our delimiter is located

        /*
        Take everything before the delimiter; if the delimiter is found. If the delimiter was not found, just
            return the string unaltered.
         */
        if (ii < 0)
        {
            return sValue;
        }
        else
        {
            return sValue.substring(0, ii);
        }
    }

    public String After (String delim)
    {
        int ii;

        ii = sValue.indexOf(delim);         //See where our delimiter is located

        /*
        Return everything after the delimiter; if the delimiter is not found, an empty string is returned.
         */
        if (ii < 0)
        {
            return "";                              //The delimiter was not found
        }
        else
        {
            return sValue.substring(ii + delim.length());
        }
    }

    public String Extract (String delim)
    {
        /*
        Extract the string before the delimiter, and remove that string from sValue so that the string being
            extracted will not be found again.
         */
        String lStr = Before (delim);
        sValue = After (delim);

        return lStr;
    }

    public String LExtract (int xLen)
    {
        String lVal;

        if (sValue.length() < xLen)
        {
            lVal = sValue;
            sValue = "";
        }
        else
        {
            lVal = sValue.substring(0, xLen);
            sValue = sValue.substring(xLen);
        }

        return lVal;
    }

    public String Copy (int inStart, int inLen)
    {
        String lVal;

        /* Form a string that starts at inStart and includes inLen characters. */

        if (inStart > sValue.length())       //Entirely off the end?
        {
            return "";
        }

        lVal = sValue.substring(inStart - 1);   //Everything between inStart and the end of sValue
        if (lVal.length() <= inLen)        //Is that how much we wanted?
        {
            return lVal;                        //Yes
        }
        else
        {
            return lVal.substring(0, inLen);  //No; only give back inLen characters
        }
    }

    public int SubsCount(String inDelim)
    {
        int ii = 0;
        int jj = 0;

        jj = 0;
        while (true)
        {
            ii = sValue.indexOf(inDelim, ii);
            if (ii < 0)
            {
                break;                              //All done
            }
            jj = jj + 1;                            //Another we found
            ii = ii + inDelim.length();
        }

        return jj;
    }

    public String[] BuildArray(String inDelim)
    {
        int ii;

        int jj = SubsCount(inDelim);
        String[] lStr = new String[jj + 1];
        gbString inStr = new gbString(sValue);
        for (ii = 0; ii <= jj; ii++)
        {
            lStr[ii] = inStr.Extract(inDelim);
        }

        return lStr;
    }

    public void SetArrayElement(int inElem, String inDelim, String inString)
    {
        String[] lStr;

        lStr = BuildArray(inDelim);
        lStr[inElem] = inString;

        sValue = "";
        int ii = 0;
        for (String eString : lStr)
        {
            if (ii > 0)
            {
                sValue += inDelim;
            }
            sValue += eString;

            ii += 1;
        }

        return;
    }

    public String AllNums ()
    {
        /*
        Form a string with all the numbers in sValue
         */
        int ii;

        String lVal;

        char cc;
        lVal = "";
        for (ii=0; ii < sValue.length(); ii++)
        {
            cc = sValue.charAt(ii);

            if ((cc >= '0') && (cc <= '9'))
            {
                lVal = lVal + cc;
            }
        }
        return lVal;
    }

    public String AllNumsF ()
    {
        /*
        Form a string with all the numbers in sValue including the decimal point (.)
         */
        int ii;

        String lVal;

        char cc;
        lVal = "";
        for (ii = 0; ii < sValue.length(); ii++)
        {
            cc = sValue.charAt(ii);

            if (((cc >= '0') && (cc <= '9')) || (cc == '.'))
            {
                lVal = lVal + cc;
            }
        }
        return lVal;
    }

    public int intValue ()
    {
        /*
        Value of all the digits [0..9] in sValue
         */
        try                                 //Forgiving subroutine, if the number is not valid or empty, 0 is returned
        {
            return Integer.parseInt(AllNums());
        }
        catch (Exception ex)
        {
            return 0;
        }
    }

    public double floatValue ()
    {
        /*
        Value of all the digits [0..9] and . in sValue
         */
        try                                 //Forgiving subroutine, if the number is not valid or empty, 0 is returned
        {
            return Double.parseDouble(AllNumsF());
        }
        catch (Exception ex)
        {
            return 0.0;
        }
    }
}
