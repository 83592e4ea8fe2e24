/*
 * Builds report rows from an EventInfo array, choosing the row layout and the fields to show from
 * a report type string. getView reads the event at the row's position and inflates the layout for
 * "overspeed", "stoppage" or "trip summary". It collects that layout's TextViews in a fresh
 * EventInfoRowHolder and fills them from the event, passing date strings through
 * AppUtils.formatDate. The holder only gathers views during one call and is never attached to the
 * row.
 */
package com.veltarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltarel.model.EventInfo;
import com.veltarel.neo.R;
import com.veltarel.util.AppUtils;

public class EventInfoAdapter extends ArrayAdapter<EventInfo>{
	private Context context;
	/**
	 * Rows are read from this array by position; it is the same array handed to ArrayAdapter.
	 */
	private EventInfo[] events;
	/**
	 * Compared with equals, so it must match the exact lowercase strings tested in getView.
	 */
	private String reportType;
	private EventInfoRowHolder holder;
	
	public EventInfoAdapter(Context context, int resource, EventInfo[] objects,String type) {
		super(context, resource, objects);
		this.context = context;
		this.events = objects;
		this.reportType=type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		this.holder = new EventInfoRowHolder();
		// The overspeed layout is inflated first. The stoppage and trip branches replace it, and
		// any other report type returns this layout with nothing filled in.
		View elContainer = LayoutInflater.from(this.context).inflate(R.layout.overspeed_row_layout, null,false);
			
		EventInfo event = this.events[position];		
		
		if(reportType.equals("overspeed")){
		
			this.holder.startDate=(TextView)elContainer.findViewById(R.id.txt_start_date);
			this.holder.endDate=(TextView)elContainer.findViewById(R.id.txt_end_date);
			this.holder.address=(TextView)elContainer.findViewById(R.id.txt_address);			
			this.holder.topSpeed=(TextView)elContainer.findViewById(R.id.txt_top_speed);
			this.holder.avgSpeed=(TextView)elContainer.findViewById(R.id.txt_avg_speed);
			this.holder.duration=(TextView)elContainer.findViewById(R.id.txt_duration);
			
			// Overspeed rows show both dates with seconds and an AM/PM marker, taken from the
			// event's start and end fields.
			this.holder.startDate.setText(AppUtils.formatDate(event.getStart(),"dd-MMM-yyyy HH:mm:ss", "dd-MMM hh:mm:ss a"));
			this.holder.endDate.setText(AppUtils.formatDate(event.getEnd(),"dd-MMM-yyyy HH:mm:ss", "dd-MMM hh:mm:ss a"));
			this.holder.address.setText(event.getAddress());
			this.holder.topSpeed.setText(event.getTop_speed());
			this.holder.avgSpeed.setText(event.getAvg_speed());			
			this.holder.duration.setText(event.getDuration());
			
			
		}else if(reportType.equals("stoppage")){
			
			elContainer=LayoutInflater.from(this.context).inflate(R.layout.stoppage_row_layout, null,false);
			
			this.holder.startDate=(TextView)elContainer.findViewById(R.id.txt_start_date);
			this.holder.endDate=(TextView)elContainer.findViewById(R.id.txt_end_date);
			this.holder.address=(TextView)elContainer.findViewById(R.id.txt_address);					
			this.holder.duration=(TextView)elContainer.findViewById(R.id.txt_duration);			
			
			// Stoppage rows use the stop_ fields; the end time keeps seconds while the start time
			// uses the shorter hh:mm a pattern.
			this.holder.endDate.setText(AppUtils.formatDate(event.getStop_end(),"dd-MMM-yyyy HH:mm:ss", "dd-MMM hh:mm:ss a"));
			this.holder.startDate.setText(AppUtils.formatDate(event.getStop_start(),"dd-MMM-yyyy HH:mm:ss", "dd-MMM hh:mm a"));
			this.holder.address.setText(event.getAddress());			
			this.holder.duration.setText(event.getStop_duration());
			
		}else if(reportType.equals("trip summary")){
			
			
			// Trip rows add separate start and end addresses and the route length, and both dates
			// use the hh:mm a pattern.
			elContainer=LayoutInflater.from(this.context).inflate(R.layout.trip_row_layout,null,false);
			
			this.holder.duration=(TextView)elContainer.findViewById(R.id.txt_duration);
			this.holder.routeLength=(TextView)elContainer.findViewById(R.id.txt_route_length);
			this.holder.topSpeed=(TextView)elContainer.findViewById(R.id.txt_top_speed);
			this.holder.avgSpeed=(TextView)elContainer.findViewById(R.id.txt_avg_speed);			
			// The trip layout names its date views start_date and end_date, not the txt_ ids used
			// by the other two layouts.
			this.holder.startDate=(TextView)elContainer.findViewById(R.id.start_date);
			this.holder.startAddress=(TextView)elContainer.findViewById(R.id.start_address);
			this.holder.endAddress=(TextView)elContainer.findViewById(R.id.end_address);
			this.holder.endDate=(TextView)elContainer.findViewById(R.id.end_date);
			
			this.holder.duration.setText(event.getDuration());
			this.holder.routeLength.setText(event.getRoute_length());
			this.holder.topSpeed.setText(event.getTop_speed());
			this.holder.avgSpeed.setText(event.getAvg_speed());
			this.holder.startDate.setText(AppUtils.formatDate(event.getStart(),"dd-MMM-yyyy HH:mm:ss", "dd-MMM hh:mm a"));
			this.holder.startAddress.setText(event.getStart_address());
			this.holder.endAddress.setText(event.getEnd_address());
			this.holder.endDate.setText(AppUtils.formatDate(event.getEnd(),"dd-MMM-yyyy HH:mm:ss", "dd-MMM hh:mm a"));		
			
		}
		
		return elContainer;
	}	

	 /**
	  * Holds every view any layout may fill; each branch sets only the fields its layout has and
	  * leaves the rest null.
	  */
	 class EventInfoRowHolder {
		 TextView  startDate,endDate,topSpeed,avgSpeed,duration,address,startAddress,endAddress,routeLength;			
	}			

}
