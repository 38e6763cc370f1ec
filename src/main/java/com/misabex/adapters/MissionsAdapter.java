package com.misabex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.misabex.models.basetype.Mission;
import com.misabex.utils.Constants;
import com.misabex.views.MissionAdapterView;
import com.misabex.views.MissionAdapterView_;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/** 
 * List adapter for missions.
 *
 */
@EBean
public class MissionsAdapter extends BaseAdapter {

    @RootContext
    protected Context context;
    
	/**
	 * List of missions to display.
	 */
	private List<Mission> listToDisplay;
	
	/**
	 * Type of the list to adapt.
	 */
	private Constants.HOME_LIST_TYPE type;
	
	/**
	 * Set the List of mission to display.
	 * @param listToDisplay the list of mission to display
	 * @param listType the type of the list
	 */
	public void setListToDisplay(List<Mission> listToDisplay, Constants.HOME_LIST_TYPE listType) {
		// Replaces the list and the type, then redraws. The type is passed to every row's bind.
		this.listToDisplay = listToDisplay;
		this.type = listType;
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
	public Mission getItem(int position) {
		if(listToDisplay == null) {
			return null;
		}
		
		return listToDisplay.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MissionAdapterView adapterView;
		if(convertView == null) {
			// A recycled view must be a MissionAdapterView.
			adapterView = MissionAdapterView_.build(context);
		} else {
			adapterView = (MissionAdapterView) convertView;
		}
		
		// Binding runs on every call, so a recycled view takes the mission and type of its new
		// position.
		adapterView.bind(getItem(position), type);
		return adapterView;
	}
	
}
