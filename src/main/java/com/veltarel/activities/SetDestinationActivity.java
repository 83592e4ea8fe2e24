/*
 * Shows the set-destination layout and nothing more: no listeners, state or data.
 */
package com.veltarel.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veltarel.neo.R;

public class SetDestinationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_destination);
    }
}
