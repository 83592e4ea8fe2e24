package com.veltarel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

import f.c.a.a.c.a;
import f.c.a.a.c.b;
import f.c.a.a.c.c_2;
import f.c.a.a.c.o;
import f.c.a.a.c.p;
import f.c.a.a.c.q;
import f.c.a.a.d.d_2;
import f.c.a.a.f.b.f_2;
import f.c.a.a.i.i_2;

/**
 * One card per report. Every card draws from the same analytics list and picks the field to plot
 * by the report's title.
 */
public class AnalyticsAdapter extends RecyclerView.Adapter<AnalyticsAdapter.AnalyticsViewHolder> {

    private List<Report> reports = new ArrayList<>();
    private List<Analytics> analytics = new ArrayList<>();
    private Context context;

    Typeface semiBoldTypeface, regularTypeface;

    public AnalyticsAdapter(Context context, List<Report> reports, List<Analytics> analytics) {
        this.context = context;
        this.reports = reports;
        this.analytics = analytics;
        // Both typefaces are loaded once per adapter and shared by every chart it draws.
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-Regular.ttf");
        semiBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Muli-SemiBold.ttf");
    }

    /**
     * Item ids are only positions, so they do not stay with a report if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(AnalyticsViewHolder holder, int position) {
        // The reports list sets the item count. Each card walks the whole analytics list.
        Report report = reports.get(position);
        holder.titleView.setText(report.getTitle());

        ArrayList<String> labels = new ArrayList<>();
        ArrayList<o> lineEntry = new ArrayList<>();
        ArrayList<c_2> barEntries = new ArrayList<>();
        // Titles are matched ignoring case. A title that matches none of these branches draws no
        // chart. In every branch, x values are analytics positions 0..size-1, so points pair with
        // labels by index. Dates come in as yyyy-MM-dd and are shown as MMM-dd.
        if (report.title.equalsIgnoreCase("distance travelled")) {
            for (int i = 0; i < analytics.size(); i++) {
                if(analytics.get(i).getDate()!=null)
                labels.add(i, AppUtils.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                if(analytics.get(i).getDistance_travelled()!=null)
                lineEntry.add(new c_2(i, Float.parseFloat(analytics.get(i).getDistance_travelled())
                ));
            }
            holder.lineChart.setVisibility(View.VISIBLE);
            drawLineChart(holder.lineChart, labels, lineEntry, R.color.material_orange_300, R.drawable.gradient_fade_orange);
        } else if (report.title.equalsIgnoreCase("stoppage time")) {
            for (int i = 0; i < analytics.size(); i++) {
                if (analytics.get(i).getDate() != null)
                    labels.add(i, AppUtils.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                if (analytics.get(i).getStoppage_time() != null)
                    lineEntry.add(new o(i,Float.parseFloat(analytics.get(i).getStoppage_time()), context.getResources().getDrawable(R.drawable.star)));
            }
            holder.lineChart.setVisibility(View.VISIBLE);
            drawLineChart(holder.lineChart, labels, lineEntry, R.color.material_yellow_500, R.drawable.gradient_fade_yellow);
        } else if (report.title.equalsIgnoreCase("idle time")) {
            for (int i = 0; i < analytics.size(); i++) {
                if(analytics.get(i).getDate()!=null)
                labels.add(i, AppUtils.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                if(analytics.get(i).getDistance_travelled()!=null)
                barEntries.add(new c_2(i, Float.parseFloat(analytics.get(i).getDistance_travelled())));
            }
            holder.barChart.setVisibility(View.VISIBLE);
            drawBarChart(holder.barChart, labels, barEntries, R.color.material_blue_400);
        } else if (report.title.equalsIgnoreCase("moving time")) {
            for (int i = 0; i < analytics.size(); i++) {
                if(analytics.get(i).getDate()!=null)
                labels.add(i, AppUtils.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                if (analytics.get(i).getMoving_time() != null)
                    lineEntry.add(new o(i,Float.parseFloat(analytics.get(i).getMoving_time()), context.getResources().getDrawable(R.drawable.star)));
            }
            holder.lineChart.setVisibility(View.VISIBLE);
            drawLineChart(holder.lineChart, labels, lineEntry, R.color.material_teal_500, R.drawable.gradient_fade_teal);
        } else if (report.title.equalsIgnoreCase("max speed")) {
            for (int i = 0; i < analytics.size(); i++) {
                if(analytics.get(i).getDate()!=null)
                labels.add(i, AppUtils.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                if(analytics.get(i).getMax_speed()!=null)
                lineEntry.add(new o(i, Float.parseFloat(analytics.get(i).getMax_speed()), context.getResources().getDrawable(R.drawable.star)
                ));
            }
            holder.lineChart.setVisibility(View.VISIBLE);
            drawLineChart(holder.lineChart, labels, lineEntry, R.color.material_teal_300, R.drawable.gradient_fade_teal1);
        } else if (report.title.equalsIgnoreCase("avg speed")) {
            for (int i = 0; i < analytics.size(); i++) {
                if(analytics.get(i).getDate()!=null)
                labels.add(i, AppUtils.formatDate(analytics.get(i).getDate(), "yyyy-MM-dd", "MMM-dd"));
                if(analytics.get(i).getAvg_speed()!=null)
                lineEntry.add(new o(i,Float.parseFloat(analytics.get(i).getAvg_speed()), context.getResources().getDrawable(R.drawable.star)
                ));
            }
            holder.lineChart.setVisibility(View.VISIBLE);
            drawLineChart(holder.lineChart, labels, lineEntry, R.color.material_green_500, R.drawable.gradient_fade_green);
        }
    }

    @Override
    public AnalyticsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each card holds both a line chart and a bar chart. Binding decides which one becomes
        // visible.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.analytics_list_view, parent, false);
        AnalyticsViewHolder analyticsViewHolder = new AnalyticsViewHolder(view);
        return analyticsViewHolder;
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

    public void drawBarChart(BarChart barChart, ArrayList<String> xAxisLabel, ArrayList<c_2> barEntries, int color) {
        // Draws nothing unless there is at least one bar and exactly one label per bar. A day
        // missing its value makes the counts differ, which leaves the chart without data.
        if(xAxisLabel.size()==0 || barEntries.size()==0 || xAxisLabel.size()!=barEntries.size())
            return;
        barChart.getDescription().g(false);
        barChart.setGridBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        barChart.setDrawGridBackground(false);
        barChart.setDrawBorders(false);
        barChart.getAxisLeft().F(false);
        barChart.getXAxis().F(false);
        barChart.getLegend().g(false);
        barChart.f(2500);
        // Negative left, right and bottom offsets pull the plot into the chart's padding so the
        // bars run close to its edges.
        barChart.setExtraOffsets(-10f, 0f, -10f, -10f);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setTypeface(semiBoldTypeface);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.E(false);
        xAxis.D(0f);
        xAxis.G(1f);

        // Maps an x value to its label. The value is truncated to an int, then wrapped around the
        // label count. For example, with 7 labels an x of 9.0 shows label 2.
        xAxis.setValueFormatter(new d_2() {
            @Override
            public String a(float value, AxisBase axis) {
                return xAxisLabel.get((int) value % xAxisLabel.size());
            }
        });

        YAxis yAxis = barChart.getAxisLeft();
        yAxis.g(false);
        yAxis.Y(false);
        yAxis.C(0f);
        barChart.getAxisRight().g(false);

        Legend l = barChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

        Paint paint = barChart.getRenderer().g();
        // Both gradient stops use the same color, so the shader paints a flat fill. Its span is
        // the chart's height at bind time.
        paint.setShader(new LinearGradient(0, 0, 0, barChart.getHeight(), context.getResources().getColor(color),context.getResources().getColor(color), Shader.TileMode.REPEAT));

        ArrayList labels = new ArrayList();
        ArrayList entries = new ArrayList();

        entries.addAll(barEntries);

        labels.addAll(xAxisLabel);

        b barDataSet = new b(barEntries, "DataSet 1");

        barDataSet.Q0(context.getResources().getColor(color));
        barDataSet.T(regularTypeface);
        barDataSet.C(9f);
        barDataSet.R0(1f);
        barDataSet.S0(15f);

        ArrayList dataSets = new ArrayList();
        dataSets.add(barDataSet);

        a data = new a(dataSets);
        data.s(10f);
        data.t(regularTypeface);
        data.v(0.4f);

        // Any scaling or rotation of the chart view pivots on its top-left corner.
        barChart.setPivotX(0f);
        barChart.setPivotY(0f);

        barChart.setData(data);
    }

    public void drawLineChart(LineChart lineChart, ArrayList<String> xAxisLabel, ArrayList<o> lineEntries, int color, int gradDrawable) {
        // Same guard as the bar chart: at least one point, and one label per point, or nothing is
        // drawn.
        if(xAxisLabel.size()==0 || lineEntries.size()==0 || xAxisLabel.size()!=lineEntries.size())
            return;

        lineChart.getDescription().g(false);
        lineChart.setGridBackgroundColor(context.getResources().getColor(R.color.colorWhite));
        lineChart.setDrawGridBackground(false);
        lineChart.setDrawBorders(false);
        lineChart.getAxisLeft().F(false);
        lineChart.getXAxis().F(false);
        lineChart.getLegend().g(false);
        lineChart.f(2500);
        lineChart.setExtraOffsets(-10f, 0f, -10f, -10f);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTypeface(semiBoldTypeface);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.E(false);
        xAxis.D(0f);
        xAxis.G(1f);

        // Same wrapping label lookup as the bar chart.
        xAxis.setValueFormatter(new d_2() {
            @Override
            public String a(float value, AxisBase axis) {
                return xAxisLabel.get((int) value % xAxisLabel.size());
            }
        });

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.g(false);
        yAxis.Y(false);
        lineChart.getAxisRight().g(false);

        Legend l = lineChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);

        Paint paint = lineChart.getRenderer().g();
        paint.setShader(new LinearGradient(0, 0, 0, lineChart.getHeight(), context.getResources().getColor(color), context.getResources().getColor(color), Shader.TileMode.REPEAT));

        ArrayList labels = new ArrayList();
        ArrayList<o> entries = new ArrayList();

        entries.addAll(lineEntries);

        labels.addAll(xAxisLabel);

        q lineDataSet = new q(entries, "DataSet 1");
        lineDataSet.Q0(context.getResources().getColor(color));
        lineDataSet.e1(context.getResources().getColor(color));
        lineDataSet.c1(1f);
        lineDataSet.T(regularTypeface);
        lineDataSet.f1(3f);
        lineDataSet.g1(true);
        lineDataSet.C(9f);
        lineDataSet.Z0(true);
        lineDataSet.R0(1f);
        lineDataSet.S0(15f);

        if (i_2.r() >= 18) {
            Drawable drawable = ContextCompat.getDrawable(context, gradDrawable);
            lineDataSet.b1(drawable);
        } else {
            lineDataSet.a1(Color.BLUE);
        }

        ArrayList<f_2> dataSets = new ArrayList();
        dataSets.add(lineDataSet);

        p data = new p(dataSets);
        lineChart.setData(data);
    }
}
