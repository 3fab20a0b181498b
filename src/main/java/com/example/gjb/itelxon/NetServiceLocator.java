/*
 * Locates a named network service on the WiFi network and records its address and port. Execute
 * first checks that the active network is WiFi. It then reads the target address from stored
 * settings, using broadcast when the setting is missing or empty. Depending on the "Search Using
 * Tcp" setting, it runs either a TCP exchange or a single UDP datagram exchange on port 17476.
 * Both searches send the service name and expect a reply whose first 32 characters hold the name,
 * padded, followed by address:port. On success serviceAddress and servicePort are filled in; on
 * failure errorMessage says why, and extraInfo collects a step-by-step trace for debugging.
 */
package com.example.gjb.itelxon;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.PortUnreachableException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.IllegalBlockingModeException;

public class NetServiceLocator
{
    /**
     * Used only to reach the application context for settings and system services.
     */
    private AppCompatActivity parent;
    /**
     * Dotted address text taken from the reply before its first colon; reset to empty at the start
     * of every Execute.
     */
    public String serviceAddress;
    /**
     * Port formed from all digits after that colon; stays 0 until a search succeeds.
     */
    public int servicePort;
    public String errorMessage;
    /**
     * Newline-separated trace lines; unlike the other results it is not reset by Execute, so
     * repeated searches on one object append to the same text.
     */
    public String extraInfo;
    /**
     * Sent as the request body and compared case-insensitively with the first 32 characters of the
     * reply.
     */
    private String serviceName;

    public NetServiceLocator (AppCompatActivity inParent, String inServiceName)
    /*  Create the object
     *      parent - Who is creating this object?
     *
     * Returns:
     *  Nothing
     */
    {
        parent = inParent;
        serviceName = inServiceName;
        errorMessage = "";
        serviceAddress = "";
        servicePort = 0;
        extraInfo = "";
    }

    /**
     * Appends one trace line, putting a newline between entries but none before the first or after
     * the last.
     */
    private void addExtraInfo (String extra)
    {
        if (!extraInfo.equals(""))
        {
            extraInfo += "\n";
        }

        extraInfo += extra;

        return;
    }

    public boolean Execute (int hopCount)
    /*  Find the service that was given to the creator
     *  Upon successful completion, serviceAddress and servicePort are set I.E. (192.168.42.59 and 6002)
     *
     * Returns:
     *  true if successful
     *  errorMessage is set on error
     */
    {
        String message;
        String iPAddressFirst;

        //Allow network access on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The sockets below are opened on the calling thread; the permissive policy keeps
        // StrictMode from rejecting that network access when called from the UI thread.
        StrictMode.setThreadPolicy(policy);

        // Clearing the results first means a failed search never leaves the address from an
        // earlier success.
        errorMessage = "";                                                  //Assume all is well
        serviceAddress = "";
        servicePort = 0;
        // Both searches need the device's WiFi address, so a missing or non-WiFi network ends the
        // search before any socket is opened.
        if (!wifiConnected())                                               //WiFi not Connected?
        {
            errorMessage = "This Device is Not Connected to a WiFi Network.";
            return false;
        }

        gbConfig mConf = new gbConfig(parent.getApplicationContext());

        iPAddressFirst = mConf.getValue("RFGunMeister IP Address", "255.255.255.255");     //Configured address, broadcast by default

        // A setting saved as empty text falls back to the limited broadcast address, the same as a
        // missing setting.
        if (iPAddressFirst.equals(""))
        {
            iPAddressFirst = "255.255.255.255";
        }

        message = "Searching using ip address: " + iPAddressFirst;
        addExtraInfo(message);

        // The setting is stored as text; any positive integer selects TCP, anything else UDP.
        if (mConf.getBooleanValue("Search Using Tcp", false))
        {
            addExtraInfo("Searching Using TCP");

            addExtraInfo("My IP Address: " + getIpAddress());

            return tcpSearch(iPAddressFirst);
        }
        else
        {
            addExtraInfo("Searching Using UDP");

            addExtraInfo("My IP Address: " + getIpAddress());

            // hopCount becomes the time-to-live of the one outgoing datagram.
            return udpSearch(hopCount, iPAddressFirst);
        }
    }

