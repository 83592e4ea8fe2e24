/*
 * Fills a ListView row for each Report with an icon and a title. A row is inflated only when no
 * view is offered for reuse, and its child views are kept in a holder stored as the row's tag, so
 * reused rows skip the lookups.
 */
package com.veltarel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltarel.fonts.FontAwesome;
import com.veltarel.model.Report;
import com.veltarel.neo.R;

public class ReportAdapter extends ArrayAdapter<Report> {

    Context context;
    Report reports[] = null;

    public ReportAdapter(Context context, int layoutResourceId,
                         Report[] reports) {
        super(context, layoutResourceId, reports);
        this.context = context;
        this.reports = reports;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View row = view;
        ReportViewHolder holder = null;

        if (row == null) {
            // The context is cast to Activity for its inflater, so the adapter must be built with
            // an Activity. Any other Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(R.layout.report_row_layout, parent, false);

            holder = new ReportViewHolder();
            holder.icon = (FontAwesome) row.findViewById(R.id.imgIcon);
            holder.titleText = (TextView) row.findViewById(R.id.txtTitle);

            row.setTag(holder);
        } else {
            holder = (ReportViewHolder) row.getTag();
        }

        Report report = reports[position];
        holder.titleText.setText(report.title);
        // report.icon is set as the text of the FontAwesome view, not as an image resource.
        holder.icon.setText(report.icon);

        return row;
    }

    /**
     * Static so it holds no reference to the adapter. It only caches the two child views of one
     * row.
     */
    static class ReportViewHolder {
        FontAwesome icon;
        TextView titleText;
    }
}
