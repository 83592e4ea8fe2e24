/*
 * Checks CountryCodeAdapter in two ways. First it goes through the mobile login screen under a
 * Zimbabwe English locale, where the spinner must preselect Zimbabwe and show its dial code. Then
 * it uses the adapter directly over the country_array resource in both modes: in dial-code mode
 * the closed view shows the code and the drop-down row shows the name, and with the flag off both
 * views show the name.
 */
package com.veltarel.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltarel.AppTestSupport;
import com.veltarel.activities.MobileLoginActivity;
import com.veltarel.neo.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

/** The country picker of the login screens: dial codes (Zimbabwe is +263) and names. */
public class CountryCodeAdapterTest extends AppTestSupport {

    /**
     * The en-rZW qualifier sets the device region that the login screen uses to choose its first
     * country.
     */
    @Test
    @Config(qualifiers = "en-rZW")
    public void zimbabweanPhoneShowsZimbabwesDialCode() {
        MobileLoginActivity screen = Robolectric.buildActivity(MobileLoginActivity.class).setup().get();
        Spinner spinner = screen.findViewById(R.id.credentailsDeviceSpinner);
        assertEquals("Zimbabwe", spinner.getSelectedItem());
        // The selected item is the country name, while the visible spinner view shows the dial
        // code for it.
        assertEquals("+263", ((TextView) spinner.getSelectedView().findViewById(R.id.tv_tinted_spinner)).getText().toString());
    }

    @Test
    public void dialCodeModeShowsCodesAndTheListShowsNames() {
        String[] countries = context.getResources().getStringArray(R.array.country_array);
        CountryCodeAdapter dial = new CountryCodeAdapter(context, countries, true);
        CountryCodeAdapter names = new CountryCodeAdapter(context, countries, false);
        // A bare parent is enough for inflation, and with a null convertView each call inflates a
        // fresh row.
        FrameLayout parent = new FrameLayout(context);
        // Map equality ignores order, so the check below covers the full set of name-to-code
        // pairs, and any extra or missing country fails it.
        Map<String, String> codes = new LinkedHashMap<>();
        for (int i = 0; i < countries.length; i++) {
            codes.put(countries[i], text(dial.getView(i, null, parent), R.id.tv_tinted_spinner));
            assertEquals(countries[i], text(dial.getDropDownView(i, null, parent), R.id.tv_tinted_spinner));
            assertEquals(countries[i], text(names.getView(i, null, parent), R.id.tv_tinted_spinner));
        }
        assertEquals(Map.of("India", "+91", "Philippines", "+63", "Canada", "+1", "Ghana", "+233", "Kenya", "+254", "Zimbabwe", "+263"), codes);
    }
}
