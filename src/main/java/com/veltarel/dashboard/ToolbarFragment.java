/*
 * Base fragment that sets up a shared toolbar for its subclasses and offers progress-dialog and
 * logging helpers. Once a subclass's view exists, it moves the toolbar below the status bar and
 * wires the notification, eagle, search, close and back buttons. It then sets the title and
 * visible controls according to which fragment currently sits in R.id.frameLayout of the activity
 * held by ActivityHolder, handling MainActivity and TrackingActivity separately. appContext from
 * onAttach and vehicle from the arguments in onCreate must be set before onViewCreated uses them.
 */
package com.veltarel.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.veltarel.ActivityHolder;
import com.veltarel.activities.EagleViewActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.TrackingActivity;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;

public abstract class ToolbarFragment extends Fragment {

    private Toolbar toolbar;
    private TextView titleView, subtitleView;
    private ImageView backArrowView, searchButton;
    ImageView notificationButton;
    /**
     * The attaching context, later cast to MainActivity or TrackingActivity to reach its fragment
     * manager.
     */
    Context appContext;
    ImageView refreshButton;
    ImageView eagleButton;
    EditText searchField;
    ImageView closeButton;
    /**
     * Filled from the fragment arguments under "device"; stays null when no arguments were given.
     */
    Vehicle vehicle;
    LinearLayout dateSelectLayout, searchBar;
    RelativeLayout defaultToolbarLayout;
    /**
     * At most one dialog is kept; showProgress replaces it and dismissProgress clears it.
     */
    private ProgressDialog progressDialog;

