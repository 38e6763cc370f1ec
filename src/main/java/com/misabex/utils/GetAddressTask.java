package com.misabex.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

/**
 * Looks up the postal address of a location with the Geocoder, off the UI thread, and hands it as
 * one line to the listener on the UI thread. Nothing is handed on when the Geocoder finds nothing.
 */
public class GetAddressTask extends AsyncTask<Location, Void, String> {

    public interface IAddressGetTask {
        void onAddressFind(String address);
    }

    private final Context context;
    private final IAddressGetTask listener;

    public GetAddressTask(Context context, IAddressGetTask listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Location... locations) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(locations[0].getLatitude(), locations[0].getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            StringBuilder line = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                line.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
            }
            return line.toString();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String address) {
        if (address != null) {
            listener.onAddressFind(address);
        }
    }
}
