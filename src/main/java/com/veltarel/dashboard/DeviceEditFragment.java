/*
 * Lets the user edit a vehicle's name, odometer and icon. The vehicle is read from the host
 * activity's intent, its name and odometer fill the two fields, and then the icon list is fetched
 * from the fleet API. One ImageView is built per icon, with two lists by position holding the
 * normal and highlighted drawables and a map from server icon id to position. Tapping an icon
 * swaps its image and turns the position back into a server id. The update button validates the
 * form and sends it, and a success reply stores the chosen icon id on the vehicle.
 */
package com.veltarel.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veltarel.api.ApiCallback;
import com.veltarel.api.ApiClient;
import com.veltarel.api.FleetService;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.veltarel.util.EditTextValidator;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class DeviceEditFragment extends ToolbarFragment {
    private Context context;
    private Button updateButton;
    private EditText nameField, odometerField;
    Vehicle device;
    /**
     * selectedIconId is the server id of the chosen icon, with 0 meaning none chosen;
     * selectedIndex is that icon's position in the row.
     */
    int selectedIconId, selectedIndex = 0;
    private LinearLayout iconContainer;
    /**
     * Both lists are indexed by row position: entry i holds the normal and the highlighted
     * drawable of the i-th icon in the server's list.
     */
    private List<Integer> iconResIds = null, selectedIconResIds;
    /**
     * Maps a server icon id, kept as a string, to its row position; clicks use it in reverse to
     * get the id back.
     */
    private HashMap<String, Integer> iconIdByName = null;

    public DeviceEditFragment() {
        // Required empty public constructor
    }

    /**
     * Runs every check instead of stopping at the first, so both fields can show their errors
     * together; an icon id of 0 also shows a toast.
     */
    private boolean validateInput() {
        boolean isValid = true;

        if (!EditTextValidator.validateRequired(nameField))
            isValid = false;

        if (!EditTextValidator.validateRequired(odometerField))
            isValid = false;


        if (selectedIconId == 0) {
            isValid = false;

            Toast.makeText(context, "Select Icon", Toast.LENGTH_SHORT).show();
        }


        return isValid;
    }

    /**
     * Scans every key and returns the last match met in the map's iteration order, or null when no
     * value matches; the int is boxed, so equals compares Integer values. With {"3"→0, "7"→2}, a
     * value of 2 gives "7".
     */
    public static String findKeyByValue(HashMap<String, Integer> map, int value) {
        String res = null;
        for (String o : map.keySet()) {
            if (map.get(o).equals(value)) {
                res = o;
            }

        }
        return res;
    }

    public int getSelectedIconRes(String iconFileName) {
        /* Replace the part after the last underscore with _selected */
        int iconID = 0;
        // For "car_default" this gives "car_selected"; a name with no underscore makes lastIndexOf
        // return -1, and substring then throws.
        String temp = iconFileName.substring(0, iconFileName.lastIndexOf("_")) + "_selected";
        /* Get the drawable id from the icon name */
        iconID = AppUtils.getDrawableId(context, temp);
        return iconID;
    }

    public String stripExtension(String str) {
        // For example, "car_default.png" becomes "car_default".
        return AppUtils.withoutExtension(str);
    }

    /**
     * Puts the highlighted drawable at index and the normal one everywhere else; an index outside
     * the row leaves every icon normal. Each child needs an entry in both lists, which loadIcons
     * ensures by adding to the lists and the container in the same step.
     */
    void highlightIcon(int index) {
        // Every child is updated.
        // Tags are reset to the child position.
        for (int i = 0; i < iconContainer.getChildCount(); i++) {
            ImageView imgView = (ImageView) iconContainer.getChildAt(i);
            if (imgView == null)
                break;
            imgView.setTag(i);
            if (i == index) {
                imgView.setImageResource(selectedIconResIds.get(i));
            } else
                imgView.setImageResource(iconResIds.get(i));
        }
    }


    /**
     * The request runs asynchronously through enqueue with a bearer token. Only a success body
     * that carries a message updates the in-memory vehicle, and then only its icon id.
     */
    public void updateDevice() {
        FleetService api = ApiClient.createService(FleetService.class);
        String token = "Bearer " + AppUtils.getApiToken(context);
        api.updateDevice(token, device.getId(), nameField.getText().toString(), odometerField.getText().toString(), selectedIconId)
                .enqueue(new ApiCallback<JsonObject>(context, true, false) {
            @Override
            protected void onNetworkFailure(Throwable t) {
                t.getMessage();
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {
                JsonObject res = response.body();
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {
                JsonObject res = response.body();
                if (AppUtils.isSuccessResponse(res, context)) {
                    if (AppUtils.hasValidField(res, "message")) {
                        Toast.makeText(context, res.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                        device.setDevice_icon_id(selectedIconId);
                    }
                }
            }
        });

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

        View root = inflater.inflate(R.layout.fragment_device_edit, container, false);
        // The vehicle comes from the activity's intent extras under "device", not from the
        // fragment arguments that ToolbarFragment reads.
        device = getActivity().getIntent().getExtras().getParcelable("device");
        iconIdByName = new HashMap<String, Integer>();
        iconResIds = new ArrayList<Integer>();
        selectedIconResIds = new ArrayList<Integer>();

        iconContainer = root.findViewById(R.id.linerLayout);
        // A stored id of 0 leaves selectedIconId at 0 until loadIcons picks a default.
        if (device.getDevice_icon_id() != 0)
            selectedIconId = device.getDevice_icon_id();

        nameField = root.findViewById(R.id.txt_name);
        nameField.setText(device.getName());
        odometerField = root.findViewById(R.id.txt_odometer);
        odometerField.setText(device.getOdometer());

        updateButton = root.findViewById(R.id.btn_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput())
                    updateDevice();

            }
        });
        // The icon row fills in only when the asynchronous response arrives, after the fields have
        // been bound.
        loadIcons();
        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Each icon entry adds one view, one normal drawable and one highlighted drawable, so the
     * container and both lists grow together in step.
     */
    public void loadIcons() {
        FleetService api = ApiClient.createService(FleetService.class);

        String token = "Bearer " + AppUtils.getApiToken(context);
        api.getIcons(token).enqueue(new ApiCallback<JsonObject>(context, true, false) {
            @Override
            protected void onNetworkFailure(Throwable t) {

                t.getMessage();
            }

            @Override
            protected void onApiError(Response<JsonObject> response) {


                JsonObject res = response.body();
            }

            @Override
            protected void onSuccess(Response<JsonObject> response) {

                JsonObject res = response.body();
                logDebug("responce = " + res.toString());

                if (AppUtils.isSuccessResponse(res, context)) {
                    if (AppUtils.hasValidField(res, "icons")) {
                        JsonArray icons = res.get("icons").getAsJsonArray();
                        for (int i = 0; i < icons.size(); i++) {
                            JsonObject icon = icons.get(i).getAsJsonObject();
                            String nameDef = stripExtension(icon.get("default").getAsString());

                            // Records which position belongs to this server id, so a later tap can
                            // turn the position back into an id.
                            iconIdByName.put(icon.get("id").getAsString(), i);

                            ImageView imgView = new ImageView(context);
                            // 80 by 80 pixels with a layout weight of 1, so the icons share the
                            // row's spare width.
                            imgView.setLayoutParams(new LinearLayout.LayoutParams(80, 80, 1));
                            imgView.setClickable(true);
                            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            // The tag carries the row position that IconClickListener parses.
                            imgView.setTag(i);
                            imgView.setOnClickListener(new IconClickListener());
                            int resId = AppUtils.getDrawableId(context, nameDef);
                            /* Add the non selected icons to iconResIds */
                            iconResIds.add(resId);
                            selectedIconResIds.add(getSelectedIconRes(nameDef));

                            imgView.setImageResource(resId);
                            iconContainer.addView(imgView);
                        }
                    }
                }
                // Treats server id n as position n-1, so id 1 is the first icon. With no stored
                // icon, id 1 is chosen and the first icon is highlighted. This step also runs when
                // the reply was not a success.
                if (device.getDevice_icon_id() != 0) {
                    highlightIcon(device.getDevice_icon_id() - 1);
                } else if (device.getDevice_icon_id() == 0) {
                    selectedIconId = 1;
                    highlightIcon(0);
                }
            }
        });
    }


    public class IconClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag holds the position set by loadIcons or highlightIcon. Only positions 0 to 8
            // are acted on, so a tap on a tenth or later icon changes nothing. For example,
            // tapping position 2 with the map {"3"→2} sets selectedIconId to 3.
            int selectedIcon = Integer.parseInt(v.getTag().toString());
            if (selectedIcon >= 0 && selectedIcon <= 8) {
                selectedIndex = selectedIcon;
                highlightIcon(selectedIcon);
                selectedIconId = Integer.parseInt(findKeyByValue(iconIdByName, selectedIndex));
            }
        }
    }
}