    /**
     * The reference is cleared only when the dialog was showing; a dialog that exists but is
     * hidden is kept.
     */
    protected void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension; getIdentifier returns 0 when it is not
     * found, and the height then stays 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        appContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments vehicle stays null, and every title that uses it checks for null
        // first.
        if (getArguments() != null) {
            vehicle = getArguments().getParcelable("device");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int statusBarHeight = getStatusBarHeight();

        toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The cast holds only when the toolbar sits inside a RelativeLayout.
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
            params.setMargins(0, statusBarHeight, 0, 0); // substitute parameters for left, top, right, bottom
            toolbar.setLayoutParams(params);
            // Blanks the built-in title and subtitle so only the custom title and subtitle views
            // show text.
            toolbar.setTitle("");
            toolbar.setSubtitle("");
            titleView = toolbar.findViewById(R.id.title);
            subtitleView = toolbar.findViewById(R.id.subtitle);
            searchField = toolbar.findViewById(R.id.txt_topbar_search_field);

            notificationButton = toolbar.findViewById(R.id.img_notification);
            notificationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens alerts only when the current activity is MainActivity; the replace is
                    // committed without a back-stack entry, so the back arrow does not return to
                    // the previous screen.
                    if (ActivityHolder.instance.getActivity() instanceof MainActivity) {
                        AlertFragment alertFragment = new AlertFragment();
                        FragmentTransaction transaction = ((MainActivity) ActivityHolder.instance.getActivity()).getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.frameLayout, alertFragment, "alerts");
                        transaction.commit();
                    }
                }
            });
            eagleButton = toolbar.findViewById(R.id.img_eagle);
            refreshButton = toolbar.findViewById(R.id.img_refresh);
            eagleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), EagleViewActivity.class);
                    startActivity(intent);
                }
            });

            closeButton = toolbar.findViewById(R.id.img_topbar_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the query, swaps the search bar back for the default toolbar and
                    // hides the keyboard; the search button does the reverse.
                    searchField.setText("");
                    defaultToolbarLayout.setVisibility(View.VISIBLE);
                    searchBar.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                }

            });

            dateSelectLayout = toolbar.findViewById(R.id.linearDateSelect);
            searchBar = toolbar.findViewById(R.id.linearToolbarSearch);

            defaultToolbarLayout = toolbar.findViewById(R.id.relativeToolbar);

            searchButton = toolbar.findViewById(R.id.img_topbar_search);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Focus is requested first so the keyboard shown below is tied to the search
                    // field.
                    searchField.requestFocus();
                    defaultToolbarLayout.setVisibility(View.GONE);
                    searchBar.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
                }

            });
            backArrowView = toolbar.findViewById(R.id.backArrow);
            backArrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Pops one fragment when the back stack has entries, else finishes the
                    // activity; in any other activity type the arrow does nothing.
                    if (ActivityHolder.instance.getActivity() instanceof MainActivity) {
                        if (((MainActivity) appContext).getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            ((MainActivity) appContext).getSupportFragmentManager().popBackStack();
                        } else if (getActivity() != null) {
                            getActivity().finish();
                        }

                    } else if (ActivityHolder.instance.getActivity() instanceof TrackingActivity) {
                        if (((TrackingActivity) appContext).getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            ((TrackingActivity) appContext).getSupportFragmentManager().popBackStack();
                        } else if (getActivity() != null) {
                            getActivity().finish();
                        }

                    }

                }
            });

        }


        // The fragment checked is whatever currently sits in frameLayout, not necessarily this
        // instance. In MainActivity the checks are separate ifs, so every matching block runs.
        if (ActivityHolder.instance.getActivity() instanceof MainActivity) {
            Fragment fragment = ((MainActivity) appContext).getSupportFragmentManager().findFragmentById(R.id.frameLayout);
            // Only this check guards against a missing toolbar; the later ones touch toolbar views
            // directly.
            if ((fragment instanceof HomeFragment) && toolbar != null) {
                titleView.setText("Home");
                notificationButton.setVisibility(View.VISIBLE);
                backArrowView.setVisibility(View.INVISIBLE);
            }
            if (fragment instanceof VehicleListFragment) {
                titleView.setText("Devices");

                if (getArguments() != null) {

                    // A true "byOther" argument shows the back arrow; false or absent hides it.
                    boolean byOther = getArguments().getBoolean("byOther", false);
                    if (byOther) {
                        backArrowView.setVisibility(View.VISIBLE);
                    } else {
                        backArrowView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    backArrowView.setVisibility(View.INVISIBLE);
                }

                searchButton.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.VISIBLE);

            }
            if (fragment instanceof ReportsFragment) {
                titleView.setText("Reports");
                backArrowView.setVisibility(View.INVISIBLE);

            }
            if (fragment instanceof AlertFragment) {
                titleView.setText("Alerts");
                backArrowView.setVisibility(View.INVISIBLE);
            }
            if (fragment instanceof SettingsFragment) {
                titleView.setText("Settings");
                backArrowView.setVisibility(View.INVISIBLE);
            }

        } else if (ActivityHolder.instance.getActivity() instanceof TrackingActivity) {
            Fragment fragment = ((TrackingActivity) appContext).getSupportFragmentManager().findFragmentById(R.id.frameLayout);

            // In TrackingActivity the back arrow is always shown, and the history, analytics and
            // reports screens also show the date selector.
            backArrowView.setVisibility(View.VISIBLE);
            if (fragment instanceof TrackingFragment) {

                // Tracking makes the toolbar background transparent.
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorTransparent));

                if (vehicle != null)
                    titleView.setText(vehicle.getName());
            } else if (fragment instanceof HistoryTabFragment) {

                if (vehicle != null)
                    titleView.setText(vehicle.getName());
                dateSelectLayout.setVisibility(View.VISIBLE);

            } else if (fragment instanceof AnalyticsFragment) {

                if (vehicle != null)
                    titleView.setText(vehicle.getName());
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText("Analytics");
                dateSelectLayout.setVisibility(View.VISIBLE);
            } else if (fragment instanceof ReportsFragment) {
                if (vehicle != null)
                    titleView.setText(vehicle.getName());
                dateSelectLayout.setVisibility(View.VISIBLE);
            } else if (fragment instanceof ServiceListFragment) {
                titleView.setText("Services");
            }else if (fragment instanceof DeviceEditFragment) {
                titleView.setText("Edit Device");
            }
        }

    }


    public void logDebug(String message) {
        // An answer can arrive after the fragment has left its activity; no resource is read then.
        if (getContext() == null) return;
        // The app name is the log tag; the string concatenation writes a null message as "null"
        // instead of failing.
        String tag = getString(R.string.app_name);
        Log.d("" + tag, "" + message);
    }

    /**
     * Dismisses any dialog still showing before making a new one, which is indeterminate and can
     * be cancelled by the user.
     */
    protected void showProgress(Context context, String message) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                dismissProgress();
            }
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(message);
        progressDialog.show();
    }
}
