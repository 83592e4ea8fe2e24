/*
 * Tests the analytics tab of the tracking screen and AnalyticsAdapter. The first test opens
 * vehicle 1's analytics and expects six chart cards built from the week before the chosen day. It
 * then picks a day three days back and waits for the request carrying that date, the toolbar label
 * and the reloaded chart data. The second test binds one card holder to three reports in turn,
 * checking that a reused holder shows only the chart that fits its own report and data.
 */
package com.veltarel.dashboard;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.veltarel.AppTestSupport;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.adapter.AnalyticsAdapter;
import com.veltarel.model.Analytics;
import com.veltarel.model.Report;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

public class AnalyticsFragmentTest extends AppTestSupport {

    @Test
    public void chosenDayLoadsSixChartCardsOfTheWeekBefore() {
        TrackingActivity a = openTracking(1);
        ((BottomNavigationView) a.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_analytics);
        // Lets the navigation's fragment swap run before the list is searched for.
        advance(Duration.ofMillis(100));
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(6, list.getAdapter().getItemCount());
        View distance = row(list, 1);
        assertEquals("Distance travelled", text(distance, R.id.txt_title));
        LineChart line = distance.findViewById(R.id.line_chart);
        // Seven entries, one for each day of the week before the chosen day.
        assertEquals(7, line.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(42.1f, line.getData().getDataSetByIndex(0).getEntryForIndex(0).getY(), 0.001f); // six days ago
        // The bar chart in card 4 also covers the seven days.
        assertEquals(7, ((BarChart) row(list, 4).findViewById(R.id.bar_chart)).getData().getEntryCount());

        LocalDate day = LocalDate.now().minusDays(3);
        a.findViewById(R.id.linearDateSelect).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero while LocalDate months run from 1 to 12, hence the
        // minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date is sent in ISO yyyy-MM-dd form, which is what LocalDate's toString produces.
        waitForRequest("GET /api/device/analytics?device_id=1&date=" + day);
        // The toolbar label uses the default locale's short month name and two-digit day.
        assertEquals(day.format(DateTimeFormatter.ofPattern("MMM dd", Locale.getDefault())), text(a, R.id.txt_toolbar_date));
        // The first point becomes 0 instead of the earlier 42.1, which shows the chart was redrawn
        // from the new data.
        waitUntil(() -> ((LineChart) row(list, 1).findViewById(R.id.line_chart)).getData().getDataSetByIndex(0).getEntryForIndex(0).getY() == 0f);
    }

    @Test
    public void aRecycledCardShowsOnlyItsOwnReportsChart() {
        // The first day has no date and the second has no stoppage time.
        Analytics[] days = AppUtils.fromJson("[{distance_travelled: '5', stoppage_time: '1'}, {date: '2024-05-02', distance_travelled: '7'}]", Analytics[].class);
        AnalyticsAdapter adapter = new AnalyticsAdapter(context, Arrays.asList(new Report(1, "Distance travelled"), new Report(1, "Idle time"),
                new Report(1, "Stoppage Time")), Arrays.asList(days));
        // One holder is used for three positions, the way a recycled view would be.
        AnalyticsAdapter.AnalyticsViewHolder card = adapter.createViewHolder(new FrameLayout(context), 0);
        LineChart line = card.itemView.findViewById(R.id.line_chart);
        adapter.bindViewHolder(card, 0); // the first day has no date
        // Distance has a value on both days, so the line chart has two points even though one day
        // lacks a date.
        assertEquals(2, line.getData().getEntryCount());
        adapter.bindViewHolder(card, 1);
        // The Idle time report hides the line chart that the previous bind filled.
        assertEquals(View.GONE, line.getVisibility());
        adapter.bindViewHolder(card, 2); // one stoppage value for two days: no chart
        // The data left by earlier binds is cleared, not kept.
        assertNull(line.getData());
    }
}
