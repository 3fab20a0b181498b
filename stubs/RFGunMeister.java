/*
 * Stand-in for the RFGunMeister PC program, the server that commands the handhelds; it cannot be had
 * here, so this plain replacement speaks the app's wire on 127.0.0.1 and answers from what it
 * receives. It is not the real program: it holds a short conversation that shows each kind of screen.
 *
 * Start: java stubs/RFGunMeister.java <activation code>
 * - locator: UDP and TCP on port 17476; to "RFGunMeister" it answers the name padded to 32
 *   characters, then "127.0.0.1:<request port>";
 * - request port: reads "Device ID=<id>" and one request line, answers, closes.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RFGunMeister {
    static final String SERVICE_NAME = "RFGunMeister";
    static final int LOCATOR_PORT = 17476;
    static final InetAddress HOST = InetAddress.getLoopbackAddress();

    private final String activationCode;
    private final Set<String> activatedDevices = ConcurrentHashMap.newKeySet();
    /** The last request line received, e.g. "Response=T0". */
    public volatile String lastRequest = "";
    private DatagramSocket udpLocator;
    private ServerSocket tcpLocator;
    private ServerSocket requests;
    private final List<Thread> threads = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java stubs/RFGunMeister.java <activation code>");
            System.exit(2);
        }
        RFGunMeister server = new RFGunMeister(args[0]);
        server.start();
        System.out.println("RFGunMeister stand-in: locator on " + HOST.getHostAddress() + ":" + LOCATOR_PORT
                + " (UDP and TCP), requests on port " + server.requests.getLocalPort());
        Thread.currentThread().join();
    }

    public RFGunMeister(String activationCode) {
        this.activationCode = activationCode;
    }

    /** Opens the locator and request ports; the activated devices outlive a stop() and start(). */
    public void start() throws IOException {
        // The app stops reading the locator's reply once the number after ":" reaches 6000, so the
        // request port has four digits, from 6000.
        for (int port = 6000; requests == null; port++) {
            try {
                requests = new ServerSocket(port, 50, HOST);
            } catch (BindException e) {
                if (port == 9999)
                    throw e;
            }
        }
        udpLocator = new DatagramSocket(LOCATOR_PORT, HOST);
        tcpLocator = new ServerSocket(LOCATOR_PORT, 50, HOST);
        serveUdp(udpLocator);
        serve(tcpLocator, true);
        serve(requests, false);
    }

    /** Closes the ports and waits until they are free again. */
    public void stop() throws InterruptedException {
        if (requests == null)
            return;
        udpLocator.close();
        try {
            tcpLocator.close();
            requests.close();
        } catch (IOException ignored) {
        }
        for (Thread thread : threads)
            thread.join();
        threads.clear();
        requests = null;
    }

    private String locatorReply() {
        return String.format("%-32s%s:%d", SERVICE_NAME, HOST.getHostAddress(), requests.getLocalPort());
    }

    private void serveUdp(DatagramSocket socket) {
        background(() -> {
            byte[] buffer = new byte[256];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    if (new String(buffer, 0, packet.getLength(), StandardCharsets.US_ASCII).equals(SERVICE_NAME)) {
                        byte[] reply = locatorReply().getBytes(StandardCharsets.US_ASCII);
                        socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    // a closed socket ends the loop
                }
            }
        });
    }

    private void serve(ServerSocket server, boolean locator) {
        background(() -> {
            while (!server.isClosed()) {
                try (Socket client = server.accept()) {
                    client.setSoTimeout(5000);
                    InputStream in = client.getInputStream();
                    String reply = "";
                    if (locator) {
                        // The app writes the name and waits for the reply without closing its side.
                        StringBuilder name = new StringBuilder();
                        for (int c; name.length() < SERVICE_NAME.length() && (c = in.read()) != -1; )
                            name.append((char) c);
                        if (name.toString().equals(SERVICE_NAME))
                            reply = locatorReply();
                    } else {
                        String device = readLine(in);
                        reply = answer(device.substring(device.indexOf('=') + 1), readLine(in));
                    }
                    client.getOutputStream().write(reply.getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    // a closed port ends the loop; a dropped client is skipped
                }
            }
        });
    }

    private void background(Runnable loop) {
        Thread thread = new Thread(loop, "RFGunMeister");
        thread.setDaemon(true);
        thread.start();
        threads.add(thread);
    }

    /** Reads up to "\n": answers hold "\r" (the Enter code), which is no line end here. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
            line.write(c);
        return new String(line.toByteArray(), StandardCharsets.US_ASCII);
    }

    String answer(String device, String request) {
        lastRequest = request;
        if (request.startsWith("#Activate=")) {
            if (!request.substring(10).equals(activationCode))
                return reply(false, "Message\tThe Activation Code " + request.substring(10) + " is not Valid.");
            activatedDevices.add(device);
            return "!SET\tDevice Activated\t1\n" + reply(true, "Message\tDevice Activated");
        }
        if (request.equals("#TestDeviceActivation=Yes")) {
            if (activatedDevices.contains(device))
                return reply(true, "Message\tDevice Activated");
            return "!DEL\tDevice Activated\n" + reply(false, "Message\tThis Device is no longer Activated.");
        }
        if (!request.startsWith("Response=") || !activatedDevices.contains(device))
            return reply(false, "Message\tRefused " + request + " from Device " + device);

        String response = request.substring(9);
        if (response.equals("T0") || response.equals("T\u001b") || response.equals("T\r"))
            return menu("Main Menu");
        if (response.equals("T1"))
            return scan("Scan Item");
        if (response.equals("T2"))
            return input("Enter a Quantity");
        if (response.startsWith("S") && response.length() > 1)
            return input("Quantity for " + response.substring(1));
        if (response.startsWith("T\r") && response.length() > 2)
            return menu("Received " + response.substring(2));
        return reply(false, "Message\tUnexpected Response " + response.replace("\r", "\\r").replace("\u001b", "\\e"));
    }

    private static String menu(String prompt) {
        return reply(true, "Menu Screen\t1", "Object 1\tPrompt\t" + prompt,
                "Object 2\tButton\t49\tScan Item", "Object 3\tButton\t50\tEnter a Quantity");
    }

    private static String scan(String prompt) {
        return reply(true, "Command\tGet Input", "Input Types\tUPC", "Object 1\tPrompt\t" + prompt,
                "Object 2\tButton\t13\tAccept", "Object 3\tButton\t27\tMain Menu");
    }

    private static String input(String prompt) {
        return reply(true, "Command\tGet Input", "Input Types\tText", "Object 1\tPrompt\t" + prompt,
                "Object 2\tButton\t13\tEnter", "Default Result\t1", "Valid Chars\t0123456789");
    }

    private static String reply(boolean success, String... payload) {
        return "Success\t" + (success ? 1 : 0) + "\t0\n" + String.join("\n", payload) + "\nEOF_EOF_EOF";
    }
}
