/*
 * Lists the user's share links and lets them create or delete one. Each load asks the fleet
 * service for the shares using the stored API token. It converts the "sharedDevices" array into
 * ShareLink objects and hands them, with a base URL, to the adapter. A delete starts from the
 * adapter's listener callback, sends a delete request and reloads the list on success. Loading
 * also runs on every resume, so the list reflects changes made in ShareLinkActivity.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.ShareLink;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.google.gson.JsonObject;

import java.util.Arrays;

import retrofit2.Response;

public class ShareLinkListActivity extends BaseActivity implements ShareLinkAdapter.ShareLinkDeleteListener {
    ShareLinkAdapter adapter;
    RecyclerView recyclerView;
    FloatingActionButton fabNewShare;

    @Override
    public void onShareLinkDelete(ShareLink shareLink) {
        FleetService service = ApiClient.createService(FleetService.class);
        // Passes "DELETE" as an argument next to the link id. Only a successful response triggers
        // a reload, and network or API failures leave the shown list as it was.
        service.deleteShare("Bearer " + AppUtils.getApiToken(ShareLinkListActivity.this),
                "DELETE", shareLink.getId(), null).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onNetworkFailure(Throwable throwable) {
                throwable.getMessage();
            }

            @Override
            protected void onApiError(Response<JsonObject> errorResponse) {
                JsonObject jsonObject = errorResponse.body();

            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject jsonObject = response.body();

                if (AppUtils.isSuccessResponse(jsonObject, ShareLinkListActivity.this)) {
                    loadShareLinks();
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_link_list);

        fabNewShare = findViewById(R.id.fab_new_share);
        fabNewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShareLinkListActivity.this, ShareLinkActivity.class);
                startActivity(intent);
            }
        });

        // initialize recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size tells RecyclerView that its own dimensions do not depend on the adapter's
        // contents.
        recyclerView.setHasFixedSize(true);

        // The activity serves both as the context for starting screens and as the delete listener.
        adapter = new ShareLinkAdapter(this, this);
        recyclerView.setAdapter(adapter);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first start, because onResume follows onCreate, so onCreate needs no
        // separate load.
        loadShareLinks();
    }

    public void loadShareLinks() {
        FleetService service = ApiClient.createService(FleetService.class);
        service.getShares("Bearer "
                + AppUtils.getApiToken(ShareLinkListActivity.this)).enqueue(new ApiCallback<JsonObject>(this, true, false) {
            @Override
            protected void onNetworkFailure(Throwable throwable) {
                throwable.getMessage();
            }

            @Override
            protected void onApiError(Response<JsonObject> errorResponse) {
                JsonObject jsonObject = errorResponse.body();

            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject jsonObject = response.body();

                if (AppUtils.isSuccessResponse(jsonObject, ShareLinkListActivity.this)) {
                    if (AppUtils.hasValidField(jsonObject, "sharedDevices")) {

                        // Turns the array back into JSON text and then deserializes that text into
                        // ShareLink[].
                        ShareLink[] items = AppUtils.fromJson(AppUtils.toJson(jsonObject
                                .get("sharedDevices").getAsJsonArray()), ShareLink[].class);
                        // The stored base URL is the default, and a "base_url" field in the
                        // response takes its place.
                        String baseUrl = AppUtils.getBaseUrl(ShareLinkListActivity.this);

                        if (AppUtils.hasValidField(jsonObject, "base_url")) {
                            baseUrl = jsonObject.get("base_url").getAsString();
                        }
                        // If "sharedDevices" is missing or not valid, the adapter keeps its
                        // previous list. Arrays.asList gives a fixed-size list backed by the
                        // array.
                        adapter.setShareLinks(Arrays.asList(items), baseUrl);
                    }
                }

            }
        });


    }
}
