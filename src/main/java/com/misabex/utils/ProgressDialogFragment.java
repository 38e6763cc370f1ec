/*
 * Shows a progress dialog with a title and message taken from the arguments bundle. The two
 * factories differ only in whether the caller chooses cancellability or gets the default of true.
 * onCreateDialog inflates the layout, sets the texts and applies the cancel flag. Nothing here
 * closes the dialog, so the caller dismisses it when its work ends.
 */
package com.misabex.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.misabex.R;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * Always stores cancel as true, so the user can close this dialog.
     */
    public static ProgressDialogFragment newInstance(String title, String message) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("cancel", true);
        frag.setArguments(args);
        return frag;
    }

    /**
     * With outCancel false, the user cannot cancel the dialog, and only the caller's dismiss
     * closes it.
     */
    public static ProgressDialogFragment newInstance(String title, String message, boolean outCancel) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("cancel", outCancel);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        boolean cancel = getArguments().getBoolean("cancel");

        // With a null root, the layout attributes on the layout's root view are ignored when it is
        // inflated.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.standard_progressdialog_layout, null);

		Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
		dialog.setContentView(layout);
        TextView message_text = (TextView) layout.findViewById(R.id.message);
        TextView title_text = (TextView) layout.findViewById(R.id.tvmessagedialogtitle);

        // Unlike AlertDialogFragment, the texts are set as plain text and not parsed as HTML.
        title_text.setText(title);
        message_text.setText(message);
        dialog.setCancelable(cancel);
        return dialog;
    }

}
