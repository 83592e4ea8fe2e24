/*
 * Drives the share-link list screen against the test server. Each test logs in as the demo
 * account, builds the activity, waits until every adapter row is laid out, and then works the
 * share, open and delete controls of single rows. The row helper reads views through view holders,
 * so it depends on open having waited for all rows to be attached. The second test moves the
 * JVM-wide default time zone so that local time falls in the six o'clock hour, and puts the old
 * zone back in a finally block.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.AppTestSupport;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/** Share links: ShareLinkListActivity as Settings opens it, with ShareLinkAdapter's rows. */
public class ShareLinkListActivityTest extends AppTestSupport {

    /**
     * Set by open and read by row, so every test calls open before it touches a row.
     */
    private ShareLinkListActivity activity;
    private RecyclerView list;

    private void open() {
        loginAs("demo");
        activity = Robolectric.buildActivity(ShareLinkListActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        // Both counts must match because findViewHolderForAdapterPosition returns null for a row
        // that is not laid out yet, and row would then fail on a list that is empty or only partly
        // bound.
        waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
    }

    /**
     * Gives the item view of the bound holder at an adapter position, which is only valid after
     * the wait in open.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void linksAreListedSharedAndDeletedAfterConfirming() {
        open();
        // The demo account has two links here: row 0 is the Family link on Swift Dzire and row 1
        // is named Client visit.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Swift Dzire", text(row(0), R.id.txt_device));
        // The name view shows the link name in parentheses, with a leading space.
        assertEquals(" (Family)", text(row(0), R.id.txt_name));

        row(0).findViewById(R.id.img_share).performClick();
        // The share icon starts a send intent whose text puts the vehicle name and the link URL on
        // two lines.
        Intent share = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Vehicle Name - Swift Dzire\nShareLink - http://127.0.0.1/share/a1b2c3d4e5f60718",
                share.getStringExtra(Intent.EXTRA_TEXT));
        row(1).findViewById(R.id.mainView).performClick();
        // Tapping the row body starts a screen that gets the chosen ShareLink under the share_link
        // extra.
        assertEquals("Client visit", ((com.veltarel.model.ShareLink) nextStarted(activity).getSerializableExtra("share_link")).getName());

        row(1).findViewById(R.id.linear_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        row(1).findViewById(R.id.linear_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // The delete is a POST to the link's id path (2). The server state then holds one share,
        // and the Family link is the only row left.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST /api/share/2 ")).count());
        assertEquals(1, server.state().getAsJsonArray("shares").size());
        assertEquals(" (Family)", text(row(0), R.id.txt_name));
    }

    /**
     * The expiry is read in 24-hour time: with the clock at 06:xx, a link expiring today at 12:30 is
     * still running (a 12-hour reading makes it 00:30, expired); the seed's second link expired
     * three days ago.
     */
    @Test
    public void aLinkExpiringAtNoonTodayIsStillRunningInTheMorning() {
        // Kept so the finally block can restore the process-wide default that other tests also
        // read.
        TimeZone saved = TimeZone.getDefault();
        // Picks a whole-hour offset that puts local time at 06:xx. At 20:15 UTC the offset is 6 -
        // 20 = -14, which is below -12 and becomes +10, so local time is 06:15 on the next day. At
        // 03:00 UTC it is +3.
        int offset = 6 - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        ZoneOffset zone = ZoneOffset.ofHours(offset < -12 ? offset + 24 : offset);
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        try {
            // The first link now expires at 12:30 today in that zone, about six hours ahead, so
            // only a 24-hour reading keeps it running.
            server.state().getAsJsonArray("shares").get(0).getAsJsonObject().addProperty("expiry_at", LocalDate.now(zone) + " 12:30:00");
            open();

            // A running link shows its expiry layout and hides the status text, and an expired one
            // does the reverse.
            assertEquals(View.VISIBLE, row(0).findViewById(R.id.layoutExpiredOn).getVisibility());
            assertEquals(View.GONE, row(0).findViewById(R.id.txt_status).getVisibility());
            String expiry = text(row(0), R.id.txt_expiry_at);
            // Only the two ends are checked because the date in between depends on today and on
            // the locale format. The time itself must come out as 12:30 PM.
            assertTrue(expiry, expiry.startsWith("Link expires on ") && expiry.endsWith(", 12:30 PM"));
            assertEquals(View.GONE, row(1).findViewById(R.id.layoutExpiredOn).getVisibility());
            assertEquals(View.VISIBLE, row(1).findViewById(R.id.txt_status).getVisibility());
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
