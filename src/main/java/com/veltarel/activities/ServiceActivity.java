/*
 * Shows the service screen: on creation it only sets the activity_service layout, with no
 * listeners or data.
 */
package com.veltarel.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.veltarel.neo.R;

public class ServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
    }
}
