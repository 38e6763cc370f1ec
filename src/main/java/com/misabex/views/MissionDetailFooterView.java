/*
 * Footer whose save and send actions come from the caller through bind, while
 * updateSaveButtonState lets the owner enable or disable saving. Both need the buttons resolved
 * first, so the view should come from the companion build method.
 */
package com.misabex.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.misabex.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.mission_detail_footer_view)
public class MissionDetailFooterView extends GenericView {

	@ViewById protected Button mission_send;
	@ViewById protected Button mission_save;
	


	public MissionDetailFooterView(Context context) {
		super(context);
	}

	public void bind(View.OnClickListener pSaveClickListener, View.OnClickListener pSendClickListener) {
		mission_save.setOnClickListener(pSaveClickListener );
		mission_send.setOnClickListener(pSendClickListener );	
	}

	public void updateSaveButtonState(boolean pEnable) {
		mission_save.setEnabled(pEnable);
	}

}
