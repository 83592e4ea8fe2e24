/*
 * Inflates the activity_otp_verification layout and adds no behaviour beyond what
 * AppCompatActivity provides.
 */
package com.veltarel.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.veltarel.neo.R;

public class OtpVerificationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_otp_verification);
    }
}
