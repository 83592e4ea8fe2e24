/*
 * Opens the emergency popup twice with one alert intent under Robolectric. It checks the shown
 * texts, the sound player's lifecycle and the acknowledgement the OK button posts to the test
 * server. The create listener collects the shadow of every MediaPlayer in creation order, so the
 * last entry is the newest player.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.veltarel.AppTestSupport;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The emergency popup the messaging service opens. */
public class EmergencyActivityPopupTest extends AppTestSupport {

    @Test
    public void showsTheAlertPlaysTheSoundAndOkAcknowledges() {
        loginAs("demo");
        // Robolectric decodes no audio: it is told the length of the app's raw sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.drive),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Registered before any popup is built, so the first popup's player is captured too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        Intent intent = new Intent(context, EmergencyActivityPopup.class).putExtra("device_id", "2").putExtra("event_id", "501")
                .putExtra("title", "SOS").putExtra("body", "Panic button pressed").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        EmergencyActivityPopup popup = Robolectric.buildActivity(EmergencyActivityPopup.class, intent).setup().get();
        assertEquals("SOS", text(popup, R.id.txt_title));
        assertEquals("Panic button pressed", text(popup, R.id.txt_description));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        // a second alert plays anew and releases the first player
        Robolectric.buildActivity(EmergencyActivityPopup.class, intent).setup();
        // The second-to-last player belongs to the first popup; END is the state a released player
        // is in.
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 2).getState());

        popup.findViewById(R.id.tv_ok).performClick();
        assertTrue(popup.isFinishing());
        // The acknowledgement is sent in the background, so the test waits until exactly one entry
        // reaches sos_acks.
        waitUntil(() -> server.state().getAsJsonArray("sos_acks").size() == 1);
        JsonObject ack = server.state().getAsJsonArray("sos_acks").get(0).getAsJsonObject();
        // The event id comes from the intent extra, which ties the acknowledgement to the alert
        // shown.
        assertEquals("501", ack.get("event_id").getAsString());
        assertEquals("emergency", ack.get("command").getAsString());
    }
}
