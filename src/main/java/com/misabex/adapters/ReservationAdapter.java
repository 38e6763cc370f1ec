/*
 * Feeds reservations to a list view. setListToDisplay stores the list and refreshes the view,
 * getCount and getItem read from that list, and getView binds each row to a
 * ReservationAdapterView, building a new one only when no recycled view is offered.
 */
package com.misabex.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.misabex.models.basetype.DataSendRerservation;
import com.misabex.views.ReservationAdapterView;
import com.misabex.views.ReservationAdapterView_;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ReservationAdapter extends BaseAdapter {

    @RootContext
    protected Context context;

    /**
     * List of DataSendRerservation 
     */
    private List<DataSendRerservation> listToDisplay;

    /**
     * Set the List of reservations to display.
     * @param listToDisplay the list of reservations to display
     */
    public void setListToDisplay(List<DataSendRerservation> listToDisplay) {
        this.listToDisplay = listToDisplay;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(listToDisplay == null) {
            return 0;
        }

        return listToDisplay.size();
    }

    @Override
    public DataSendRerservation getItem(int position) {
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
        ReservationAdapterView adapterView;
        // A recycled view is cast straight to ReservationAdapterView, which holds because this
        // adapter only ever returns that type.
        if(convertView == null) {
            adapterView = ReservationAdapterView_.build(context);
        } else {
            adapterView = (ReservationAdapterView) convertView;
        }

        adapterView.bind(getItem(position));
        return adapterView;
    }

    /**
     * The adapter holds the caller's list object, not a copy, so removing a row also shrinks that
     * list. setListToDisplay must have been given a non-null list first, and position must lie
     * within 0 to getCount() - 1, or the list throws.
     */
    public synchronized void remove(int position) {
        listToDisplay.remove(position);
        notifyDataSetChanged();
    }
}
