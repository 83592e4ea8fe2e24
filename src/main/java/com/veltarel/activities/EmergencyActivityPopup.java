/*
 * Shows an emergency alert as a titleless popup on a transparent background, with title and body
 * taken from the launching intent. It plays a sound on opening. Pressing OK sends an
 * acknowledgement for the intent's event id and closes the popup.
 */
package com.veltarel.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.veltarel.util.SoundPlayer;

import com.google.gson.JsonObject;

import retrofit2.Response;

public class EmergencyActivityPopup extends AppCompatActivity {
    TextView titleText, bodyText, okButton;
    String title, body, eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_emergency_popup);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        titleText = (TextView) findViewById(R.id.txt_title);
        bodyText = (TextView) findViewById(R.id.txt_description);

        title = getIntent().getStringExtra("title");
        body = getIntent().getStringExtra("body");
        // The event id sent with the acknowledgement. It comes straight from the intent extra and
        // may be null if the extra is absent.
        eventId = getIntent().getStringExtra("event_id");

        // The body is set only when a title is present. Otherwise the layout's default texts stay.
        if (title != null) {
            titleText.setText(title);
            bodyText.setText(body);
        }

        okButton = (TextView) findViewById(R.id.tv_ok);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is started before finish, and its callback still runs after the
                // popup has closed.
                sendEmergencyEvent();
                finish();
            }
        });
        // Played once each time the popup is created.
        SoundPlayer.play(this, R.raw.drive);

    }

    public void sendEmergencyEvent() {
        FleetService service = ApiClient.createService(FleetService.class);

        service.acknowledgeSos("Bearer " + AppUtils.getApiToken(this), "emergency", eventId)
                .enqueue(new ApiCallback<JsonObject>(EmergencyActivityPopup.this, true, false) {
            // Only a failure is shown, as a toast, since the popup has already closed.
            @Override
            protected void onNetworkFailure(Throwable t) {
                t.getMessage();
                Toast.makeText(getApplicationContext(), "Emergency could not be acknowledged", Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                JsonObject jsonResponse = response.body();
                Toast.makeText(getApplicationContext(), "Emergency could not be acknowledged", Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {

                JsonObject jsonResponse = response.body();
            }
        });
    }
}
