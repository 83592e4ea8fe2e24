/*
 * Shows the user's notifications as a paged list, refilled from the server on each resume or
 * pull-to-refresh. Each request sends a page number and a lastId cursor. The endless-scroll
 * listener raises the page and moves the cursor, refresh checks connectivity and calls
 * fetchNotifications, and a good response goes to handleNotifications, which appends messages and
 * a loading footer. The loading flag blocks further page requests until a page arrives, and
 * restorePage undoes the page increment when a fetch fails or cannot start. While resumed, a timer
 * re-notifies the adapter every ten seconds.
 */
package com.veltarel.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltarel.adapter.NotificationAdapter;
import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Message;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.veltarel.util.EndlessScrollListener;
import com.google.android.material.snackbar.Snackbar;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

public class AlertFragment extends ToolbarFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds only the most recent non-empty page, not the whole list; loadNextPage reads the next
     * cursor from it.
     */
    private List<Message> loadedMessages = new ArrayList<>();
    /**
     * Page number sent with each request; it starts at 1 and onRefresh sets it back to 1.
     */
    private int currentPage = 1;


    public NotificationAdapter adapter;
    Context context;
    public RecyclerView recyclerView;

    public RelativeLayout notificationLayout;

    SwipeRefreshLayout swipeRefresh;

    /**
     * Set when a scroll asks for a next page, and cleared when that page arrives or restorePage
     * rolls it back. The scroll listener reads it through isLoading so requests do not overlap.
     */
    private boolean loading = false;
    /**
     * Cursor sent with every request; "0" is the value used for the first page.
     */
    String lastId = "0";
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * timer ticks can post adapter work back to that thread.
     */
    final Handler handler = new Handler();
    Timer refreshTimer;
    TimerTask refreshTask;
    List<Message> messages;


    public AlertFragment() {
        // Required empty public constructor
    }


    /**
     * Reads the "notifications" member, which the caller has already checked with hasValidField.
     * getAsJsonArray throws if that member is not an array.
     */
    public void handleNotifications(JsonObject response) {
        messages = new ArrayList<>();


        com.google.gson.JsonArray notificationsArray = response.get("notifications").getAsJsonArray();
        if((notificationsArray!=null)) {
            if (!notificationsArray.isJsonNull() && (notificationsArray.size() > 0)) {

                for (com.google.gson.JsonElement obj : notificationsArray) {
                    Message message = AppUtils.fromJson(AppUtils.toJson(obj), Message.class);
                    messages.add(message);
                }

                logDebug("messageArrayList size .... = " + messages.size());
                // From page 2 on, the loading item added after the previous page is removed before
                // new messages are appended. That leaves a single footer at the end.
                if (currentPage != 1) adapter.removeLoading();

                adapter.addMessages(messages);
                adapter.addLoading();

                // Only a non-empty page clears the flag. After an empty page it stays set, so
                // isLoading keeps reporting true and no further page is requested.
                loading = false;
                loadedMessages = messages;
            }
        }
        // The toast appears when the adapter holds nothing at all, for example after onRefresh
        // cleared it and page 1 came back empty.
        if(adapter.getItemCount()==0){
            Toast.makeText(context,"Notifications not found",Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onRefresh() {
        // Clearing first keeps a refresh from appending page 1 below the pages already shown.
        adapter.clear();
        recyclerView.removeAllViews();
        loading = false;
        currentPage = 1;
        lastId = "0";
        refresh();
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
        View view = inflater.inflate(R.layout.fragment_alert, container, false);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swprefresh);
        swipeRefresh.setOnRefreshListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        notificationLayout=(RelativeLayout)view.findViewById(R.id.notification_layout);

        adapter = new NotificationAdapter(context);
        recyclerView.setAdapter(adapter);

        // isLastPage always returns false, so paging goes on whenever scrolling reaches the end
        // while no page is loading.
        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            protected void loadNextPage() {
                loading = true;
                currentPage++;
                // The cursor is the id of the second-to-last message of the latest page; a page of
                // fewer than two keeps the cursor it had.
                if (loadedMessages.size() > 1)
                    lastId = loadedMessages.get(loadedMessages.size() - 2).getId();

                refresh();
            }

            @Override
            public boolean isLastPage() {
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRefreshTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshTimer();
    }

    /**
     * The timer is started here and stopped in onPause, so ticks run only while the fragment is
     * resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        startRefreshTimer();
        // onRefresh resets the page, cursor and list before fetching.
        onRefresh();
    }

    /**
     * When offline, the spinner is never started, and a pending next page is rolled back so a
     * later scroll can ask for it again.
     */
    public void refresh() {
        if (AppUtils.isInternetAvailable()) {
            swipeRefresh.setRefreshing(true);
            fetchNotifications();
        } else {
            Snackbar snackbar=Snackbar.make(notificationLayout,"No Internet Connection",Snackbar.LENGTH_LONG);
            snackbar.show();
            restorePage();

        }
    }

    /**
     * A next page that was not fetched (offline, or the request failed) is asked for again on the
     * next scroll: the page counter goes back and the loading flag is cleared.
     */
    private void restorePage() {
        if (loading) {
            loading = false;
            currentPage--;
        }
    }

    public void fetchNotifications() {
        FleetService service = ApiClient.createService(FleetService.class);
        logDebug(" lastId = " + lastId + " currentPage = " + currentPage);
        // The token is sent as a Bearer header. lastId and currentPage are read when the call is
        // built, so they must already hold the wanted page.
        service.getNotifications(("Bearer " + AppUtils.getApiToken(context)), lastId, currentPage)
                .enqueue(new ApiCallback<JsonObject>(context, true, false) {

                    // Both failure paths stop the spinner and progress dialog and roll back a
                    // pending next page, so the same page is requested on the next scroll.
                    @Override
                    protected void onNetworkFailure(Throwable error) {
                        AppUtils.dismissProgressDialog();
                        swipeRefresh.setRefreshing(false);
                        restorePage();
                    }

                    @Override
                    protected void onApiError(Response<JsonObject> error) {
                        swipeRefresh.setRefreshing(false);
                        AppUtils.dismissProgressDialog();
                        restorePage();
                    }

                    @Override
                    protected void onSuccess(Response<JsonObject> response) {
                        swipeRefresh.setRefreshing(false);
                        AppUtils.dismissProgressDialog();
                        JsonObject jsonResponse = response.body();

                        logDebug(jsonResponse.toString());
                        // A response that fails the success check, or lacks a usable
                        // "notifications" field, is dropped here and leaves the loading flag as it
                        // was.
                        if (AppUtils.isSuccessResponse(jsonResponse, context)) {
                            if(AppUtils.hasValidField(jsonResponse, "notifications")) {
                                handleNotifications(jsonResponse);
                            }
                        }
                    }
                });
    }

    /**
     * The task fetches nothing; it only re-notifies the adapter. Timer runs it on its own
     * background thread, so it posts to the handler to touch the adapter on the handler's thread.
     */
    public void createRefreshTask() {
        refreshTask = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
    }

    /**
     * The first tick comes 100 ms after this call, then one every 10000 ms, which is ten seconds.
     */
    public void startRefreshTimer() {
        refreshTimer = new Timer();

        createRefreshTask();
        refreshTimer.schedule(refreshTask, 100, 10000);//delay in milliseconds

    }

    /**
     * Cancel stops all further ticks, and a cancelled Timer cannot be rescheduled, so
     * startRefreshTimer builds a new one. The null check lets onPause and onDestroy both call this
     * safely in turn.
     */
    public void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }
}