    /**
     * Asks a single host directly over TCP; the preset failure message stays in place unless the
     * reply's name matches.
     */
    private boolean tcpSearch(String iPAddressFirst)
    {
        String response;

        errorMessage = "Unable to Locate RFGunMeister Program";

        response = "";

        addExtraInfo("Connecting to " + iPAddressFirst);
        
        try
        {
            Socket socket = new Socket();
            try
            {
                // Uses a 500 ms connect timeout; 17476 is the same fixed locator port used by the
                // UDP search.
                socket.connect(new InetSocketAddress(iPAddressFirst, 17476), 500);
                addExtraInfo("Connected to " + iPAddressFirst);
                
                // Each read waits at most 1.5 s, so a silent server ends in
                // SocketTimeoutException, which is caught below as a failure.
                socket.setSoTimeout(1500);

                addExtraInfo("setSoTimeout set");

                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                addExtraInfo("Writing " + serviceName);

                socket.getOutputStream().write(serviceName.getBytes());

                addExtraInfo("Wrote " + serviceName);

                int cc;
                // Reads until the server closes the stream or CompleteResponse sees a full port
                // number, dropping NUL characters so zero padding does not enter the reply.
                while (true)
                {
                    cc = in.read();
                    if (cc == -1)
                    {
                        break;
                    }

                    if (cc == 0)
                    {
                        continue;
                    }

                    response += (char)cc;

                    // Stopping here means the search does not have to wait for the server to close
                    // the connection.
                    if (CompleteResponse(response))
                    {
                        break;
                    }
                }
            }
            finally
            {
                socket.close();
            }
        }
        catch (Exception e)
        {
            // Any exception, including timeouts and refused connections, returns false with the
            // preset errorMessage and whatever partial reply was read.
            addExtraInfo("Exception: " + e.getMessage());
            addExtraInfo("Response Received: " + response);

            return false;
        }

        addExtraInfo("Response Received: " + response);

        gbString rString = new gbString(response);

        // LExtract removes the name field from rString, leaving only address:port for the parsing
        // below.
        String sockName = rString.LExtract(32);                             //The first 32 characters
        sockName = sockName.trim().toUpperCase();

        if (sockName.equals(serviceName.toUpperCase()))                    //and it matches what we want?
        {
            addExtraInfo(serviceName + " found at " + rString.getValue());
            serviceAddress = rString.Extract(":");
            servicePort = rString.intValue();

            errorMessage = "";
            return true;                                                    //The action went ok
        }
        else
        {
            addExtraInfo("Response did not match " + serviceName);

            return false;
        }
    }

