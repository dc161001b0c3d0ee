/*
 * A singleton that decides whether a maintenance notice must be shown before the app goes on, and
 * reports the result through MaintenanceCallback. It requests maintenance info on a one-thread
 * executor. When a notice is present, it shows DmmGamesMaintenanceDialogFragment on the UI thread
 * and reports success only once the user closes it. Holder wraps the callback so getCallback hands
 * it out once; whichever path reports first uses it up. Results may arrive on the worker thread
 * or, after the dialog closes, on the UI thread.
 */
package com.galratix.games.android.maintenance;

import android.app.Activity;

import com.galratix.games.api.store.GetMaintenanceInfoApi;
import com.galratix.games.api.store.MaintenanceInfoModel;
import com.galratix.games.log.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DmmGamesMaintenance {
	private static final DmmGamesMaintenance INSTANCE = new DmmGamesMaintenance();
	
	public static DmmGamesMaintenance getInstance() {
		return INSTANCE;
	}
	
	private static final long CONNECT_TIMEOUT_MILLIS = 1000;
	private static final long READ_TIMEOUT_MILLIS = 1000;
	
	public interface MaintenanceCallback {
		void onSucceed(boolean showDialog, MaintenanceInfoModel.Maintenance maintenance);
		
		void onFailed();
	}
	
	private static class Holder {
		private MaintenanceCallback	callback;
	}
	
	private DmmGamesMaintenance() {
		
	}
	
	public void showMaintenanceDialogIfNeeded(final Activity activity, final MaintenanceCallback callback, boolean skipMaintenanceApi) {
		// Without a callback there is nobody to report to, so the check is not run at all.
		if (callback == null) {
			return;
		}
		
		if (activity == null) {
			callback.onFailed();
			return;
		}
		
		// Skipping reports no dialog and no notice at once, on the caller's thread.
		if (skipMaintenanceApi) {
			callback.onSucceed(false, null);
			return;
		}
		
		final Holder holder = new Holder();
		holder.callback = callback;
		
		// The response handler is queued on this same executor and blocks in future.get until the
		// response is ready, so the caller's thread never waits.
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			final GetMaintenanceInfoApi.Request request = new GetMaintenanceInfoApi.Request();
			request.setConnectionTimeout(CONNECT_TIMEOUT_MILLIS);
			request.setReadTimeoutMillis(READ_TIMEOUT_MILLIS);
			final Future<GetMaintenanceInfoApi.Response> future = request.execute(executor);
			
			executor.submit(new Runnable() {
				
				@Override
				public void run() {
					handleResponse(future, activity, holder);
				}
			});
		} catch (Throwable throwable) {
			throwable.printStackTrace(Log.err());
			callOnFailed(holder);
		} finally {
			// shutdown accepts no new tasks but lets queued ones finish, so the handler still runs
			// and the thread ends after it.
			executor.shutdown();
		}
	}
	
	/**
	 * Take-and-clear under the class lock ensures each callback fires at most once, even if
	 * failure and success paths race.
	 */
	private static synchronized MaintenanceCallback getCallback(final Holder holder) {
		final MaintenanceCallback callback = holder.callback;
		holder.callback = null;
		return callback;
	}
	
	private static void callOnFailed(final Holder holder) {
		final MaintenanceCallback callback = getCallback(holder);
		if (callback != null) {
			callback.onFailed();
		}
	}
	
	private static void callOnSuccess(final Holder holder, boolean showDialog, MaintenanceInfoModel.Maintenance maintenance) {
		final MaintenanceCallback callback = getCallback(holder);
		if (callback != null) {
			callback.onSucceed(showDialog, maintenance);
		}
	}
	
	/**
	 * A missing model counts as failure, while a model without a notice counts as success with no
	 * dialog.
	 */
	private void handleResponse(final Future<GetMaintenanceInfoApi.Response> future, final Activity activity, final Holder holder) {
		if (future == null) {
			callOnFailed(holder);
			return;
		}
		
		try {
			// Blocks until the request finishes; a null Response throws here and is reported as
			// failure by the catch below.
			final MaintenanceInfoModel model = future.get().get();
			if (model == null) {
				callOnFailed(holder);
				return;
			}
			
			final MaintenanceInfoModel.Maintenance maintenance = model.getMaintenance();
			if (maintenance == null) {
				callOnSuccess(holder, false, null);
				return;
			}
			
			// The dialog must be shown from the UI thread; exceptions inside this Runnable happen
			// later there and are not caught by this method.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					DmmGamesMaintenanceDialogFragment fragment = DmmGamesMaintenanceDialogFragment.newInstance(maintenance);
					fragment.setOnCloseCallback(new DmmGamesMaintenanceDialogFragment.OnCloseCallback() {
						
						@Override
						public void onClose(MaintenanceInfoModel.Maintenance maintenance) {
							callOnSuccess(holder, true, maintenance);
						}
					});
					fragment.setCancelable(false);
					fragment.show(activity.getFragmentManager(), fragment.getClass().getName());
				}
			});
		} catch (Throwable throwable) {
			throwable.printStackTrace(Log.err());
			callOnFailed(holder);
		}
	}
}
