package com.example.gjb.itelxon;

import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetRequestResponse {
    AppCompatActivity parent;
    public gbNetString netResponseString = new gbNetString("");
    public String ErrorMsg;                                         //error message
    public String extraInfo;                                        //extra info to help with debug
    public String ResponseString;                                   //Response received from RFGunMeister program
    String RequestString;                                           //String to send the RFGunMeister program

    public NetRequestResponse(AppCompatActivity inParent, String inRequestString) {
        parent = inParent;
        RequestString = inRequestString;
        ErrorMsg = "";
        ResponseString = "";
        extraInfo = "";
    }

    private void addExtraInfo(String extra) {   //Add extra information to help with debugging
        if (!extraInfo.equals("")) {
            extraInfo += "\n";
        }
        extraInfo += extra;
    }

    /*
    Send the request to RFGunMeister and read the response. The response could be multiple lines.
    Any leading "!SET" and "!DEL" lines are processed and removed; what is left is set to netResponseString.
     */
    public boolean Execute() {
        //Allow network access on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        int hopCount = (int) new gbConfig(parent.getApplicationContext()).getIntValue("RFGunMeister UDP Hop Count", 0);
        String msg;

        NetServiceLocator netServiceLocator = new NetServiceLocator(parent, "RFGunMeister");
        if (!netServiceLocator.Execute(hopCount)) {     //Couldn't locate the RFGunMeister server?
            ErrorMsg = netServiceLocator.errorMessage;
            extraInfo = netServiceLocator.extraInfo;
            return false;
        }
        ErrorMsg = "Error Communicating with RFGunMeister";
        gbDeviceInfo devInfo = new gbDeviceInfo(parent.getApplicationContext());
        msg = "Device ID=" + devInfo.getDeviceId() + "\n" + RequestString + "\n";

        try {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(netServiceLocator.serviceAddress, netServiceLocator.servicePort), 500);
                socket.setSoTimeout(1500);                          //Timeout after 1-1/2 seconds

                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                socket.getOutputStream().write(msg.getBytes());     //Send our request string

                int cc;
                while (true) {
                    cc = in.read();                         //One character at a time
                    if (cc == -1) {                         //No data? We're done
                        break;
                    }
                    if (cc >= 127) {
                        break;
                    }
                    if (cc == 0) {
                        continue;
                    }
                    ResponseString += (char) cc;
                }
                addExtraInfo("Response: " + ResponseString);

                ResponseString = ProcessConfig(ResponseString);     //Process any SET or DEL lines
                netResponseString.setValue(ResponseString);          //Set the value, splitting it into lines
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            addExtraInfo("Exception: " + e.getMessage());
            addExtraInfo("Recvd Response: " + ResponseString);
            return false;
        }
        ErrorMsg = "";
        return true;
    }

    /*
    Process any "!SET" and "!DEL" messages received
     */
    private String ProcessConfig(String inString) {
        gbConfig cfg;
        gbString rString;
        gbString gs;
        String[] lineElements;

        gs = new gbString(inString);
        String attrKey;

        /*
        We look at the first character of the string of responses. If it is not "!", we are done
         */
        while (true) {
            attrKey = gs.Copy(1, 1); //first character
            if (!attrKey.equals("!")) {     //We don't have a !? We're done
                break;
            }
            rString = new gbString(gs.Extract("\n"));          //Take off the 1st line

            lineElements = rString.BuildArray("\t");             //Format is: !command key [value]
            if (lineElements.length >= 3 && lineElements[0].equals("!SET")) {                //!SET?
                cfg = new gbConfig(parent.getApplicationContext());
                cfg.setValue(lineElements[1], lineElements[2]);  //Put things the way the server says they should be
            }
            if (lineElements.length >= 2 && lineElements[0].equals("!DEL")) {               //!DEL?
                cfg = new gbConfig(parent.getApplicationContext());
                cfg.deleteValue(lineElements[1]);               //Take away the value
            }

        }
        return gs.getValue();                                   //Return what's left
    }


}
