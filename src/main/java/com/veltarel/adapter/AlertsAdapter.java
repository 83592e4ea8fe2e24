/*
 * Builds the rows of an alert settings list, one per alert type string, and turns checkbox changes
 * into remote alert commands. getView labels each row and picks its icon. It then copies the
 * active flag and value from the matching Alerts entry and attaches an AlertListener for that row.
 * The listener either opens a ThresholdDialog when overspeed or idle is switched on, or sends a
 * toggle through RemoteCommands with the row's shown value. After a submitted dialog, the hosting
 * ConfigAlertsActivity is asked to fetch the vehicle's alerts again.
 */
package com.veltarel.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarel.activities.ConfigAlertsActivity;
import com.veltarel.model.Alerts;
import com.veltarel.model.Vehicle;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;
import com.veltarel.util.RemoteCommands;
import com.veltarel.util.dialog.ThresholdDialog;

public class AlertsAdapter extends ArrayAdapter<String> {
	/**
	 * The saved alert states, scanned by getView for each row; a type with no entry keeps the
	 * layout's default check state and value text.
	 */
	Alerts[] alerts;
	Activity activity;
	Vehicle vehicle;
	/**
	 * Overwritten on every getView call, so they point only at the row built most recently; that
	 * is why each listener is handed its own row's TextView.
	 */
	TextView typeText,valueText;
	CheckBox enabledCheck;
	
	public AlertsAdapter(Activity act,String[] alertType,Alerts[] alertList,Vehicle vehicle){
		super(act,0, alertType);
		alerts=alertList;
		this.activity=act;
		this.vehicle=vehicle;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		  String type=getItem(position);
		  LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		  // A new row is inflated on every call and convertView is not reused.
		  View alertsView = inflater.inflate(R.layout.device_alert_list_view, parent, false);	
		  
		  typeText=(TextView)alertsView.findViewById(R.id.txt_alert_type);	
		  valueText=(TextView)alertsView.findViewById(R.id.txt_value);
		  enabledCheck=(CheckBox)alertsView.findViewById(R.id.chck_alert_type);		 
		  
		 // Underscores become spaces before capitalizeWords, e.g. battery_disconnection becomes
		 // "battery disconnection".
		 String str = type.replace("_", " ");
		    ImageView alertSymbol=(ImageView)alertsView.findViewById(R.id.alert_image);
		  typeText.setText(AppUtils.capitalizeWords(str));
		   if(type.equals("vibration")){
		    alertSymbol.setBackgroundResource(R.drawable.ic_vibration);
	    }else if(type.equals("towing")){
	        alertSymbol.setBackgroundResource(R.drawable.ic_tow);
	    }else if(type.equals("battery_disconnection")){
	        alertSymbol.setBackgroundResource(R.drawable.ic_battery_discharge);
	    }else if(type.equals("ignition")){
	        alertSymbol.setBackgroundResource(R.drawable.ic_ignition);
	    }else if(type.equals("low_battery")){
	    	alertSymbol.setBackgroundResource(R.drawable.ic_low_battery);
	    }else if(type.equals("idle")){
	    	alertSymbol.setBackgroundResource(R.drawable.ic_idle);
	    }else if(type.equals("overspeed")){
	    	alertSymbol.setBackgroundResource(R.drawable.overspeed);
	    }else if(type.equals("sos")){
	    	// For sos the capitalized label is replaced by the all-caps "SOS".
	    	typeText.setText(str.toUpperCase());
	    	alertSymbol.setBackgroundResource(R.drawable.ic_sos);
	    	
	    }
		  
		  
		for (Alerts alert:alerts) {
			
			// Matching ignores case, and the break keeps the first matching entry if the array
			// holds duplicates.
			if(alert.getType().toLowerCase().equalsIgnoreCase(type)){
				
				enabledCheck.setChecked(Boolean.parseBoolean(alert.getIs_active()));
				
				// A unit is added only for overspeed and idle and only when the value is not
				// blank, e.g. an overspeed value of "80" shows "80 km/h".
				if(type.equalsIgnoreCase("overspeed") && alert.getValue()!=null && alert.getValue().trim().length()>0){
					valueText.setText(alert.getValue()+" km/h");
					
				}else if(type.equalsIgnoreCase("idle") && alert.getValue()!=null && alert.getValue().trim().length()>0){
					valueText.setText(alert.getValue()+" Min");
					
				}else{
					valueText.setText(alert.getValue());
				}				
				break;
			}			
		}
		
		// Attached after setChecked, so filling in the saved state does not fire a command.
		enabledCheck.setOnCheckedChangeListener(new AlertListener(type,valueText));
		
		return alertsView;
	}
	
	
	/**
	 * Per-row handler that keeps the alert type and the row's value view, because the adapter's
	 * fields move on to later rows.
	 */
	public class AlertListener implements CompoundButton.OnCheckedChangeListener {
		String alertType;
		TextView valueView;
		
		public AlertListener(String type,TextView valueView) {
			alertType=type;
			this.valueView=valueView;
		}

		@Override
		public void onCheckedChanged(final CompoundButton buttonView,boolean isChecked) {
			
		
		// Only switching overspeed or idle on opens the dialog; switching them off falls through
		// to the plain toggle below.
		if (alertType.equalsIgnoreCase("overspeed") && isChecked) {
			
			// On submit the activity is cast to ConfigAlertsActivity, so the adapter must be built
			// with that activity for overspeed and idle rows.
			new ThresholdDialog(activity,vehicle.getId(), alertType,"km/h"){
				@Override
				protected void onClosed(boolean submit) {
						if(!submit){
							
						  // On cancel the box is unchecked with no listener attached, so the
						  // revert sends nothing, and then a fresh listener is put back.
						  buttonView.setOnCheckedChangeListener(null);
						  buttonView.setChecked(submit);
						  buttonView.setOnCheckedChangeListener(new AlertListener(alertType,valueView));
						}else{
							((ConfigAlertsActivity)activity).fetchVehicleAlerts(vehicle);
						}
					
				}
			}.show();
		} else if (alertType.equalsIgnoreCase("idle") && isChecked) {
			
			new ThresholdDialog(activity,vehicle.getId(), alertType,"min") {
				@Override
				protected void onClosed(boolean submit) {
					if(!submit){
						 buttonView.setOnCheckedChangeListener(null);
						 buttonView.setChecked(submit);
						 buttonView.setOnCheckedChangeListener(new AlertListener(alertType,valueView));
						 
						}else{
							((ConfigAlertsActivity)activity).fetchVehicleAlerts(vehicle);
						}
					
				}
			}.show();
		}else{
		
			// Sends the type, the value text exactly as displayed (including any " km/h" or " Min"
			// suffix added in getView), and 1 for checked or 0 for unchecked, with the stored API
			// token prefixed by "Bearer ".
			RemoteCommands.sendAlertToggle(getContext(),"Bearer "+AppUtils.getApiToken(getContext()),vehicle.getId(),alertType,
					valueView.getText().toString(),isChecked?1:0);
				
			}
		}
		
		}
}
