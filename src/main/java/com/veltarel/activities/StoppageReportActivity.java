/*
 * Screen that only inflates the stoppage report layout, so what it shows comes from that layout
 * alone.
 */
package com.veltarel.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veltarel.neo.R;

public class StoppageReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stoppage_report);

    }
}
