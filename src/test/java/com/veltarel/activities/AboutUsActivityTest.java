/*
 * Opens AboutUsActivity after a demo login and waits for the support name to arrive from the
 * server. It then checks the shown details and the intent each contact control starts. The second
 * test loads once online, then points ApiClient at a port with nothing listening and opens the
 * screen again. It expects the same details from what the first load kept.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.veltarel.AppTestSupport;
import com.veltarel.api.ApiClient;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.ServerSocket;

/** The support screen. */
public class AboutUsActivityTest extends AppTestSupport {

    private AboutUsActivity open() {
        // Each call builds a new screen from an explicit intent and takes it to resume.
        return Robolectric.buildActivity(AboutUsActivity.class, new Intent(context, AboutUsActivity.class)).setup().get();
    }

    private static void assertDetails(AboutUsActivity screen) {
        assertEquals("VeltaRel Support", text(screen, R.id.tv_name));
        assertEquals("+911234567890", text(screen, R.id.tv_mobile));
        assertEquals("+911234567891", text(screen, R.id.tv_alternate_mobile));
        assertEquals("support@veltarel.test", text(screen, R.id.tv_email));
        assertEquals("12 MG Road", text(screen, R.id.tv_address_1));
        assertEquals("2nd Floor", text(screen, R.id.tv_address_2));
        assertEquals("Bengaluru, Karnataka, 560001", text(screen, R.id.tv_address_other));
    }

    @Test
    public void supportDetailsAndContactIntents() {
        loginAs("demo");
        AboutUsActivity screen = open();
        // The name stays empty until the answer is bound, so this waits on it before reading any
        // field.
        waitUntil(() -> !text(screen, R.id.tv_name).isEmpty());
        assertEquals("Support", text(screen, R.id.title));
        assertDetails(screen);

        screen.findViewById(R.id.img_call).performClick();
        // nextStarted takes started intents in order, so each click's intent is read right after
        // that click.
        Intent call = nextStarted(screen);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+911234567890", call.getDataString());
        screen.findViewById(R.id.img_alternate_call).performClick();
        assertEquals("tel:+911234567891", nextStarted(screen).getDataString());
        screen.findViewById(R.id.img_whatsapp).performClick();
        Intent whatsapp = nextStarted(screen);
        assertEquals(Intent.ACTION_SENDTO, whatsapp.getAction());
        assertEquals("smsto:+911234567890", whatsapp.getDataString());
        // The WhatsApp control is an SENDTO intent on the primary number, restricted to that
        // package.
        assertEquals("com.whatsapp", whatsapp.getPackage());
        screen.findViewById(R.id.linearEmail).performClick();
        Intent mail = nextStarted(screen);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@veltarel.test", mail.getDataString());
    }

    @Test
    public void offlineTheCachedDetailsShow() throws IOException {
        loginAs("demo");
        AboutUsActivity first = open();
        waitUntil(() -> !text(first, R.id.tv_name).isEmpty());

        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves a port where connections
        // are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // After this change, the second screen can only show details the first load stored.
        ApiClient.changeBaseUrl("http://127.0.0.1:" + closedPort + "/");
        AboutUsActivity offline = open();
        // There is no wait here: the details must be present straight after setup, without any
        // answer from the network.
        assertDetails(offline);
    }
}
