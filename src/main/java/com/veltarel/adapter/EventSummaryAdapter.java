/*
 * Shows a RecyclerView list of stop and drive events from a list supplied by the caller.
 * onCreateViewHolder inflates one row layout, and EventViewHolder looks up its views once.
 * onBindViewHolder then fills in the event name, the start and end times and the duration, and
 * tints the icon by event kind.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.model.Event;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class EventSummaryAdapter extends RecyclerView.Adapter<EventSummaryAdapter.EventViewHolder> {
    /**
     * Replaced by the constructor's list, which is kept by reference, so later changes to that
     * list show up after a notify call.
     */
    private List<Event> events = new ArrayList<Event>();
    private Context context;
    public EventSummaryAdapter(Context context, List<Event> events) {
        this.context = context;
       this.events = events;
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.summry_list_view, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        Event event = events.get(position);
        holder.eventText.setText(AppUtils.capitalizeFirstLetter(event.getEvent()));
        // Stop events use the stop_ fields and an orange icon, and drive events use the move
        // fields and a green icon; any other event name sets only the label and leaves the rest of
        // the row untouched.
        if(event.getEvent().equals("stop")) {
            // Each time goes through AppUtils.formatDate with the yyyy-MM-dd HH:mm:ss pattern and
            // a display pattern that has seconds and AM/PM.
            holder.startText.setText(AppUtils.formatDate(event.getStop_start(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm:ss a"));
            holder.endText.setText(AppUtils.formatDate(event.getStop_end(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm:ss a"));
            holder.durationText.setText(event.getStop_duration());
            // setImageTintList exists only from API 21, so older devices keep the icon's own
            // color.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.eventIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.material_orange_500)));
            }
        } else if (event.getEvent().equals("drive")) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.eventIcon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.material_green_500)));
            }
            holder.startText.setText(AppUtils.formatDate(event.getMove_start(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm:ss a"));
            holder.endText.setText(AppUtils.formatDate(event.getMove_end(), "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy hh:mm:ss a"));
            holder.durationText.setText(event.getMoving_duration());
        }
    }



    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an id follows the slot rather than the event.
        return i;
    }


    /**
     * Finds the row's views once, so binding only has to set their content.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        TextView eventText,startText,endText,durationText;
        ImageView eventIcon;

        public EventViewHolder(View view) {
            super(view);
            eventText = (TextView) view.findViewById(R.id.txt_event);
            startText = (TextView) view.findViewById(R.id.txt_event_start_time);
            endText = (TextView) view.findViewById(R.id.txt_event_end_time);
            durationText = (TextView) view.findViewById(R.id.txt_dt_tracker);
            eventIcon = (ImageView) view.findViewById(R.id.img_event);

        }
    }

}
