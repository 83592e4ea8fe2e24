/*
 * Builds the settings screen: the logged-in user's name and user name, rows leading to account and
 * app screens, a logout action and a switch that mutes notifications. onCreateView wires the
 * share-links row and the mute switch once. onResume reads the stored user again and rebinds the
 * other rows each time the screen is shown. Each navigation row starts one activity with no
 * extras; the mute switch writes a preference and reschedules FCM registration.
 */
package com.veltarel.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.veltarel.activities.AboutUsActivity;
import com.veltarel.activities.ChangePasswordActivity;
import com.veltarel.activities.ConfigAlertsActivity;
import com.veltarel.activities.ExpiryVehicleListActivity;
import com.veltarel.activities.ManageAccountActivity;
import com.veltarel.activities.PointOfInterestActivity;
import com.veltarel.activities.ShareLinkListActivity;
import com.veltarel.model.User;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

public class SettingsFragment extends ToolbarFragment {
    TextView nameText;
    TextView userNameText;
    LinearLayout changePasswordLayout;
    TextView logoutText;
    Context context;
    /**
     * Kept so that onResume can find the views inflated in onCreateView.
     */
    View rootView;
    LinearLayout supportLayout;
    LinearLayout accountLayout;
    LinearLayout shareLinksLayout;
    LinearLayout expiredVehicleLayout;
    LinearLayout configAlertsLayout;
    LinearLayout pointOfInterestLayout;
    SwitchCompat muteSwitch;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        shareLinksLayout = (LinearLayout) rootView.findViewById(R.id.shareLinks);
        shareLinksLayout.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     Intent intent = new Intent(context, ShareLinkListActivity.class);
                                                     startActivity(intent);
                                                 }
                                             }
        );
        muteSwitch = (SwitchCompat) rootView.findViewById(R.id.switch_mute_notification);
        // The preference stores 1 for muted; any other value, including the default 0, means not
        // muted.
        int muted = AppUtils.getPrefInt(context,"mute_notifications",0);
        boolean isMuted = muted == 1;
        // The stored state is applied before the listener is attached, so this setChecked does not
        // save, reschedule or show a toast.
        muteSwitch.setChecked(isMuted);
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved as 1 or 0, the same encoding read above; every toggle saves, reschedules
                // and shows a toast, even when flipped straight back.
                AppUtils.saveInt(context,"mute_notifications",isChecked? 1 : 0);
                AppUtils.scheduleFcmRegistration(context);
                Toast.makeText(context,"Successfully Updated",Toast.LENGTH_SHORT).show();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is looked up again on every resume with the current API token, so the name
        // fields reflect whatever is stored at that moment.
        User user = AppUtils.getUser(context, AppUtils.getApiToken(context));
        // Views are found again from rootView on each resume; each setOnClickListener below
        // replaces the listener from the previous resume rather than adding a second one.
        nameText = (TextView) rootView.findViewById(R.id.txt_name);
        nameText.setText(user.getName());
        userNameText = (TextView) rootView.findViewById(R.id.txt_user_name);
        userNameText.setText(user.getUser_name());
        changePasswordLayout= (LinearLayout)rootView.findViewById(R.id.change_password);
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View v) {
                                          Intent myIntent = new Intent(context, ChangePasswordActivity.class);
                                          startActivity(myIntent);
                                      }
                                  }
        );
        configAlertsLayout=(LinearLayout)rootView.findViewById(R.id.config_alert_LinerLayout);
        configAlertsLayout.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      Intent intent = new Intent(context, ConfigAlertsActivity.class);
                                                      startActivity(intent);
                                                  }
                                              }
        );
        expiredVehicleLayout=(LinearLayout)rootView.findViewById(R.id.expired_vehicle);
        expiredVehicleLayout.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(context, ExpiryVehicleListActivity.class);
                                                        startActivity(intent);
                                                    }
                                                }
        );
        pointOfInterestLayout=(LinearLayout)rootView.findViewById(R.id.point_of_interest);
        pointOfInterestLayout.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         Intent intent = new Intent(context, PointOfInterestActivity.class);
                                                         startActivity(intent);
                                                     }
                                                 }
        );
        supportLayout=(LinearLayout)rootView.findViewById(R.id.support);
        supportLayout.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  Intent intent = new Intent(context, AboutUsActivity.class);
                                                  startActivity(intent);
                                              }
                                          }
        );
        accountLayout=(LinearLayout)rootView.findViewById(R.id.account);
        accountLayout.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     Intent intent = new Intent(context, ManageAccountActivity.class);
                                                     startActivity(intent);
                                                 }
                                             }
        );


        logoutText= (TextView)rootView.findViewById(R.id.logout);


        logoutText.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {

                                                  // Logout runs only when a connection is available;
                                                  // otherwise a snackbar is shown on the activity's
                                                  // root view.
                                                  if (AppUtils.isInternetAvailable()) {
                                                      // logoutUser receives the API token and the device
                                                      // id together.
                                                      AppUtils.logoutUser(context, AppUtils.getApiToken(context), AppUtils.getDeviceId(context));
                                                  } else {
                                                      AppUtils.showNoInternetSnackbar(context, getActivity().getWindow().getDecorView().getRootView());
                                                  }

                                              }
                                          }
        );
    }
}
