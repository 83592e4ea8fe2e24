/*
 * Base for the app's screens. It locks portrait, lets content draw under the system bars, and
 * records the activity in ActivityHolder on create and resume. After the subclass has set its
 * layout, onPostCreate wires a custom toolbar whose title, subtitle and buttons are chosen by
 * testing the concrete subclass. Because content extends under the bars, the toolbar is pushed
 * down by the status bar height and the root layout up by the navigation bar height. A
 * connectivity receiver is registered in onResume and unregistered in onPause. Progress dialog,
 * snackbar and time-picker helpers are shared with subclasses.
 */
package com.veltarel.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.veltarel.ActivityHolder;
import com.veltarel.VeltaRelApplication;
import com.veltarel.model.Message;
import com.veltarel.model.PointOfInterest;
import com.veltarel.model.ShareLink;
import com.veltarel.model.User;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.veltarel.util.internetreceiver.NetworkChangeReceiver;
import com.google.android.material.snackbar.Snackbar;

public class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    private ImageView backArrowImage, targetImage, refreshImage;
    private TextView titleText, subtitleText, dropdownSubtitleText;
    private LinearLayout dateSelectLayout, dropdownLayout;
    private ProgressDialog progressDialog;
    ImageView ellipsisImage, searchImage;
    /**
     * Replaced on each onResume, so every resume and pause pair registers and unregisters the same
     * instance.
     */
    NetworkChangeReceiver networkReceiver;

    /**
     * Clears the holder only when it still points at this activity, so a newer activity already
     * recorded there is not wiped when an older one is destroyed.
     */
    private void clearCurrentActivity() {
        if (this.equals(ActivityHolder.instance.getActivity())) {
            ActivityHolder.instance.setActivity(null);
        }
    }

    /**
     * Static and based on the application context, so it can be called without an activity; it
     * reports true while a network is still connecting.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) VeltaRelApplication.getInstance()
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_LAYOUT_NO_LIMITS lets the window extend under the status and navigation bars,
            // which is why onPostCreate adds margins for both.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // Also set in onResume, so the holder points at whichever activity returned to the
        // foreground.
        ActivityHolder.instance.setActivity(this);
        networkReceiver = new NetworkChangeReceiver();
    }

    @Override
    protected void onDestroy() {
        clearCurrentActivity();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (networkReceiver != null) {
            // Removes the instance registered in the last onResume.
            unregisterReceiver(networkReceiver);
        }
    }

    /**
     * Runs after the subclass's onCreate has called setContentView, so the toolbar and root views
     * can be found here.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts with no R.id.toolbar skip all toolbar setup, including the status bar margin.
        if (this.toolbar != null) {
            ellipsisImage = this.toolbar.findViewById(R.id.img_ellipsis);
            searchImage = this.toolbar.findViewById(R.id.img_topbar_search);
            backArrowImage = this.toolbar.findViewById(R.id.backArrow);
            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            titleText = this.toolbar.findViewById(R.id.title);
            subtitleText = this.toolbar.findViewById(R.id.subtitle);
            targetImage = findViewById(R.id.img_target);
            refreshImage = findViewById(R.id.img_refresh);
            dropdownSubtitleText = findViewById(R.id.txt_dropdown_subtitle);
            dropdownLayout = this.toolbar.findViewById(R.id.linearLayoutForDropdown);
            dateSelectLayout = this.toolbar.findViewById(R.id.linearDateSelect);
            setSupportActionBar(this.toolbar);

            // MainActivity takes only the "Home" title, and its toolbar gets no top margin. The
            // other tests are separate ifs, so a class matching several runs them all and the last
            // setText wins.
            if (this instanceof MainActivity) {
                titleText.setText("Home");
            } else {
                if (this instanceof TrackingActivity) {
                    // TrackingActivity, ReachabilityActivity and LockActivity read a "device"
                    // parcelable from the intent extras to name the vehicle.
                    Vehicle vehicle = getIntent().getExtras().getParcelable("device");
                    if (vehicle != null) {
                        titleText.setText(vehicle.getName());
                    }
                }
                if (this instanceof PointOfInterestActivity) {
                    backArrowImage.setVisibility(View.VISIBLE);
                    titleText.setText("Point Of Interest");
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                }

                if (this instanceof EagleViewActivity) {
                    titleText.setText("Eagle View");
                    backArrowImage.setVisibility(View.VISIBLE);
                    targetImage.setVisibility(View.VISIBLE);
                    refreshImage.setVisibility(View.VISIBLE);
                    toolbar.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                }

                // Report screens show the "type" extra, passed through capitalizeWords, followed
                // by " Report", plus the dropdown and date selector.
                if (this instanceof EventViewerActivity || this instanceof GeneralReportActivity || this instanceof FuelGraphActivity) {
                    dropdownSubtitleText.setText(AppUtils.capitalizeWords(getIntent().getStringExtra("type")) + " Report");
                    backArrowImage.setVisibility(View.VISIBLE);
                    dropdownLayout.setVisibility(View.VISIBLE);
                    dateSelectLayout.setVisibility(View.VISIBLE);
                }


                if (this instanceof ReachabilityActivity) {
                    Vehicle vehicle = getIntent().getExtras().getParcelable("device");
                    if (vehicle != null) {
                        subtitleText.setText(vehicle.getName());
                        subtitleText.setVisibility(View.VISIBLE);
                    }
                    titleText.setText("Set Destination");
                    backArrowImage.setVisibility(View.VISIBLE);
                }

                if (this instanceof AboutUsActivity) {
                    titleText.setText("Support");
                    backArrowImage.setVisibility(View.VISIBLE);
                }

                if (this instanceof LockActivity) {
                    Vehicle vehicle = getIntent().getExtras().getParcelable("device");
                    if (vehicle != null) {
                        titleText.setText(vehicle.getName());
                    }
                    subtitleText.setText("Lock");
                    subtitleText.setVisibility(View.VISIBLE);
                    backArrowImage.setVisibility(View.VISIBLE);
                }


                if (this instanceof ChangePasswordActivity) {
                    backArrowImage.setVisibility(View.VISIBLE);
                    // The title is the name of the stored user that matches the current API token.
                    User user = AppUtils.getUser(this, AppUtils.getApiToken(this));
                    titleText.setText(user.getName());
                    subtitleText.setVisibility(View.VISIBLE);
                    subtitleText.setText("Change Password");
                }

                if (this instanceof DeviceGeofenceListActivity) {
                    dropdownSubtitleText.setText("Geofence");
                    backArrowImage.setVisibility(View.VISIBLE);
                    dropdownLayout.setVisibility(View.VISIBLE);

                }

                if (this instanceof ManageAccountActivity) {
                    backArrowImage.setVisibility(View.VISIBLE);
                    titleText.setText("Manage Accounts");
                }

                if (this instanceof ShareLinkListActivity) {
                    backArrowImage.setVisibility(View.VISIBLE);
                    titleText.setText("Share Links");
                }

                if (this instanceof ShareLinkActivity) {
                    // A "share_link" extra switches the title from create to edit; the "poi" extra
                    // does the same for POI screens.
                    ShareLink shareLink = (ShareLink) getIntent().getSerializableExtra("share_link");
                    backArrowImage.setVisibility(View.VISIBLE);
                    titleText.setText("Create Share Link");
                    if (shareLink != null) {
                        titleText.setText("Edit Share link");
                    }
                }

                if (this instanceof MapActivity) {
                    backArrowImage.setVisibility(View.VISIBLE);
                    // When a "message" extra is present, its type replaces the default title.
                    Message message = (Message) getIntent().getSerializableExtra("message");
                    titleText.setText("Manage Accounts");
                    if (message != null) {
                        titleText.setText(message.getType());
                    }

                }

                if (this instanceof ServiceSaveAndUpdateActivity) {
                    backArrowImage.setVisibility(View.VISIBLE);
                    titleText.setText("Service");
                }

                if (this instanceof ConfigAlertsActivity) {
                    dropdownSubtitleText.setText("Configure Alerts");
                    backArrowImage.setVisibility(View.VISIBLE);
                    dropdownLayout.setVisibility(View.VISIBLE);
                }

                if (this instanceof AddAccountActivity) {
                    backArrowImage.setVisibility(View.VISIBLE);
                    titleText.setText("Add Account");
                }

                if (this instanceof ExpiryVehicleListActivity) {
                    backArrowImage.setVisibility(View.VISIBLE);
                    titleText.setText("");
                }

                if (this instanceof POISaveAndUpdate) {
                    searchImage.setVisibility(View.VISIBLE);
                    backArrowImage.setVisibility(View.VISIBLE);
                    ellipsisImage.setVisibility(View.VISIBLE);
                    PointOfInterest poi = (PointOfInterest) getIntent().getSerializableExtra("poi");
                    titleText.setText("Add New POI");
                    if (poi != null) {
                        titleText.setText("Update POI");
                    }

                }


                // The toolbar must sit in a RelativeLayout for this cast; its top margin equals
                // the status bar height, so it starts below the status bar.
                int statusBarHeight = getStatusBarHeight();

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
                layoutParams.setMargins(0, statusBarHeight, 0, 0);
                toolbar.setLayoutParams(layoutParams);
            }

        }

        // Runs for every screen with or without a toolbar. It needs a RelativeLayout with id root
        // whose parent gives FrameLayout params, and it lifts that layout above the navigation
        // bar.
        int navigationBarHeight = getNavigationBarHeight();
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.root);
        FrameLayout.LayoutParams frameLayout = (FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
        frameLayout.setMargins(0, 0, 0, navigationBarHeight);
        relativeLayout.setLayoutParams(frameLayout);

    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHolder.instance.setActivity(this);

        IntentFilter intent_filter = new IntentFilter();
        // Listens for CONNECTIVITY_ACTION broadcasts while the activity is in the foreground.
        networkReceiver = new NetworkChangeReceiver();
        intent_filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intent_filter);

    }

    /**
     * Acts only on a showing dialog, and clears the field so the next showProgressDialog builds a
     * new one.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Returns 0 when the device has a permanent menu key or the system dimen is missing; otherwise
     * the dimen in pixels, for example 48dp at density 3 gives 144.
     */
    public int getNavigationBarHeight() {

        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        int id = getResources().getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (id > 0 && !hasMenuKey) {
            return getResources().getDimensionPixelSize(id);
        }
        return 0;
    }


    /**
     * Returns 0 when the system has no status_bar_height dimen.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void showNICSnackbar(View view) {
        Snackbar snackbar = Snackbar
                .make(view, "No Internet Connection", Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        sbView.setBackgroundResource(R.color.material_red_700);
        snackbar.show();
    }

    /**
     * Any dialog already showing is dismissed first; the new one is indeterminate and can be
     * closed with the back key.
     */
    protected void showProgressDialog(String text) {
        if (progressDialog != null && progressDialog.isShowing()) {
            dismissProgressDialog();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    /**
     * For the time picker that follows a date picker: if it is cancelled, the field gets back the
     * " HH:mm" it showed before the new date, so it still holds a date and a time.
     */
    protected static DialogInterface.OnCancelListener keepTime(final TextView field) {
        // Read when the listener is created, before the date picker changes the text; for text
        // ending in " 10:30" this keeps "10:30". With no space, lastIndexOf gives -1 and the whole
        // text is kept.
        String shown = field.getText().toString();
        final String time = shown.substring(shown.lastIndexOf(' ') + 1);
        return new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // By the time of the cancel the field holds the new date, so the old time is added
                // after it with a space.
                field.setText(field.getText().toString() + " " + time);
            }
        };
    }
}
