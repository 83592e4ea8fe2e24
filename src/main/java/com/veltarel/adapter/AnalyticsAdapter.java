/*
 * Draws one chart card per report, filling each card's line or bar chart from the shared daily
 * analytics list. onBindViewHolder picks a metric by matching the report title, builds x-axis date
 * labels and y-values from every analytics item, and hands both lists to drawLineChart or
 * drawBarChart. Those two methods style the chart, map x indices back to the labels through a
 * formatter, and set the data only when the label and value lists have the same, non-zero length.
 * The two typefaces are loaded once in the constructor and reused for every card.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.model.Analytics;
import com.veltarel.model.Report;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

public class AnalyticsAdapter extends RecyclerView.Adapter<AnalyticsAdapter.AnalyticsViewHolder> {

    /**
     * The reports decide how many cards there are and which metric each shows; every card reads
     * the whole analytics list, so each chart has at most one point per analytics item.
     */
    private List<Report> reports = new ArrayList<>();
    private List<Analytics> analytics = new ArrayList<>();
    private Context context;

    Typeface semiBoldTypeface, regularTypeface;

    public AnalyticsAdapter(Context context, List<Report> reports, List<Analytics> analytics) {
        this.context = context;
        this.reports = reports;
        this.analytics = analytics;
        // Both fonts are read from the app's assets once here, so binding a card never reloads
        // them.
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Regular.ttf");
        semiBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-SemiBold.ttf");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(AnalyticsViewHolder holder, int position) {
        Report report = reports.get(position);
        holder.titleView.setText(report.getTitle());
        // A recycled card may still show the chart of the report it was bound to before.
        holder.lineChart.setVisibility(View.GONE);
        // Hiding both charts and clearing their data first means a title matching none of the
        // branches leaves the card showing only its title.
        holder.barChart.setVisibility(View.GONE);
        holder.lineChart.clear();
        holder.barChart.clear();

        // The three lists are rebuilt on every bind; index i in labels and the x value of an entry
        // both refer to analytics item i.
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Entry> lineEntry = new ArrayList<>();
        ArrayList<BarEntry> barEntries = new ArrayList<>();
        // Title matching ignores case, so "Max Speed" and "max speed" pick the same branch; the
        // branches differ only in the field read, the chart type and the colours.
        if (report.title.equalsIgnoreCase("distance travelled")) {
            for (int i = 0; i < analytics.size(); i++) {
                // A missing date still adds an empty label, so labels keeps one slot per analytics
                // item; a missing value adds no entry, which makes the lists differ in length and
                // the draw method then skips drawing.
                if(analytics.get(i).getDate()!=null)
                labels.add(i, AppUtils.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                else
                labels.add(i, "");
                // Values arrive as strings and are parsed with Float.parseFloat, so each present
                // value must be a valid number; for example "12.5" on item 3 becomes a point at x
                // = 3, y = 12.5.
                if(analytics.get(i).getDistance_travelled()!=null)
                lineEntry.add(new BarEntry(i, Float.parseFloat(analytics.get(i).getDistance_travelled())
                ));
            }
            // The chart is made visible even when drawLineChart returns early, in which case it
            // shows its empty state after the clear above.
            holder.lineChart.setVisibility(View.VISIBLE);
            drawLineChart(holder.lineChart, labels, lineEntry, R.color.material_orange_300, R.drawable.gradient_fade_orange);
        } else if (report.title.equalsIgnoreCase("stoppage time")) {
            for (int i = 0; i < analytics.size(); i++) {
                if (analytics.get(i).getDate() != null)
                    labels.add(i, AppUtils.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                else
                    labels.add(i, "");
                // Each stoppage-time point also carries the star drawable as its icon, as do the
                // moving time, max speed and avg speed points.
                if (analytics.get(i).getStoppage_time() != null)
                    lineEntry.add(new Entry(i,Float.parseFloat(analytics.get(i).getStoppage_time()), context.getResources().getDrawable(R.drawable.star)));
            }
            holder.lineChart.setVisibility(View.VISIBLE);
            drawLineChart(holder.lineChart, labels, lineEntry, R.color.material_yellow_500, R.drawable.gradient_fade_yellow);
        } else if (report.title.equalsIgnoreCase("idle time")) {
            for (int i = 0; i < analytics.size(); i++) {
                if(analytics.get(i).getDate()!=null)
                labels.add(i, AppUtils.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                else
                labels.add(i, "");
                if(analytics.get(i).getDistance_travelled()!=null)
                barEntries.add(new BarEntry(i, Float.parseFloat(analytics.get(i).getDistance_travelled())));
            }
            // Idle time is the one metric drawn as bars rather than a line.
            holder.barChart.setVisibility(View.VISIBLE);
            drawBarChart(holder.barChart, labels, barEntries, R.color.material_blue_400);
        } else if (report.title.equalsIgnoreCase("moving time")) {
            for (int i = 0; i < analytics.size(); i++) {
                if(analytics.get(i).getDate()!=null)
                labels.add(i, AppUtils.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                else
                labels.add(i, "");
                if (analytics.get(i).getMoving_time() != null)
                    lineEntry.add(new Entry(i,Float.parseFloat(analytics.get(i).getMoving_time()), context.getResources().getDrawable(R.drawable.star)));
            }
            holder.lineChart.setVisibility(View.VISIBLE);
            drawLineChart(holder.lineChart, labels, lineEntry, R.color.material_teal_500, R.drawable.gradient_fade_teal);
        } else if (report.title.equalsIgnoreCase("max speed")) {
            for (int i = 0; i < analytics.size(); i++) {
                if(analytics.get(i).getDate()!=null)
                labels.add(i, AppUtils.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                else
                labels.add(i, "");
                if(analytics.get(i).getMax_speed()!=null)
                lineEntry.add(new Entry(i, Float.parseFloat(analytics.get(i).getMax_speed()), context.getResources().getDrawable(R.drawable.star)
                ));
            }
            holder.lineChart.setVisibility(View.VISIBLE);
            drawLineChart(holder.lineChart, labels, lineEntry, R.color.material_teal_300, R.drawable.gradient_fade_teal1);
        } else if (report.title.equalsIgnoreCase("avg speed")) {
            for (int i = 0; i < analytics.size(); i++) {
                if(analytics.get(i).getDate()!=null)
                labels.add(i, AppUtils.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                else
                labels.add(i, "");
                if(analytics.get(i).getAvg_speed()!=null)
                lineEntry.add(new Entry(i,Float.parseFloat(analytics.get(i).getAvg_speed()), context.getResources().getDrawable(R.drawable.star)
                ));
            }
            holder.lineChart.setVisibility(View.VISIBLE);
            drawLineChart(holder.lineChart, labels, lineEntry, R.color.material_green_500, R.drawable.gradient_fade_green);
        }
    }

    @Override
    public AnalyticsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.analytics_list_view, parent, false);
        return new AnalyticsViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    public class AnalyticsViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        LineChart lineChart;
        BarChart barChart;

        public AnalyticsViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_title);
            lineChart = itemView.findViewById(R.id.line_chart);
            barChart = itemView.findViewById(R.id.bar_chart);
        }
    }

    public void drawBarChart(BarChart barChart, ArrayList<String> xAxisLabel, ArrayList<BarEntry> barEntries, int color) {
        // Returns without touching the chart when there is no data or when a value was missing for
        // some day; for example 5 labels and 4 entries draw nothing.
        if(xAxisLabel.size()==0 || barEntries.size()==0 || xAxisLabel.size()!=barEntries.size())
            return;
        barChart.getDescription().setEnabled(false);
        barChart.setGridBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        barChart.setDrawGridBackground(false);
        barChart.setDrawBorders(false);
        barChart.getAxisLeft().setDrawGridLines(false);
        barChart.getXAxis().setDrawGridLines(false);
        barChart.getLegend().setEnabled(false);
        // The 2.5-second rise animation replays on every bind, including when a card is rebound
        // while scrolling.
        barChart.animateY(2500);
        // Negative left, right and bottom offsets pull the plot area out toward the card edges.
        barChart.setExtraOffsets(-10f, 0f, -10f, -10f);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setTypeface(semiBoldTypeface);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        // The x axis starts at 0 with a step of 1, so each tick lands on an integer x that indexes
        // a label.
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Turns an x value into its label by truncating it and wrapping around the label
                // count; with 7 labels, x = 3.0 gives label 3 and x = 9 would give label 2.
                return xAxisLabel.get((int) value % xAxisLabel.size());
            }
        });

        // The value axis is hidden and pinned at 0, so bars grow from zero and only their heights
        // and value text show magnitude.
        YAxis yAxis = barChart.getAxisLeft();
        yAxis.setEnabled(false);
        yAxis.setDrawZeroLine(false);
        yAxis.setAxisMinValue(0f);
        barChart.getAxisRight().setEnabled(false);

        Legend l = barChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

        // The shader runs from the chart's top to its current height with the same colour at both
        // ends, so it paints one solid colour.
        Paint paint = barChart.getRenderer().getPaintRender();
        paint.setShader(new LinearGradient(0, 0, 0, barChart.getHeight(), context.getResources().getColor(color),context.getResources().getColor(color), Shader.TileMode.REPEAT));

        BarDataSet barDataSet = new BarDataSet(barEntries, "DataSet 1");

        barDataSet.setColor(context.getResources().getColor(color));
        barDataSet.setValueTypeface(regularTypeface);
        barDataSet.setValueTextSize(9f);
        barDataSet.setFormLineWidth(1f);
        barDataSet.setFormSize(15f);

        // A raw list holding the single bar data set that BarData is built from.
        ArrayList dataSets = new ArrayList();
        dataSets.add(barDataSet);

        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        data.setValueTypeface(regularTypeface);
        // A bar width of 0.4 of the unit x spacing leaves a gap of 0.6 between neighbouring bars.
        data.setBarWidth(0.4f);

        // Putting the pivot at the top-left corner sets the origin for any scaling or rotation
        // applied to the chart view.
        barChart.setPivotX(0f);
        barChart.setPivotY(0f);

        // setData comes last so the chart draws with every style setting above already applied.
        barChart.setData(data);
    }

    public void drawLineChart(LineChart lineChart, ArrayList<String> xAxisLabel, ArrayList<Entry> lineEntries, int color, int gradDrawable) {
        // Same rule as drawBarChart: a missing value on any day means labels outnumber entries and
        // nothing is drawn.
        if(xAxisLabel.size()==0 || lineEntries.size()==0 || xAxisLabel.size()!=lineEntries.size())
            return;

        lineChart.getDescription().setEnabled(false);
        lineChart.setGridBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        lineChart.setDrawGridBackground(false);
        lineChart.setDrawBorders(false);
        lineChart.getAxisLeft().setDrawGridLines(false);
        lineChart.getXAxis().setDrawGridLines(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.animateY(2500);
        lineChart.setExtraOffsets(-10f, 0f, -10f, -10f);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTypeface(semiBoldTypeface);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return xAxisLabel.get((int) value % xAxisLabel.size());
            }
        });

        // Unlike the bar chart, no minimum is set on the value axis, so its lower bound follows
        // the data.
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setEnabled(false);
        yAxis.setDrawZeroLine(false);
        lineChart.getAxisRight().setEnabled(false);

        Legend l = lineChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

        Paint paint = lineChart.getRenderer().getPaintRender();
        paint.setShader(new LinearGradient(0, 0, 0, lineChart.getHeight(), context.getResources().getColor(color), context.getResources().getColor(color), Shader.TileMode.REPEAT));

        // Entries are copied into a new list, so the data set does not hold the caller's list.
        ArrayList<Entry> entries = new ArrayList();

        entries.addAll(lineEntries);

        LineDataSet lineDataSet = new LineDataSet(entries, "DataSet 1");
        lineDataSet.setColor(context.getResources().getColor(color));
        lineDataSet.setCircleColor(context.getResources().getColor(color));
        lineDataSet.setLineWidth(1f);
        lineDataSet.setValueTypeface(regularTypeface);
        lineDataSet.setCircleRadius(3f);
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setValueTextSize(9f);
        // The area under the line is filled, using the gradient drawable passed in as gradDrawable
        // on newer devices.
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(15f);

        // Fill drawables are used only on API 18 and above; older devices get a plain blue fill
        // instead of the metric's gradient.
        if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Drawable drawable = ContextCompat.getDrawable(context, gradDrawable);
            lineDataSet.setFillDrawable(drawable);
        } else {
            lineDataSet.setFillColor(Color.BLUE);
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList();
        dataSets.add(lineDataSet);

        LineData data = new LineData(dataSets);
        lineChart.setData(data);
    }
}
