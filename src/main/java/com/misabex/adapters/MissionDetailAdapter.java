package com.misabex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.misabex.activities.MissionDetailActivity;
import com.misabex.models.basetype.DataSendDetailMission;
import com.misabex.views.MissionDetailAdapterView;
import com.misabex.views.MissionDetailAdapterView_;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/** 
 * List adapter for mission details.
 *
 */
@EBean
public class MissionDetailAdapter extends BaseAdapter {

    @RootContext
    protected Context context;

    /**
     * Reference to the activity. 
     */
    private MissionDetailActivity activity;
    
	/**
	 * List of mission details to display.
	 */
	private List<DataSendDetailMission> listToDisplay;

	/**
	 * Is the user viewing the consultation page (MissionDetail) of the mission
	 */
	private boolean isConsultation;
	
	/**
	 * Set the List of mission details to display.
	 * @param listToDisplay the list of mission details to display
	 * @param isConsultation indicates if the resource displays a consultation page
	 * @param activity reference to the activity
	 */
	public void setListToDisplay(List<DataSendDetailMission> listToDisplay, boolean isConsultation, MissionDetailActivity activity) {
	    // All three values are replaced together and the list is redrawn. The list is kept by
	    // reference, so later edits to it show only after another notifyDataSetChanged.
	    this.activity = activity;
		this.listToDisplay = listToDisplay;
		this.isConsultation = isConsultation;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		if(listToDisplay == null) {
			return 0;
		}
		
		return listToDisplay.size();
	}

	@Override
	public DataSendDetailMission getItem(int position) {
		if(listToDisplay == null) {
			return null;
		}
		
		// position must be in 0..size-1, otherwise the List throws.
		return listToDisplay.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MissionDetailAdapterView adapterView;
		if(convertView == null) {
			// A new row is built only when nothing is recycled. A recycled view must be a
			// MissionDetailAdapterView.
			adapterView = MissionDetailAdapterView_.build(context);
		} else {
			adapterView = (MissionDetailAdapterView) convertView;
		}

		// Without an activity the row is returned unbound and may still show a recycled row's
		// data.
		if (activity != null) {
		    adapterView.bind(activity, getItem(position), isConsultation);
		}
		return adapterView;
	}
	
}