    /**
     * Treats the reply as complete once the digits after the first colon form a number of at least
     * 6000. Without a colon the remainder is empty and intValue gives 0, so the result stays
     * false. With "...:600" it is false, and one more '2' makes "6002" true. A port below 6000
     * never completes, so reading then runs until end of stream or timeout.
     */
    private boolean CompleteResponse(String inResponse)
    {
        gbString gs;

        gs = new gbString(inResponse);
        gs.Extract(":");

        if (gs.intValue() >= 6000)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Sends one datagram containing the service name and waits for one reply; only the first
     * packet received is examined.
     */
    private boolean udpSearch(int hopCount, String iPAddressFirst)
    {
        gbString rString;
        MulticastSocket socket = null;
        DatagramPacket packet;
        String message;
        byte[] buffer;

        rString = new gbString("");

        message = "UPD Search for " + serviceName + " Using " + iPAddressFirst + "/" + Integer.toString(hopCount);

        addExtraInfo(message);

        try
        {
            int portNum = 0;

            // Binding to the device's own WiFi address with port 0 lets the system choose a free
            // local port on that address.
            InetSocketAddress socketAddress = new InetSocketAddress(getIpAddress(), portNum);

            socket = new MulticastSocket(socketAddress);

            // A dotted address needs no name lookup; a host name that cannot be resolved throws an
            // IOException, handled below.
            InetAddress iPAddress = InetAddress.getByName(iPAddressFirst);

            buffer = serviceName.getBytes();

            packet = new DatagramPacket(buffer, buffer.length, iPAddress, 17476);

            // The previous time-to-live is restored right after sending, so the hop limit applies
            // only to this request.
            int oldHopCount = socket.getTimeToLive();
            socket.setTimeToLive(hopCount);

            socket.send(packet);

            socket.setTimeToLive(oldHopCount);

            addExtraInfo("The Packet was Sent");

            // Setting the timeout after the send still takes effect, since it only governs the
            // receive below.
            socket.setSoTimeout(1500);                              //Timeout after 1-1/2 seconds
        }
        catch(SocketException se)
        {
            // Setup failures close the socket here because the finally block below only covers the
            // receive.
            addExtraInfo("SocketException: " + se.getMessage());
            if (socket != null)
            {
                socket.close();
            }

            errorMessage = "WiFi Communication Error";

            return false;                                                   //Failed
        }
        catch (IOException ie)
        {
            addExtraInfo("IOException(B): " + ie.getMessage());
            if (socket != null)
            {
                socket.close();
            }

            errorMessage = "WiFi Communication Error";

            return false;                                                   //Failed
        }

        try
        {
            // 256 bytes hold the reply; a longer datagram is cut to that length.
            buffer = new byte[256];                                         //Response container
            packet = new DatagramPacket(buffer, buffer.length);
            try
            {
                socket.receive(packet);                                     //Get a response
                addExtraInfo("Data Received: " + new String(packet.getData()));
                // getData returns the whole 256-byte buffer, so the text carries trailing NUL
                // characters after the reply. trim and intValue below ignore them, and the address
                // before the colon is unaffected.
                rString.setValue(new String(packet.getData()));
            }
            catch (SocketTimeoutException se)                               //Nothing received, OK
            {
                // A timeout means no service answered within 1.5 s, which is reported as not found
                // rather than as a communication error.
                addExtraInfo("SocketTimeoutException: " + se.getMessage());

                errorMessage = "Unable to Locate RFGunMeister Program";
                return false;
            }
            catch (PortUnreachableException pe)                             //No listener? Wrong subnet?
            {
                addExtraInfo("PortUnreachableException: " + pe.getMessage());

                errorMessage = "WiFi Communication Error";
                return false;
            }
            catch (IllegalBlockingModeException be)
            {
                addExtraInfo("IllegalBlockingModeException: " + be.getMessage());

                errorMessage = "WiFi Communication Error";
                return false;
            }
        }
        catch (IOException ie)
        {
            addExtraInfo("IOException: " + ie.getMessage());

            errorMessage = "WiFi Communication Error";
            return false;
        }
        finally
        {
            // Closes the socket on every path after setup, including the early returns above.
            socket.close();
        }

        String sockName = rString.LExtract(32);                             //The first 32 characters
        sockName = sockName.trim();

        addExtraInfo("sockName: " + sockName);

        // Unlike the TCP path, the name is upper-cased only for the comparison; the address and
        // port are parsed the same way.
        if (sockName.toUpperCase().equals(serviceName.toUpperCase()))   //Is it the service we want?
        {
            serviceAddress = rString.Extract(":");
            servicePort = rString.intValue();

            // errorMessage needs no reset here because Execute already cleared it.
            return true;                                                    //The action went ok
        }
        else
        {
            errorMessage = "Unable to Locate RFGunMeister Program";
            return false;                                                   //Failed
        }
    }

    /**
     * True only when there is an active network that is connected and of WiFi type; mobile data
     * alone gives false.
     */
    public boolean wifiConnected()
    {
        ConnectivityManager connManager = (ConnectivityManager) parent.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();

        if (mWifi == null)
        {
            return false;
        }

        if (!mWifi.isConnected())
        {
            return false;
        }

        if (mWifi.getType() != ConnectivityManager.TYPE_WIFI)
        {
            return false;
        }

        return true;
    }

    /**
     * Converts WifiInfo's integer address to dotted text with Formatter.formatIpAddress; the
     * result is used both in the trace and to bind the UDP socket.
     */
    public String getIpAddress ()
    {
        WifiManager wifiManager = (WifiManager) parent.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();

        String ip = Formatter.formatIpAddress(ipAddress);

        return ip;
    }

    /**
     * Returns the system's numeric id for the current WiFi network configuration, as text.
     */
    public String getNetworkId ()
    {
        WifiManager wifiManager = (WifiManager) parent.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        return String.valueOf(wifiInfo.getNetworkId());
    }
}
