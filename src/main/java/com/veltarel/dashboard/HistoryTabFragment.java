/*
 * Hosts a two-page pager for one vehicle taken from the activity's intent, with a route History
 * page and a Summary page, and fetches that vehicle's history for a date range. onCreateView
 * builds the pager through setupPager and then loads today's history. Tapping the date bar opens a
 * range dialog, and choosing a range starts another load. loadHistory pads the dates to full-day
 * bounds, and when the response has a route field, dispatchData hands the same JSON to every page
 * in the shared pages list. The inner adapter keeps that list matched to the fragments the pager
 * actually shows, including pages restored after recreation.
 */
package com.veltarel.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.veltarel.util.dialog.DateRangeDialog;
import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Response;

public class HistoryTabFragment extends ToolbarFragment implements TabLayout.OnTabSelectedListener {

    /**
     * One list per instance of this fragment, shared with its HistoryPagerAdapter.
     * setupPager clears it before adding, so only the pages from the latest setup remain, and list
     * order is tab order.
     */
    private List<Fragment> pages = new ArrayList<Fragment>();
    ViewPager viewPager;
    HistoryPagerAdapter pagerAdapter;
    LinearLayout dateLayout;
    TextView dateText;
    Vehicle device;
    TabLayout tabLayout;
    Context context;
    /**
     * Set to midnight in onCreateView and formatted once as both the initial start and end date;
     * only its year, month and day reach the date strings.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Produces yyyy-MM-dd strings, the form that loadHistory appends times to and that
     * AppUtils.formatDate is told to parse for the toolbar label.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Both hold the initial range set in onCreateView and are given to the range dialog as its
     * starting values; onRangeSelected passes a chosen range straight to loadHistory without
     * storing it here.
     */
    String endDate;
    String startDate;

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
        View view= inflater.inflate(R.layout.fragment_history_tab, container, false);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Requires the hosting activity's intent to carry a parcelable extra named device; both
        // pages receive it and every history request uses its id.
        device = getActivity().getIntent().getExtras().getParcelable("device");
        dateLayout = (LinearLayout)view.findViewById(R.id.linearDateSelect);
        dateText  = (TextView) view.findViewById(R.id.txt_toolbar_date);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on startDate and endDate; a chosen range reloads history and
                // relabels the toolbar as two "MMM dd" dates joined by " - ".
                DateRangeDialog dialog = new DateRangeDialog(context, startDate, endDate) {
                    @Override
                    protected void onRangeSelected(String start, String end) {
                        loadHistory(start, end);

                        dateText.setText(AppUtils.formatDate(start, "yyyy-MM-dd", "MMM dd") + " - " +
                                AppUtils.formatDate(end, "yyyy-MM-dd", "MMM dd"));

                    }
                };
                dialog.show();
            }
        });

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Ties the tabs to the pager; tab titles come from the adapter's getPageTitle once
        // setupPager has set the adapter.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(this);

        // The pager is built before the first loadHistory, so pages already holds both fragments
        // when a response reaches dispatchData.
        setupPager();

        // Start and end are the same day, so the first request covers today from 00:00:00 to
        // 23:59:59 once loadHistory pads it.
        startDate = dateFormat.format(calendar.getTime());
        endDate = dateFormat.format(calendar.getTime());

        dateText.setText(AppUtils.formatDate(startDate, "yyyy-MM-dd", "MMM dd") + " - " +
                AppUtils.formatDate(endDate, "yyyy-MM-dd", "MMM dd"));
        loadHistory(startDate, endDate);
        return view;
    }


    public void loadHistory(String startDate, String endDate) {
        // Dates arrive as yyyy-MM-dd; padding makes the range cover whole days, so start equal to
        // end asks for one full day.
        final String startDateFull = startDate + " 00:00:00";
        final String endDateFull = endDate + " 23:59:59";
        // The progress dialog is dismissed in each of the three callbacks below, whichever one
        // runs.
        AppUtils.showProgressDialog(context, "Please wait...");
        String token =AppUtils.getApiToken(context);
        FleetService fleetService = ApiClient.createService(FleetService.class);
        fleetService.getHistory("Bearer "+token,device.getId(), startDateFull, endDateFull,"0",
                AppUtils.getDeviceId(context)
        ).enqueue(new ApiCallback<JsonObject>(context,true,false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                AppUtils.dismissProgressDialog();
                JsonObject jsonObject=response.body();
                // Three outcomes: a body with route goes to every page; otherwise a message field
                // is shown as a toast; otherwise, a null body included, a fixed text is shown.
                if (jsonObject != null && !jsonObject.isJsonNull() && AppUtils.hasValidField(jsonObject, "route")) {
                    dispatchData(jsonObject);

                } else if (jsonObject != null && !jsonObject.isJsonNull() && AppUtils.hasValidField(jsonObject, "message")) {
                    Toast.makeText(context, jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "History not available", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                AppUtils.dismissProgressDialog();
                JsonObject jsonObject=response.body();
                // Error bodies follow the same message rule as onSuccess, without the route case.
                if (jsonObject != null && !jsonObject.isJsonNull() && AppUtils.hasValidField(jsonObject, "message")) {
                    Toast.makeText(context, jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "History not available", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onNetworkFailure(Throwable t) {
                AppUtils.dismissProgressDialog();
                t.getMessage();
            }
        });
    }

    /**
     * Each page gets the response by type: HistoryFragment through loadRoute and
     * HistorySummaryFragment through showEvents, and other types are skipped. Because
     * instantiateItem swaps in the fragments the pager really shows, restored pages receive it
     * too.
     */
    public void dispatchData(JsonObject jsonObject) {
        for (Fragment f : pages) {
            if (f instanceof HistoryFragment) {
                ((HistoryFragment) f).loadRoute(jsonObject);
            } else if (f instanceof HistorySummaryFragment) {
                ((HistorySummaryFragment) f).showEvents(jsonObject);
            }
        }

    }


    public void setupPager() {
        // A new adapter on each call; its clearFragments empties the shared pages list, so the old
        // adapter, which reads that same list, counts zero pages when notified below.
        pagerAdapter = new HistoryPagerAdapter(getChildFragmentManager());
        pagerAdapter.clearFragments();
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.removeAllViews();
        }
        // One Bundle carrying the device is given to both pages.
        Bundle b = new Bundle();
        b.putParcelable("device", device);
        Fragment page1 = new HistoryFragment();
        page1.setArguments(b);
        // The order of addFragment calls is tab order: index 0 is History, index 1 is Summary.
        pagerAdapter.addFragment(page1, "History");


        Fragment page2 = new HistorySummaryFragment();
        page2.setArguments(b);
        pagerAdapter.addFragment(page2, "Summary");
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab g) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab g) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab g) {

    }


    /**
     * Titles are per adapter, but pages live in the fragment's list. addFragment and
     * clearFragments change both together so that index i matches in each.
     */
    class HistoryPagerAdapter extends FragmentStatePagerAdapter {
        private final List<String> titles = new ArrayList<>();

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // Always report pages as changed so they are rebuilt on refresh
        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so on notifyDataSetChanged the pager drops each
            // page and asks for it again.
            return -2;
        }

        @Override
        public int getCount() {
            // The count comes from the fragment's list, not from this adapter.
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // titles holds only entries added through this adapter, so position must stay below
            // the count taken from pages.
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        /**
         * After the activity is recreated the pager shows the pages its saved state restored, not
         * the ones setupPager made, so the list takes the page actually shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // set rather than add: addFragment already created the slot, so the list size stays
            // equal to the page count.
            pages.set(position, fragment);
            return fragment;
        }

        public void addFragment(Fragment fragment, String title) {
            pages.add(fragment);
            titles.add(title);
        }


        public void clearFragments() {
            pages.clear();
            titles.clear();
        }

    }
}
