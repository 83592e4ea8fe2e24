/*
 * Lists stored user accounts, marks the one whose token matches the saved active token, and lets
 * the user switch to or remove an account. Tapping a row makes that account active and refreshes
 * the list so the marker moves; the account-settings link opens a popup menu whose remove item
 * deletes the account from storage and from the list. The listener classes keep references back to
 * the adapter, the user and the position they were created for.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.veltarel.api.ApiClient;
import com.veltarel.model.User;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import java.util.List;

public class UserListAdapter extends ArrayAdapter<User> {

    Context context;
    /**
     * The same list passed to ArrayAdapter's constructor, so removing from it here changes what
     * the adapter shows after notifyDataSetChanged.
     */
    List<User> users;

    int selectedPosition;

    public UserListAdapter(Context context, List<User> users) {
        super(context, 0, users);
        this.context = context;
        this.users = users;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A fresh row view is inflated on each call, so the visibility set below never carries
        // over from another row.
        final User user = users.get(position);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.manage_account_listview, parent, false);

        LinearLayout layout = view.findViewById(R.id.selectUserLayout);
        // Switching happens in this order: save the stored account's token as the active one, fall
        // back to the saved base URL when the account has none, save that URL as the active one,
        // point the API client at it, then schedule FCM registration. An account not found in
        // storage changes none of these.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // The account is looked up again in storage by its token, so the stored copy, not
                // the row's object, supplies the token and URL that get saved.
                User currentUser = AppUtils.getUser(getContext(), user.getApi_token());
                if (currentUser != null) {
                    AppUtils.saveApiToken(context, currentUser.getApi_token());

                    String baseUrl;
                    if (currentUser.getUrl() == null) {
                        baseUrl = AppUtils.getBaseUrl(context);
                        currentUser.setUrl(baseUrl);
                    }

                    AppUtils.saveBaseUrl(context, currentUser.getUrl());
                    ApiClient.changeBaseUrl(currentUser.getUrl());

                    AppUtils.scheduleFcmRegistration(context);
                }
                // Runs whether or not the lookup found the account, so every row redraws and the
                // active marker follows the newly saved token.
                notifyDataSetChanged();
            }
        });

        View statusView = view.findViewById(R.id.view_status);

        String apiToken = AppUtils.getApiToken(context);
        // Each user needs a non-null token, since equals is called on it; the marker stays at the
        // layout's default unless the tokens match.
        if (user.getApi_token().equals(apiToken)) {
            statusView.setVisibility(View.VISIBLE);
        }

        TextView nameText = view.findViewById(R.id.txt_name);
        TextView userName = view.findViewById(R.id.txt_user_name);
        TextView accountSettings = view.findViewById(R.id.txt_account_settings);

        nameText.setText(user.getName());
        userName.setText(user.getUser_name());

        // The listener captures this row's user and position when the row is built.
        accountSettings.setOnClickListener(new AccountMenuClickListener(this, user, position));

        return view;
    }

    class AccountMenuClickListener implements View.OnClickListener {

        final UserListAdapter adapter;
        final User user;
        final int position;

        AccountMenuClickListener(UserListAdapter adapter, User user, int position) {
            this.adapter = adapter;
            this.user = user;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The popup is anchored to the tapped settings text and aligned to its end.
            PopupMenu popupMenu = new PopupMenu(adapter.context, v);
            popupMenu.setOnMenuItemClickListener(new AccountMenuItemListener(this));
            popupMenu.inflate(R.menu.account_menu);
            popupMenu.setGravity(Gravity.END);
            popupMenu.show();
        }

        class AccountMenuItemListener implements PopupMenu.OnMenuItemClickListener {

            final AccountMenuClickListener listener;

            AccountMenuItemListener(AccountMenuClickListener listener) {
                this.listener = listener;
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.remove_account:
                        // Stored data is removed by token first, then the list entry at the
                        // captured position; notifyDataSetChanged then rebuilds every row, so each
                        // new listener gets its current position.
                        AppUtils.removeUser(listener.adapter.context, listener.user.getApi_token());
                        listener.adapter.users.remove(listener.position);
                        listener.adapter.notifyDataSetChanged();
                }
                // Returns true for any item, marking the click as handled.
                return true;
            }
        }
    }
}
