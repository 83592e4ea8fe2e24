/*
 * Shows the support contact card. The views are filled first from a Support object cached in
 * preferences under "support", and then from a fresh copy fetched from the server. On a successful
 * response the fetched copy replaces the field, is cached again and refills the views. The support
 * field is shared by the click handler and the view filler, and taps do nothing until one of the
 * two sources has set it. Taps on the call, alternate call, WhatsApp and email rows pass the
 * stored number or address to another app through intents.
 */
package com.veltarel.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Support;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import retrofit2.Response;

/**
 * The activity is its own click listener, so one onClick switch serves all four tappable views
 * registered in onCreate.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    TextView nameText, mobileText, alternateMobileText, emailText, addressLine1Text, addressLine2Text, otherAddressText;
    ImageView callImage, whatsappImage, profileImage, alternateCallImage;
    /**
     * Null until the cache or the server supplies it; populateSupportViews reads it without a null
     * check, so both of its callers test it first.
     */
    Support support;
    /**
     * populateSupportViews sets these rows to VISIBLE only when the matching field has non-blank
     * text.
     */
    LinearLayout alternateLayout, emailLayout, alternateAddressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        this.setTitle("Support");
        alternateLayout = (LinearLayout) findViewById(R.id.linearAlternate);
        alternateAddressLayout = (LinearLayout) findViewById(R.id.linearAddress);
        emailLayout = (LinearLayout) findViewById(R.id.linearEmail);
        // The listener sits on the whole email row, so a tap anywhere on it arrives in onClick as
        // R.id.linearEmail.
        emailLayout.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.tv_name);
        profileImage = (ImageView) findViewById(R.id.profile_photo);
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        alternateMobileText = (TextView) findViewById(R.id.tv_alternate_mobile);
        emailText = (TextView) findViewById(R.id.tv_email);
        addressLine1Text = (TextView) findViewById(R.id.tv_address_1);
        addressLine2Text = (TextView) findViewById(R.id.tv_address_2);
        otherAddressText = (TextView) findViewById(R.id.tv_address_other);
        callImage = (ImageView) findViewById(R.id.img_call);
        callImage.setOnClickListener(this);
        whatsappImage = (ImageView) findViewById(R.id.img_whatsapp);
        whatsappImage.setOnClickListener(this);
        alternateCallImage = (ImageView) findViewById(R.id.img_alternate_call);
        alternateCallImage.setOnClickListener(this);

        // Reads the copy that loadSupportFromServer saves under the same "support" key; with
        // nothing saved yet the null default leaves the views as the layout made them.
        support = AppUtils.getPrefObject(Support.class, this, "support", null);
        if (support != null) {
            populateSupportViews();
        }

        // Runs even when a cached copy was shown, so old cached details are replaced once the
        // server answers after onCreate has returned.
        loadSupportFromServer();
    }

    @Override
    public void onClick(View v) {
        // Support details may not be loaded yet
        if (support == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.img_whatsapp:
                // A number of only spaces trims to length 0 and is skipped, so no intent is built
                // with an empty number.
                if (support.getMobile_no() != null && support.getMobile_no().trim().length() > 0) {
                    String mobile = support.getMobile_no();
                    // ACTION_SENDTO with an smsto URI, narrowed by setPackage to the WhatsApp
                    // package; if that app is absent, startActivity throws
                    // ActivityNotFoundException and the toast is shown instead.
                    Uri uri = Uri.parse("smsto:" + mobile);
                    Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                    i.putExtra("sms_body", "");
                    i.setPackage("com.whatsapp");
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AboutUsActivity.this, "Whatsapp not found", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.img_call:
                if (support.getMobile_no() != null && support.getMobile_no().trim().length() > 0) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + support.getMobile_no())));
                }
                break;
            case R.id.img_alternate_call:
                if (support.getAlt_mobile_no() != null && support.getAlt_mobile_no().trim().length() > 0) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + support.getAlt_mobile_no())));
                }
                break;
            case R.id.linearEmail:
                if (support.getEmail() != null && support.getEmail().trim().length() > 0) {
                    // The mailto scheme with ACTION_SENDTO is answered only by apps that handle
                    // email; no subject or body is added.
                    String uriText = "mailto:" + support.getEmail();

                    Uri uri = Uri.parse(uriText);
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setData(uri);
                    try {
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(AboutUsActivity.this, "Mail Sender not found", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }


    public void loadSupportFromServer() {
        FleetService service = ApiClient.createService(FleetService.class);
        // The request carries the saved API token with "Bearer " in front of it.
        service.getSupport("Bearer " + AppUtils.getApiToken(this)).enqueue(new ApiCallback<JsonObject>(this, true, false) {

            // After a network failure or an API error, the support field and the views keep what
            // the cache put there.
            @Override
            protected void onNetworkFailure(Throwable throwable) {
                String message = throwable.getMessage();
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                JsonObject json = response.body();
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject json = response.body();
                // The field is replaced only when the body counts as a success and hasValidField
                // accepts its "support" member.
                if (AppUtils.isSuccessResponse(json, AboutUsActivity.this)) {
                    if (AppUtils.hasValidField(json, "support")) {
                        JsonObject supportJson = json.get("support").getAsJsonObject();
                        // The object is turned into a string and parsed back so that
                        // AppUtils.fromJson can map it onto Support.
                        String supportString = AppUtils.toJson(supportJson);
                        support = AppUtils.fromJson(supportString, Support.class);
                        if (support != null) {
                            // Saved before the views are refilled, so the next onCreate shows this
                            // copy straight from the cache.
                            AppUtils.saveObject(AboutUsActivity.this, "support", support);
                            populateSupportViews();
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies the fields into the views, with a caller-supplied non-null support.
     */
    public void populateSupportViews() {
        if (support.getImage_path() != null && support.getImage_path().trim().length() > 0) {
            // Picasso loads the image asynchronously into profileImage and shows user_svg until it
            // arrives.
            RequestCreator request = Picasso.with(this).load(support.getImage_path());
            request.placeholder(R.drawable.user_svg);
            request.into(profileImage);
        }
        nameText.setText(support.getName());
        mobileText.setText(support.getMobile_no());
        if (support.getAlt_mobile_no() != null && support.getAlt_mobile_no().trim().length() > 0) {
            alternateLayout.setVisibility(View.VISIBLE);
            alternateMobileText.setText(support.getAlt_mobile_no());
        }

        if (support.getEmail() != null && support.getEmail().trim().length() > 0) {
            emailLayout.setVisibility(View.VISIBLE);
            emailText.setText(support.getEmail());
        }

        if (support.getAddress() != null && support.getAddress().trim().length() > 0) {
            alternateAddressLayout.setVisibility(View.VISIBLE);
            addressLine1Text.setText(support.getAddress());
        }

        // Both address lines share alternateAddressLayout, so the block shows when either line is
        // present.
        if (support.getAddress_2() != null && support.getAddress_2().trim().length() > 0) {
            alternateAddressLayout.setVisibility(View.VISIBLE);
            addressLine2Text.setText(support.getAddress_2());
            addressLine2Text.setVisibility(View.VISIBLE);
        }

        // Builds "city, state, pincode" from whichever parts are non-blank; for example, Pune, MH
        // and 411001 give "Pune, MH, 411001".
        String address = "";
        if (support.getCity() != null && support.getCity().trim().length() > 0) {
            address += support.getCity() + ", ";
        }

        if (support.getState() != null && support.getState().trim().length() > 0) {
            address += support.getState() + ", ";
        }

        if (support.getPincode() != null && support.getPincode().trim().length() > 0) {
            address += support.getPincode();
        }

        // When all three parts are blank the string stays empty and the line keeps its layout
        // state.
        if (address.trim().length() > 0) {
            otherAddressText.setVisibility(View.VISIBLE);
            otherAddressText.setText(address);
        }

    }


}
