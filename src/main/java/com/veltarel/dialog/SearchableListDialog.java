/*
 * Builds and shows a one-off search dialog over a caller-supplied list of strings. The setters
 * only record options, and showDialog reads them all when it builds the views, so every setter
 * call must come before showDialog. Inside showDialog the search box's watcher rebuilds a filtered
 * copy of the list and refreshes the adapter. The row click listener maps a filtered row back to
 * its index in the full list before it dismisses the dialog and notifies the listener.
 */
package com.veltarel.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltarel.neo.R;

import java.util.ArrayList;

/**
 * A dialog listing strings under a search box. Typing narrows the list to the entries that start
 * with the text (or contain it, with setUseContainsFilter(true)), ignoring case. A tap on an entry
 * closes the dialog and tells the listener.
 */
public class SearchableListDialog {

    private final Activity activity;
    /**
     * The full list, kept by reference and only ever read: filtering scans it each time, and
     * picked positions are indexes into it.
     */
    private final ArrayList<String> items;
    private final String title;
    /**
     * Every colour defaults to black, except the divider, which defaults to light grey.
     */
    private int titleColor = Color.BLACK;
    private int searchIconColor = Color.BLACK;
    private int searchTextColor = Color.BLACK;
    private int itemColor = Color.BLACK;
    private int itemDividerColor = Color.LTGRAY;
    private int closeColor = Color.BLACK;
    /**
     * False unless set, so back and outside taps do not close the dialog; only a pick or the close
     * text does.
     */
    private boolean cancellable;
    private boolean showKeyboard;
    private boolean useContainsFilter;
    private OnItemPickListener onItemPickListener;

    public SearchableListDialog(Activity activity, ArrayList<String> items, String title) {
        this.activity = activity;
        this.items = items;
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setSearchIconColor(int searchIconColor) {
        this.searchIconColor = searchIconColor;
    }

    public void setSearchTextColor(int searchTextColor) {
        this.searchTextColor = searchTextColor;
    }

    public void setItemColor(int itemColor) {
        this.itemColor = itemColor;
    }

    public void setItemDividerColor(int itemDividerColor) {
        this.itemDividerColor = itemDividerColor;
    }

    public void setCloseColor(int closeColor) {
        this.closeColor = closeColor;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public void setShowKeyboard(boolean showKeyboard) {
        this.showKeyboard = showKeyboard;
    }

    public void setUseContainsFilter(boolean useContainsFilter) {
        this.useContainsFilter = useContainsFilter;
    }

    public void setOnItemPickListener(OnItemPickListener onItemPickListener) {
        this.onItemPickListener = onItemPickListener;
    }

    /**
     * Each call inflates a new view and creates a new dialog, so nothing typed in the search box
     * carries over from an earlier showing.
     */
    public void showDialog() {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_searchable_list, null);
        TextView titleText = (TextView) view.findViewById(R.id.txt_title);
        titleText.setText(title);
        titleText.setTextColor(titleColor);
        ((ImageView) view.findViewById(R.id.img_search)).setColorFilter(searchIconColor);
        EditText searchEdit = (EditText) view.findViewById(R.id.edit_search);
        searchEdit.setTextColor(searchTextColor);
        TextView closeText = (TextView) view.findViewById(R.id.txt_close);
        closeText.setTextColor(closeColor);
        ListView listView = (ListView) view.findViewById(R.id.list_items);
        listView.setDivider(new ColorDrawable(itemDividerColor));
        // The height is in pixels and is set explicitly because a ColorDrawable has no intrinsic
        // height.
        listView.setDividerHeight(1);

        // The adapter shows this list, which the search box refills from items.
        final ArrayList<String> shownItems = new ArrayList<>(items);
        // The adapter keeps a reference to shownItems, so clearing and refilling that list
        // followed by notifyDataSetChanged changes what the rows show.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, shownItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 has a TextView as its root, so the cast holds; the colour is
                // set again on every call because recycled rows come back here.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTextColor(itemColor);
                return row;
            }
        };
        listView.setAdapter(adapter);

        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(cancellable).create();
        if (showKeyboard) {
            // Has to be set on the window before show() for the keyboard to open together with the
            // dialog.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Query and items are both lower-cased. For example, "ba" matches "Bangalore"
                // under startsWith, and under contains it also matches "Cuba". An empty query
                // matches every item, so clearing the box brings back the full list.
                String query = s.toString().toLowerCase();
                // Rebuilt from scratch on each change, in the order of items, so the result never
                // depends on earlier queries.
                shownItems.clear();
                for (String item : items) {
                    String lowerItem = item.toLowerCase();
                    if (useContainsFilter ? lowerItem.contains(query) : lowerItem.startsWith(query)) {
                        shownItems.add(item);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts rows of the filtered list, so the text is read from shownItems
                // and its full-list index is found with indexOf. A duplicate string reports its
                // first index.
                String item = shownItems.get(position);
                // Dismissed before the listener runs, so the listener may open another dialog
                // without this one still showing.
                dialog.dismiss();
                if (onItemPickListener != null) {
                    onItemPickListener.onItemPick(item, items.indexOf(item));
                }
            }
        });
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this way tells the listener nothing.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
