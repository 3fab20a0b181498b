package com.example.gjb.itelxon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.RFGunMeister;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    RFGunMeister server;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.wifi(true);
        server = AppHost.startServer();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.stopServer();
    }

    @Test
    public void failedSendShowsTheErrorAndRetrySendsTheSameAnswerAgain() throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        ActivationRequiredActivity activation = AppHost.next(main, ActivationRequiredActivity.class);
        activation.findViewById(R.id.ActivationScanButton).performClick();
        AppHost.scanned(activation, "iTelxon\n" + AppHost.CODE + "\n0:127.0.0.1\niTelxon");
        View error = main.findViewById(R.id.DisplayErrorMessage);
        View retry = main.findViewById(R.id.ErrorRetryButton);

        server.stop();
        AppHost.returnResult(main, activation);
        assertTrue(AppHost.text(main, R.id.DisplayErrorMessage).startsWith("Unable to Locate RFGunMeister Program\n"));
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());

        RFGunMeister stranger = new RFGunMeister(AppHost.CODE);
        stranger.start();
        retry.performClick();
        stranger.stop();
        assertEquals("Response=T0", stranger.lastRequest);
        assertTrue(AppHost.text(main, R.id.DisplayErrorMessage).startsWith("Refused Response=T0 from Device "));
        assertEquals(View.VISIBLE, retry.getVisibility());

        server.start();
        retry.performClick();
        assertEquals("Response=T0", server.lastRequest);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        AppHost.next(main, MenuSelection.class);
    }
}
