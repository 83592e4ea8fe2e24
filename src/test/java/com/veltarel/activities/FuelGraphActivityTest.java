/*
 * Checks that the fuel graph screen requests today's fuel graph report for the first vehicle and
 * turns its samples into one chart series. Switching to a vehicle without samples must swap the
 * chart for the not-found panel.
 */
package com.veltarel.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.highsoft.highcharts.common.hichartsclasses.HISeries;
import com.highsoft.highcharts.core.HIChartView;
import com.veltarel.AppTestSupport;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

public class FuelGraphActivityTest extends AppTestSupport {

    /** The first vehicle's fuel samples of today become the chart's series; a vehicle without samples shows "not found". */
    @Test
    public void samplesFillTheChartOrNotFoundShows() throws Exception {
        loginAs("demo");
        FuelGraphActivity activity = Robolectric.buildActivity(FuelGraphActivity.class,
                new Intent(context, FuelGraphActivity.class).putExtra("devices", devices())).setup().get();
        LocalDate today = LocalDate.now();
        // The date and time go out joined by a space, covering the whole of today.
        waitForRequest("GET /api/reports/fuel/graph?device_id=1&start_date=" + today + " 00:00:00&end_date=" + today + " 23:59:59");
        HIChartView chart = activity.findViewById(R.id.hc);
        // The series is set only after the response arrives, so the test waits for it to appear.
        waitUntil(() -> chart.getOptions().getSeries() != null);
        List<HISeries> series = chart.getOptions().getSeries();
        assertEquals(1, series.size());
        List<?> points = series.get(0).getData();
        assertEquals(6, points.size());
        // Each point is a Number[] of epoch milliseconds and fuel level. The first sample, at
        // 08:00 local time, is converted through the system zone to match.
        Number[] first = (Number[]) points.get(0);
        assertEquals(today.atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), first[0].longValue());
        assertEquals(40.0, first[1].doubleValue(), 0.001);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fuelLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linearNotFound).getVisibility());

        activity.findViewById(R.id.linearLayoutForDropdown).performClick();
        // Row 2 of the dropdown is vehicle 3, which has no fuel samples.
        tapRow((ListView) activity.vehicleDropdown.getContentView(), 2);
        waitForRequest("GET /api/reports/fuel/graph?device_id=3&");
        waitUntil(() -> activity.findViewById(R.id.linearNotFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.fuelLayout).getVisibility());
    }
}
