/*
 * Lists the events recorded along a route. showEvents takes every non-null "event" object from the
 * response's route points, converts the collected array to Event objects by serialising it to JSON
 * and parsing it back, and hands them to an EventSummaryAdapter in a vertical list. It fills the
 * list only after onCreateView has created the RecyclerView; before that, the events are collected
 * but not shown.
 */
package com.veltarel.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.adapter.EventSummaryAdapter;
import com.veltarel.model.Event;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

public class HistorySummaryFragment extends Fragment {

    Context context;
    JsonArray routeEvents;

    RecyclerView eventsRecycler;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
    }

    public void showEvents(JsonObject response) {
        // Reading "route" throws if the response has no such field or it is not an array.
        JsonArray data = response.get("route").getAsJsonArray();
        if (data != null && !data.isJsonNull() && data.size() > 0) {

            Log.i("data>>>>>", data.toString());

            routeEvents = new JsonArray();
            for (JsonElement jsonObject : data) {
                JsonObject pos = (JsonObject) jsonObject;
                 if(pos.has("event")){
                    if(!pos.get("event").isJsonNull()){
                        // Every point with a non-null event is kept, whatever its speed or event
                        // type, unlike the route map filter.
                        routeEvents.add(pos.get("event"));
                    }
                }


            }

            if (routeEvents != null && eventsRecycler !=null && routeEvents.size() > 0) {
                // Events are converted by a JSON round trip into the Event model so the adapter
                // can take a typed list.
                Event[] routeEvent = AppUtils.fromJson(AppUtils.toJson(routeEvents), Event[].class);

                EventSummaryAdapter stopSummaryAdapter = new EventSummaryAdapter(context, Arrays.asList(routeEvent));
                eventsRecycler.setAdapter(stopSummaryAdapter);

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_history_summary, container, false);
        eventsRecycler = (RecyclerView) root.findViewById(R.id.event_recycler);

        LinearLayoutManager stopSummaryLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        eventsRecycler.setLayoutManager(stopSummaryLayoutManager);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Vehicle vehicle = getArguments().getParcelable("device");
        getArguments().getString("history_date");
    }
}
