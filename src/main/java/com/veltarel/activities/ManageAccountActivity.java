/*
 * Lists the stored user accounts and opens AddAccountActivity from the add button. The list is
 * rebuilt in onResume, so it re-reads storage each time the screen returns to the foreground,
 * including after AddAccountActivity closes.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltarel.adapter.UserListAdapter;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class ManageAccountActivity extends BaseActivity {

    public ListView accountList;
    public UserListAdapter accountAdapter;
    TextView addAccountButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_account);
        accountList = findViewById(R.id.list);
        // Lets the ListView filter rows by typed text when its adapter supports filtering.
        accountList.setTextFilterEnabled(true);
        addAccountButton = findViewById(R.id.add_account);
        addAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ManageAccountActivity.this, AddAccountActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ArrayList<JsonObject> jsonList = new ArrayList<>();
        // Reads the saved JSON under "users" and falls back to "accounts" only when that lookup
        // yields null.
        JsonObject jsonResponse = AppUtils.getPrefObject(JsonObject.class, this, "users", null);
        if (jsonResponse == null) {
            jsonResponse = AppUtils.getPrefObject(JsonObject.class, this, "accounts", null);
        }
        Set<Map.Entry<String, JsonElement>> dataSet = jsonResponse.entrySet();
        // getAsJsonObject throws IllegalStateException for any top-level value that is not a JSON
        // object, such as a plain string.
        for (Map.Entry<String, JsonElement> item : dataSet) {
            jsonList.add(item.getValue().getAsJsonObject());
        }
        populateAccounts(jsonList);
    }

    /**
     * Replaces the adapter on every call, so each resume shows whatever AppUtils.getUsers returns
     * at that moment.
     */
    public void populateAccounts(ArrayList<JsonObject> data) {
        accountAdapter = new UserListAdapter(this, AppUtils.getUsers(this));
        accountList.setAdapter(accountAdapter);
    }
}
