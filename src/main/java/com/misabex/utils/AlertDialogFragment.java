/*
 * Builds a styled dialog with an optional HTML title, either an HTML message or a custom view, and
 * one, two or three buttons that report clicks to a listener. Each static factory writes the texts
 * and the oneclick and threeClick flags into the arguments bundle, and sets the listener and view
 * on the instance. onCreateDialog reads them back, replaces null labels with defaults and picks
 * which button row to show. The negative and neutral handlers cast mListener to the wider
 * interfaces, so each factory pairs its flags with a listener type that makes those casts hold.
 * Every button calls its callback first and then dismisses the dialog.
 */
package com.misabex.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.misabex.R;

/**
 * Dialog built from its arguments bundle. The listener and custom view are held by each instance,
 * not in the arguments, so a dialog rebuilt by the system has lost them and is closed.
 */
public class AlertDialogFragment extends DialogFragment {

	/**
	 * Set by the factory that built this instance.
	 */
	AlertDialogOneCLickListener mListener;
	/**
	 * Optional view shown in the adding layout in place of the message. Only the factories that
	 * take a View set it.
	 */
	private View mCustomView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored after rotation or process death: its listener and custom view are gone
		if (savedInstanceState != null) {
			// Turning off dialog mode first keeps the fragment from calling onCreateDialog without
			// the listener and view it has lost.
			setShowsDialog(false);
			dismiss();
		}
	}

	/**
	 * With a single-button listener, oneclick is true, so the negative button is hidden and the
	 * positive label defaults to the OK string.
	 */
	public static AlertDialogFragment newInstance(String title, String message, AlertDialogOneCLickListener listener) {
		AlertDialogFragment frag = new AlertDialogFragment();
		frag.mListener = listener;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putBoolean("oneclick", true);
		args.putString("message", message);
		args.putString("positivetext", null);
		args.putString("negativetext", null);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * oneclick false shows the negative button, whose handler casts mListener to
	 * AlertDialogClickListener; the parameter type guarantees that cast.
	 */
	public static AlertDialogFragment newInstance(String title, String message, AlertDialogClickListener listener) {
		AlertDialogFragment frag = new AlertDialogFragment();
		frag.mListener = listener;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putBoolean("oneclick", false);
		args.putString("message", message);
		args.putString("positivetext", null);
		args.putString("negativetext", null);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * threeClick routes to the three-button row, where oneclick is never read. The neutral label
	 * is null here, so it is shown empty.
	 */
	public static AlertDialogFragment newInstance(String title, String message, AlertDialogThreeClickListener listener) {
		AlertDialogFragment frag = new AlertDialogFragment();
		frag.mListener = listener;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putBoolean("oneclick", true);
		args.putBoolean("threeClick", true);
		args.putString("message", message);
		args.putString("positivetext", null);
		args.putString("neutraltext", null);
		args.putString("negativetext", null);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Any null label falls back to the OK or Cancel strings, or to an empty neutral label.
	 */
	public static AlertDialogFragment newInstance(String title, String message, String positiveText, String neutralText, String negativeText, AlertDialogThreeClickListener listener) {
		AlertDialogFragment frag = new AlertDialogFragment();
		frag.mListener = listener;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putBoolean("oneclick", false);
		args.putBoolean("threeClick", true);
		args.putString("message", message);
		args.putString("positivetext", positiveText);
		args.putString("negativetext", negativeText);
		args.putString("neutraltext", neutralText);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * Two-button dialog with caller-chosen labels.
	 */
	public static AlertDialogFragment newInstanceTB(String title, String message, String positiveText, String negativeText, AlertDialogClickListener listener) {
		AlertDialogFragment frag = new AlertDialogFragment();
		frag.mListener = listener;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putBoolean("oneclick", false);
		args.putString("message", message);
		args.putString("positivetext", positiveText);
		args.putString("negativetext", negativeText);
		frag.setArguments(args);
		return frag;
	}

	/**
	 * One-button dialog. For example, passing "Close" gives a single "Close" button whose click
	 * calls onPositiveClick and then dismisses.
	 */
	public static AlertDialogFragment newInstance(String title, String message, String textButton, AlertDialogOneCLickListener listener) {
		AlertDialogFragment frag = new AlertDialogFragment();
		frag.mListener = listener;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putBoolean("oneclick", true);
		args.putString("message", message);
		args.putString("positivetext", textButton);
		args.putString("negativetext", null);
		frag.setArguments(args);
		return frag;

	}

	/**
	 * message is null, so the message text is hidden and the custom view shows above the default
	 * OK and Cancel buttons.
	 */
	public static AlertDialogFragment newInstance(String title, View customView, AlertDialogClickListener listener) {
		AlertDialogFragment frag = new AlertDialogFragment();
		frag.mListener = listener;
		frag.mCustomView = customView;
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putBoolean("oneclick", false);
		args.putString("message", null);
		args.putString("positivetext", null);
		args.putString("negativetext", null);
		frag.setArguments(args);
		return frag;

	}

	/**
	 * Custom view with only the positive button.
	 */
	public static AlertDialogFragment newInstance(String title, View customView, AlertDialogOneCLickListener listener) {
		AlertDialogFragment frag = new AlertDialogFragment();
		frag.mListener = listener;
		frag.mCustomView = customView;

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putBoolean("oneclick", true);
		args.putString("message", null);
		args.putString("positivetext", null);
		args.putString("negativetext", null);

		frag.setArguments(args);
		return frag;
	}

	/**
	 * Custom view with two labelled buttons.
	 */
	public static AlertDialogFragment newInstance(String title, View customView, String positiveText, String negativeText, AlertDialogClickListener listener) {
		AlertDialogFragment frag = new AlertDialogFragment();
		frag.mListener = listener;
		frag.mCustomView = customView;

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putBoolean("oneclick", false);
		args.putString("message", null);
		args.putString("positivetext", positiveText);
		args.putString("negativetext", negativeText);

		frag.setArguments(args);
		return frag;
	}

	/**
	 * Custom view with one labelled button.
	 */
	public static AlertDialogFragment newInstance(String title, View customView, String positiveText, AlertDialogOneCLickListener listener) {
		AlertDialogFragment frag = new AlertDialogFragment();
		frag.mListener = listener;
		frag.mCustomView = customView;

		Bundle args = new Bundle();
		args.putString("title", title);
		args.putBoolean("oneclick", true);
		args.putString("message", null);
		args.putString("positivetext", positiveText);
		args.putString("negativetext", null);

		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Requires arguments from one of the factories; a fragment built with the plain
		// constructor has null arguments here.
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");
		boolean oneClick = getArguments().getBoolean("oneclick");
		// Only the three-button factories store threeClick, so the other dialogs read the false
		// default.
		boolean threeClick = getArguments().getBoolean("threeClick", false);
		String positiveText = getArguments().getString("positivetext");
		String negativeText = getArguments().getString("negativetext");
		String neutraltext = getArguments().getString("neutraltext");

		// Null labels come from resources. newInstance(title, message, listener) therefore shows
		// the global_ok and global_cancel strings.
		if (positiveText == null) {
			positiveText = getString(R.string.global_ok);
		}

		if (negativeText == null) {
			negativeText = getString(R.string.global_cancel);
		}

		if (neutraltext == null) {
			neutraltext = "";
		}

		Dialog dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
		dialog.setContentView(R.layout.custom_yesno_dialog_layout);
		dialog.setCancelable(true);

		TextView title_text = (TextView) dialog.findViewById(R.id.tvmessagedialogtitle);
		// A null title hides both the title and its separator.
		if (title != null) {
			title_text.setText(Html.fromHtml(title));
		} else {
			dialog.findViewById(R.id.btitleDialogseparator).setVisibility(View.GONE);
			title_text.setVisibility(View.GONE);
		}

		TextView message_text = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
		LinearLayout addinglayout = (LinearLayout) dialog.findViewById(R.id.addinglayout);
		// Shows the message by default. The custom-view check that follows overrides this: if both
		// a message and a view are set, the view is shown and the message is hidden.
		if (message != null) {
			addinglayout.setVisibility(View.GONE);
			message_text.setText(Html.fromHtml(message));
		} else
			message_text.setVisibility(View.GONE);

		if (mCustomView != null) {
			addinglayout.setVisibility(View.VISIBLE);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			addinglayout.addView(mCustomView, params);
			message_text.setVisibility(View.GONE);
		} else {
			addinglayout.setVisibility(View.GONE);
		}

		Button no_button = (Button) dialog.findViewById(R.id.bmessageDialogNo);
		Button yesButton = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button neutralButton = (Button) dialog.findViewById(R.id.bmessageDialogNeutral);

		// The three-button row needs a listener. With a null listener, the else branch hides the
		// whole button layout.
		if (threeClick && mListener != null) {

			// The three-button row has its own yes and no buttons, with the "2" ids, but shares
			// the neutral button.
			Button no_button2 = (Button) dialog.findViewById(R.id.bmessageDialogNo2);
			Button yesButton2 = (Button) dialog.findViewById(R.id.bmessageDialogYes2);

			dialog.findViewById(R.id.buttonlayout).setVisibility(View.VISIBLE);
			dialog.findViewById(R.id.twobuttons).setVisibility(View.GONE);
			dialog.findViewById(R.id.threebuttons).setVisibility(View.VISIBLE);

			yesButton2.setText(positiveText);
			yesButton2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null)
						mListener.onPositiveClick();
					if (getDialog() != null)
						getDialog().dismiss();
				}
			});

			no_button2.setText(negativeText);
			no_button2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the three-button factories reach this handler, and their listener type
					// extends AlertDialogClickListener, so the cast holds.
					AlertDialogClickListener listener = (AlertDialogClickListener) mListener;
					if (listener != null)
						listener.onNegativeClick();
					if (getDialog() != null)
						getDialog().dismiss();

				}
			});

			neutralButton.setText(neutraltext);
			neutralButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The neutral handler is only wired in this branch, and both factories that
					// reach it take an AlertDialogThreeClickListener.
					AlertDialogThreeClickListener listener = (AlertDialogThreeClickListener) mListener;
					if (listener != null)
						listener.onNeutralClick();
					if (getDialog() != null)
						getDialog().dismiss();
				}
			});

		} else {

			// The positive button appears whenever a listener exists. Without one, no buttons
			// show, and the dialog closes only when the user cancels it, since it is cancelable.
			if (mListener != null) {
				dialog.findViewById(R.id.twobuttons).setVisibility(View.VISIBLE);
				yesButton.setText(positiveText);
				yesButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mListener != null)
							mListener.onPositiveClick();
						if (getDialog() != null)
							getDialog().dismiss();

					}
				});
			} else
				dialog.findViewById(R.id.buttonlayout).setVisibility(View.GONE);

			// The negative button is hidden for one-click dialogs or when there is no listener, so
			// its handler, with its cast, is only attached when oneclick is false.
			if (oneClick || mListener == null) {
				dialog.findViewById(R.id.bmessageDialogseparator).setVisibility(View.GONE);
				no_button.setVisibility(View.GONE);
			} else {

				no_button.setText(negativeText);
				no_button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// oneclick is false only in factories whose listener is an
						// AlertDialogClickListener or a subtype, which keeps this cast valid.
						AlertDialogClickListener listener = (AlertDialogClickListener) mListener;
						if (listener != null)
							listener.onNegativeClick();
						if (getDialog() != null)
							getDialog().dismiss();
					}
				});
			}
		}
		return dialog;
	}
}
