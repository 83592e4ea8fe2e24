/*
 * Sets up a country picker filled from the country_array resource and preselects the country of
 * the device's current locale. Each selection queries the login state through AppUtils, and India
 * and Philippines take their own branch.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.veltarel.adapter.CountryCodeAdapter;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import java.util.Locale;

public class MobileLoginActivity extends AppCompatActivity {

    Spinner countrySpinner;
    String countryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mobile_login);

        Locale locale = getResources().getConfiguration().locale;
        // This is the country's display name in the user's language, such as "India" for an
        // English locale in India. It must match an array entry exactly to be preselected.
        countryName = locale.getDisplayCountry();

        countrySpinner = (Spinner) findViewById(R.id.credentailsDeviceSpinner);
        countrySpinner.setAdapter(new CountryCodeAdapter(this, getResources().getStringArray(R.array.country_array), true));

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selectedCountry = (String) countrySpinner.getItemAtPosition(position);
                // The comparison is exact and case-sensitive, so the array entries must be spelled
                // exactly like these.
                if (selectedCountry.equals("India") || selectedCountry.equals("Philippines")) {
                    if (AppUtils.isLoggedIn(MobileLoginActivity.this)) {
                        AppUtils.isLoggedIn(MobileLoginActivity.this);
                    }
                } else {
                    AppUtils.isLoggedIn(MobileLoginActivity.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The cast relies on the adapter set above. A result of -1 means the locale's country is
        // not listed, and the spinner then keeps its default first item.
        int spinnerPosition = ((CountryCodeAdapter) countrySpinner.getAdapter()).getPosition(countryName);

        if (spinnerPosition != -1) {
            countrySpinner.setSelection(spinnerPosition);
        }

    }
}
