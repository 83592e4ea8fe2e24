/*
 * Shows each Service as a row with its name, last and next service dates, time left and a
 * one-letter badge. The badge colour cycles through six backgrounds by position. A due service
 * shows a bold red "Due" in place of the time left and hides the label beside it. Each position
 * has its own view type, so rows are never reused across positions.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltarel.model.Service;
import com.veltarel.neo.R;

public class ServiceAdapter extends ArrayAdapter<Service> {

    Context context;
    /**
     * Six badge backgrounds, picked by position modulo the array length.
     */
    private int[] colors = new int[]{
            R.drawable.text_bg_cyan,
            R.drawable.text_bg_green,
            R.drawable.text_bg_indigo,
            R.drawable.text_bg_red,
            R.drawable.text_bg_purple,
            R.drawable.text_bg_brown
    };

    public ServiceAdapter(Context context, int row, Service[] services) {
        super(context, row, services);
        this.context = context;
    }

    /**
     * Giving each position its own view type means getView is only handed a view that last showed
     * the same position, so styling set for a due row cannot appear on another row. It returns 1
     * when empty, because a ListView needs at least one view type.
     */
    @Override
    public int getViewTypeCount() {
        if (getCount() == 0) return 1;
        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        Service service = getItem(position);
        if (view == null) {
            view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.service_list_view, parent, false);
        }
        // Lookup view for data population
        TextView serviceName = (TextView) view.findViewById(R.id.txt_service_name);
        TextView timeLeft = (TextView) view.findViewById(R.id.txt_left);
        TextView lastServiceDate = (TextView) view.findViewById(R.id.txt_last_service);
        TextView nextServiceDate = (TextView) view.findViewById(R.id.txt_next_service);
        TextView iconText = (TextView) view.findViewById(R.id.subject_icon);
        TextView leftText = (TextView) view.findViewById(R.id.left);

        serviceName.setText(service.getName());
        lastServiceDate.setText(service.getLast_service_at());
        nextServiceDate.setText(service.getNext_service_at());
        timeLeft.setText(service.getTime_left());

        // Only the value 1 counts as due. Any other value keeps the text from getTime_left.
        if (service.getIs_due() == 1) {
            timeLeft.setText("Due");
            timeLeft.setTypeface(null, Typeface.BOLD);
            timeLeft.setTextSize(14);
            leftText.setVisibility(View.GONE);

            // The getColor overload that takes a theme exists from API 23 (M) on. Older versions
            // use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timeLeft.setTextColor(context.getResources().getColor(R.color.material_red_400, context.getTheme()));
            } else {
                timeLeft.setTextColor(context.getResources().getColor(R.color.material_red_400));
            }
        }

        // The badge shows the first character in upper case; for example "oil change" gives "O".
        // An empty name throws StringIndexOutOfBoundsException.
        String nameIcon = String.valueOf(service.getName().toUpperCase().charAt(0));
        iconText.setText(nameIcon);

        // For example, position 7 gives 7 % 6 = 1, the green background.
        int colorPos = position % colors.length;
        iconText.setBackgroundResource(colors[colorPos]);

        return view;

    }
}
