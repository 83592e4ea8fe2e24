/*
 * Shows a paged list of notification messages, with an optional loading row at the end. Callers
 * append pages with addMessages and wrap a fetch in addLoading and removeLoading. addLoading
 * appends an empty Message as a placeholder, and while the loading flag is set the last position
 * gets view type 0, so onCreateViewHolder builds the loading row for it instead of a message row.
 * Message rows show a relative time, a title built from the type and the device name, and an icon
 * picked from the type. Tapping a message row opens the map screen with that message.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.activities.MapActivity;
import com.veltarel.model.Message;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.BaseViewHolder> {
    private List<Message> messages;
    private Context context;

    /**
     * True while a placeholder Message sits at the end of the list. getItemViewType reads it to
     * give that last position the loading layout.
     */
    private boolean loading = false;

    public NotificationAdapter(Context context) {
        this.messages = new ArrayList<>();
        this.context = context;
    }


    public void addMessages(List<Message> messages) {
        for (Message message : messages) {
            addMessage(message);
        }
    }

    public void addMessage(Message message) {
        messages.add(message);
        // Only the new position is announced, so rows already shown are not rebound. addMessages
        // does this once for each message.
        notifyItemInserted(messages.size() - 1);
    }

    public void addLoading() {
        loading = true;
        // The empty placeholder takes a real slot in the list, so getItemCount includes it.
        messages.add(new Message());
        notifyItemInserted(messages.size() - 1);
    }

    public void removeLoading() {
        loading = false;
        // Treats whatever item is last as the placeholder. On an empty list the position is -1 and
        // messages.get throws IndexOutOfBoundsException.
        int position = messages.size() - 1;
        Message item = getMessage(position);
        // getMessage returns the list element itself, so this check skips only a null element.
        if (item != null) {
            messages.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        loading = false;
        messages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the loading row and type 1 a message row. For example, with loading set and 5
        // items, position 4 gets 0 and positions 0 to 3 get 1.
        return loading && position == messages.size() - 1 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        holder.bind(position);
    }

    Message getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new LoadingViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_loading, parent, false));
            case 1:
                return new NotificationViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.message_list_view, parent, false));
            default:
                // getItemViewType only returns 0 or 1.
                return null;
        }
    }

    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Subclasses that override bind call this first, so reset runs before new data is set.
         */
        public void bind(int position) {
            reset();
        }

        protected abstract void reset();
    }

    /**
     * Loading view holder class
     */
    public class LoadingViewHolder extends BaseViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.progressBar);
        }

        @Override
        protected void reset() {
        }
    }


    /**
     * notification view holder class
     */

    public class NotificationViewHolder extends BaseViewHolder {
        ConstraintLayout container;
        TextView titleText, addressText, dateText;
        ImageView icon;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.image);
            dateText = (TextView) itemView.findViewById(R.id.txt_notification_date);
            titleText = (TextView) itemView.findViewById(R.id.txt_notification_description);
            addressText = (TextView) itemView.findViewById(R.id.txt_notification_address);
            container = (ConstraintLayout) itemView.findViewById(R.id.main_view);

        }

        @Override
        public void bind(int position) {
            super.bind(position);

            final Message message = messages.get(position);
            // The timestamp must match "yyyy-MM-dd HH:mm:ss" and is read in the device's default
            // time zone. PrettyTime then words it relative to now, such as "2 hours ago".
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            PrettyTime df = new PrettyTime();
            String formattedDate = null;
            try {
                formattedDate = df.format(parser.parse(message.getTimestamp()));
            } catch (ParseException e) {
                // If parsing fails, formattedDate stays null and the date view shows empty text.
                e.printStackTrace();
            }

            dateText.setText(formattedDate);

            String type = message.getType();
            // For example, "ignition_on" becomes "ignition on", is capitalised word by word by
            // AppUtils, and the title reads "<type> | <device name>".
            type = type.replace("_", " ");
            titleText.setText(AppUtils.capitalizeWords(type) + " | " + message.getDevice_name());
            addressText.setText(message.getDescription());

            // The checks run in order on the lower-cased type and match by substring, so the first
            // branch that matches wins. A type matching none of them gets the default icon.
            if (message.getType().toLowerCase().contains("ignition_on")) {
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ignition_on));
            } else if (message.getType().toLowerCase().contains("ignition_off")) {
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ignition_off));
            } else if (message.getType().toLowerCase().contains("idle")) {
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.idle));
            } else if (message.getType().toLowerCase().contains("overspeed")) {
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.overspeed));
                titleText.setText(titleText.getText());
            } else {
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.notifications_default));
            }

            this.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, MapActivity.class);
                    // The Message object is sent as an extra, so MapActivity gets the whole
                    // message, not just an id.
                    intent.putExtra("message", message);
                    context.startActivity(intent);
                }
            });

        }

        @Override
        protected void reset() {

        }
    }
}
