/*
 * Shows a non-cancelable dialog with a maintenance notice's title and HTML description, at most
 * 380dp wide, and reports its closing through OnCloseCallback. The caller creates it with
 * newInstance, sets the callback, then shows it. Pressing the button dismisses the dialog and
 * passes the same notice to the callback; anything the callback throws is logged.
 */
package com.galratix.games.android.maintenance;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.galratix.games.android.util.view.ViewUtil;
import com.galratix.games.api.store.MaintenanceInfoModel;
import com.galratix.games.log.Log;
import com.galratix.games.util.StringUtil;

/**
 * A dialog used to indicate maintenance mode.
 */
public class DmmGamesMaintenanceDialogFragment extends DialogFragment {
	/**
	 * Held only in a field, not in arguments, so after the fragment is recreated this is null and
	 * the fragment dismisses itself.
	 */
	private MaintenanceInfoModel.Maintenance	maintenance;
	/**
	 * Accessed only through the synchronized setter and getter, since it may be set off the thread
	 * that later reads it on click.
	 */
	private OnCloseCallback		closeCallback;
	private static final int DIALOG_MAX_WIDTH_DP = 380;
	
	public static DmmGamesMaintenanceDialogFragment newInstance(MaintenanceInfoModel.Maintenance maintenance) {
		DmmGamesMaintenanceDialogFragment fragment = new DmmGamesMaintenanceDialogFragment();
		fragment.maintenance = maintenance;
		return fragment;
	}
	
	public interface OnCloseCallback {
		void onClose(MaintenanceInfoModel.Maintenance maintenance);
	}
	
	public synchronized void setOnCloseCallback(OnCloseCallback callback) {
		closeCallback = callback;
	}
	
	private synchronized OnCloseCallback getCallback() {
		return closeCallback;
	}
	
	/**
	 * Returns null while the fragment is not attached to an activity.
	 */
	private Context getApplicationContextOfActivity() {
		Activity activity = getActivity();
		if (activity == null) {
			return null;
		}
		return activity.getApplicationContext();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		Dialog dialog = getDialog();
		if (dialog == null) {
			return;
		}
		
		Window window = dialog.getWindow();
		if (window == null) {
			return;
		}
		
		if (ViewUtil.getDisplayWidthDp(getApplicationContextOfActivity()) > DIALOG_MAX_WIDTH_DP) {
			window.setLayout(ViewUtil.convertDp2Px(getApplicationContextOfActivity(), DIALOG_MAX_WIDTH_DP), ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreated by the system, the fragment has lost its notice and callback: it goes without
		// showing, and the init screen checks maintenance again and shows a new one.
		if (maintenance == null) {
			// Turning off showsDialog before dismissing keeps a notice-less dialog window from
			// being created.
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		Dialog dialog = super.onCreateDialog(bundle);
		
		/* dialog does not need title bar. */
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Together with the same setting from DmmGamesMaintenance, the button is the only way to
		// close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		
		return dialog;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_maintenance, container, false);
		
		return setupView(view);
	}
	
	private View setupView(View view) {
		// A null view matches the recreated case, where onCreate has already begun dismissing.
		if (view == null || maintenance == null) {
			return null;
		}
		
		TextView titleTextView = view.findViewById(R.id.maintenance_title);
		String title = maintenance.getTitle();
		// A null or empty title falls back to the default title resource.
		titleTextView.setText(StringUtil.isEmpty(title) ? getString(R.string.maintenance_dialog_default_title) : title);
		
		TextView messageTextView = view.findViewById(R.id.maintenance_message);
		String message = maintenance.getDescription();
		// Assumes a non-null description. Escaped angle brackets are restored so tags render as
		// markup; for example, "&lt;b&gt;x&lt;/b&gt;" becomes "<b>x</b>" and shows x in bold.
		message = message.replace("&lt;", "<").replace("&gt;", ">");
		messageTextView.setText(Html.fromHtml(message));
		// Makes links inside the HTML description tappable.
		messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
		
		View buttonLayout = view.findViewById(R.id.maintenance_button);
		buttonLayout.setClickable(true);
		buttonLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, and callback errors are only
				// logged, so a failing callback cannot keep the dialog open.
				Dialog dialog = getDialog();
				if (dialog != null) {
					dialog.dismiss();
				}
				
				OnCloseCallback callback = getCallback();
				if (callback != null) {
					try {
						callback.onClose(maintenance);
					} catch (Throwable throwable) {
						throwable.printStackTrace(Log.err());
					}
				}
			}
		});
		
		return view;
	}
}
