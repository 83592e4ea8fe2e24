/*
 * Inflates the activity_overdue_report layout and adds no behaviour beyond what AppCompatActivity
 * provides.
 */
package com.veltarel.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veltarel.neo.R;

public class OverdueReportActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_overdue_report);
    }
}
