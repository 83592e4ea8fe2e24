/*
 * Lists the maintenance services of one vehicle, taken from the activity's intent, and lets the
 * user add, edit or act on them. Each onResume calls loadServices, so the list is fetched again
 * whenever the screen comes back, for example from the save-and-update screen that both the add
 * button and a row tap open. A successful, non-empty response goes to showServices, which puts due
 * services first, rebuilds the adapter, restores the scroll state saved in onPause and attaches
 * the swipe menu. Empty or failed responses show the empty view instead. The services field
 * follows the adapter's order, so swipe-menu positions index it directly.
 */
package com.veltarel.dashboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.veltarel.activities.ServiceSaveAndUpdateActivity;
import com.veltarel.adapter.ServiceAdapter;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Service;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.veltarel.util.RemoteCommands;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import retrofit2.Response;

public class ServiceListFragment extends ToolbarFragment {


    /**
     * Captured in onPause and applied after each new adapter in showServices, so the reload on
     * resume keeps the list's scroll position.
     */
    Parcelable listState;
    LinearLayout emptyView;
    /**
     * Holds the services in displayed order, due ones first; the swipe menu reads it by position.
     */
    ArrayList<Service> services = new ArrayList<>();
    Vehicle device;
    public ServiceAdapter serviceAdapter;
    public SwipeMenuListView serviceList;
    FloatingActionButton addButton;
    Context context;

    /**
     * Converts dp to pixels with the screen's display metrics; the cast truncates, so 90 dp gives
     * 135 px at density 1.5 and 119 px at density 1.33.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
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

        View view = inflater.inflate(R.layout.fragment_service_list, container, false);

        emptyView = (LinearLayout) view.findViewById(R.id.linearNoServiceFound);
        // Requires an intent extra named device; its id drives loading, and both launched screens
        // receive it.
        device = getActivity().getIntent().getExtras().getParcelable("device");



        serviceList = (SwipeMenuListView) view.findViewById(R.id.list);

        serviceList.setSwipeDirection(-1);
        serviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, which holds the same due-first order as
                // services.
                Service service = (Service) (serviceList.getItemAtPosition(position));
                Intent editServiceIntent = new Intent(context, ServiceSaveAndUpdateActivity.class);
                editServiceIntent.putExtra("service", service);
                editServiceIntent.putExtra("device", device);
                // update true marks an edit; the add button starts the same screen without this
                // extra.
                editServiceIntent.putExtra("update",true);
                startActivity(editServiceIntent);
            }
        });
        addButton = (FloatingActionButton) view.findViewById(R.id.floating_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createServiceIntent = new Intent(context, ServiceSaveAndUpdateActivity.class);
                createServiceIntent.putExtra("device", device);
                startActivity(createServiceIntent);
            }
        });

        return view;
    }


    @Override
    public void onPause(){
        // Records the list state each time the screen pauses, for showServices to restore after
        // the reload that onResume starts.
        listState=serviceList.onSaveInstanceState();
        super.onPause();
    }



    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreateView refetches after every return to the screen, so
        // edits made in other screens appear.
        loadServices();

    }

    public void loadServices() {
        String token =AppUtils.getApiToken(context);
        FleetService fleetService = ApiClient.createService(FleetService.class);
        fleetService.getDeviceServices("Bearer " + token, device.getId(), AppUtils.getAndroidId(context)).enqueue(new ApiCallback<JsonObject>(context,true,false) {
            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject jsonObject=response.body();
                // Only a successful response carrying device_services can fill the list; any other
                // body shows the empty view.
                if (AppUtils.isSuccessResponse(jsonObject, context) && AppUtils.hasValidField(jsonObject, "device_services")) {

                    JsonArray eventJsonArray = jsonObject.get("device_services").getAsJsonArray();
                    String events_json = AppUtils.toJson(eventJsonArray);

                    Service[] service = AppUtils.fromJson(events_json, Service[].class);
                    // A null array and a zero-length array both count as empty.
                    if (service != null && service.length > 0) {
                        emptyView.setVisibility(View.GONE);
                        serviceList.setVisibility(View.VISIBLE);
                        showServices(service);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        serviceList.setVisibility(View.GONE);
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    serviceList.setVisibility(View.GONE);
                }

            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                JsonObject jsonObject=response.body();
                emptyView.setVisibility(View.VISIBLE);
                serviceList.setVisibility(View.GONE);

            }

            @Override
            protected void onNetworkFailure(Throwable t) {
                t.getMessage();
                emptyView.setVisibility(View.VISIBLE);
                serviceList.setVisibility(View.GONE);

            }
        });
    }


    /**
     * Called by showServices after every load, so the creator and the click listener are set again
     * for each new adapter.
     */
    public void setupMenu(){
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {



                // The menu has one item, so index 0 is the only case handled below.
                SwipeMenuItem revert =new SwipeMenuItem(context);
                revert.setBackground(new ColorDrawable(Color.rgb(0x30, 0xB1,
                        0xF5)));

                revert.setWidth(dpToPx(90));
                revert.setIcon(R.drawable.ic_check_icon);
                menu.addMenuItem(revert);



            }
        };
        serviceList.setMenuCreator(creator);
        serviceList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // position indexes services, which follows the displayed order, so the swiped row
                // and the chosen service match.
                Service service = (Service) (services.get(position));
                switch (index) {
                    case 0:
                        // Passes the service's own fields to RemoteCommands.sendCommand unchanged,
                        // then reloads the list.
                        RemoteCommands.sendCommand(context, service.getId(), service.getName(), service.getDevice_id(),
                                Integer.toString(service.getInterval()), service.getInterval_type(), service.getInterval_unit(),
                                service.getLast_service_at(), Integer.toString(service.getTrigger_margin()), service.getIs_active(),0);
                        loadServices();
                        break;

                }
                return true;
            }
        });
    }



    // Lists due services first, followed by the rest
    public void showServices(Service[] data){
        services.clear();
        // copy ends up the same length as data, since each service passes exactly one of the two
        // tests below.
        Service[] copy = new Service[data.length];
        int i = 0, j = 0;
        // Two passes keep the original order inside each group, e.g. data [A not due, B due, C not
        // due] gives [B, A, C].
        for (i = 0; i < data.length; i++) {
            Service service = data[i];
            if (service.getIs_due()==1) {
                copy[j] = service;
                services.add(service);
                j++;
            }
        }
        for (i = 0; i < data.length; i++) {
            Service service = data[i];
            if (service.getIs_due()!=1) {
                copy[j] = service;
                services.add(service);
                j++;
            }
        }

        // The adapter is rebuilt from copy on each load, and copy's order matches services.
        serviceAdapter = new ServiceAdapter(context,R.layout.service_list_view,copy);
        serviceList.setAdapter(serviceAdapter);
        serviceAdapter.notifyDataSetChanged();
        if(listState!=null)
        {
            serviceList.onRestoreInstanceState(listState);
        }
        setupMenu();
    }
}
