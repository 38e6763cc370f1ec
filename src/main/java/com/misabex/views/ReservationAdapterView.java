/*
 * Displays one reservation as a row: bind writes group, position and nature texts and the vehicle
 * photo into views that the subclass fills from the reservation_adapter_view layout, so bind must
 * only be called after inflation.
 */
package com.misabex.views;

import android.content.Context;
import android.widget.TextView;

import com.misabex.R;
import com.misabex.models.basetype.DataSendRerservation;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.reservation_adapter_view)
public class ReservationAdapterView extends GenericView {

    @ViewById
    protected CachedImageView vehicle_img;

    @ViewById
    protected TextView position_text;

    @ViewById
    protected TextView position_description;

    @ViewById
    protected TextView nature_text;

    public ReservationAdapterView(Context context) {
        super(context);
    }

    public void bind(DataSendRerservation reservation) {
        // getGroupText is treated as a string resource id and resolved here, while the other two
        // texts are set as given.
        position_text.setText(getResources().getString(reservation.getGroupText()));
        position_description.setText(reservation.getPositionText());
        nature_text.setText(reservation.getNatureText());

        // The placeholder is set first so a reused view does not keep an earlier reservation's
        // photo when isPhoto1 is false.
        vehicle_img.setImageResource(R.drawable.nophoto);
        if (reservation.isPhoto1()) {
            vehicle_img.buildView(reservation.getPathPhoto1(), R.drawable.nophoto);
        }
    }
}
