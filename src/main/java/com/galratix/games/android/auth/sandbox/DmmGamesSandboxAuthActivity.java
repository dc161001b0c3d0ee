/*
 * Shows a sandbox login form and sends the entered id and password through SandboxLoginApi on a
 * single-thread executor. On success it returns the resulting unique and secure ids to the caller
 * as extras on a RESULT_OK intent. onCreate wires the views, builds a progress dialog that cannot
 * be cancelled, and fills the id field from SharedPreferences. A login tap shows the dialog,
 * starts the request and queues a LoginConnectProcedure that waits on the Future, posts errors to
 * the UI thread through showErrorText, and on success saves the id preference and finishes. Close
 * and back finish with RESULT_CANCELED and no data.
 */
package com.galratix.games.android.auth.sandbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galratix.games.auth.sandbox.SandboxLoginApi.Request;
import com.galratix.games.auth.sandbox.SandboxLoginApi.Response;
import com.galratix.games.auth.sandbox.SandboxLoginApi.Response.Model;
import com.galratix.games.auth.sandbox.SandboxLoginApi.Response.Model.Entity;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * ログイン画面Activity.
 */
public class DmmGamesSandboxAuthActivity extends Activity {

	/**
	 * Name of the SharedPreferences file that restoreSavedField and saveFieldToPreference both
	 * open in MODE_PRIVATE.
	 */
	private static final String PREFERENCE_NAME = "sandbox_login";

	private static final String PREF_USER_ID_DEFAULT_VALUE = "";

	private static final boolean PREF_SAVE_CHECK_DEFAULT_VALUE = false;

	private static final String PREF_NAME_USER_ID 		= "Saved_User_ID";

	private static final String PREF_NAME_SAVE_CHECK_BOX 	= "Save_User_ID_Check";

	/**
	 * Keys for the result intent extras; they are package-visible so that
	 * DmmGamesSandboxAuthIntentHelper reads the same keys back.
	 */
	static final String BUNDLE_KEY_UNIQUE_ID 	= "sandboxUniqueId";

	static final String BUNDLE_KEY_SECURE_ID 	= "sandboxSecureId";

	private EditText userIdField;

	private EditText passwordField;

	private CheckBox saveUserIdCheckBox;

	private TextView errorText;

	private ProgressDialog progress;

	/**
	 * Created in onCreate, then shut down and cleared in onDestroy; the login listener passes it
	 * to the request and also queues LoginConnectProcedure on it.
	 */
	private ExecutorService executor;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトルバーは表示しない
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		executor = Executors.newSingleThreadExecutor();

		// The window feature is requested before setContentView because Android only accepts
		// window features before content is added.
		setContentView(R.layout.sandbox_login);

		this.userIdField        = this.findViewById(R.id.loginId);
		this.passwordField         = this.findViewById(R.id.loginPassword);
		this.saveUserIdCheckBox = this.findViewById(R.id.loginChkSaveId);
		this.errorText          = this.findViewById(R.id.loginAnnounce);

		final ImageButton loginButton = this.findViewById(R.id.loginButton);
		final Button closeButton  = this.findViewById(R.id.closebutton);

		loginButton.setOnClickListener(this.onLoginButtonClick);
		closeButton.setOnClickListener(this.onCloseButtonClick);

		// The dialog ignores back and outside touches, so it stays up until LoginConnectProcedure
		// dismisses it.
		this.progress = new ProgressDialog(this);
		this.progress.setCancelable(false);
		this.progress.setCanceledOnTouchOutside(false);
		this.progress.setMessage(this.getString(R.string.sandbox_dialog_msg_loading));

		// This runs after the views are looked up, since it writes into the checkbox and the id
		// field.
		this.restoreSavedField();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets tasks already queued finish but accepts no new ones.
		executor.shutdown();
		executor = null;
	}

	@Override
	public void onBackPressed() {
		// RESULT_CANCELED with no data makes DmmGamesSandboxAuthIntentHelper.handleActivityResult
		// throw DmmGamesAndroidAuthFailedException.
		this.setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private final OnClickListener onCloseButtonClick = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			DmmGamesSandboxAuthActivity.this.setResult(RESULT_CANCELED);
			DmmGamesSandboxAuthActivity.this.finish();
		}
	};

	private final OnClickListener onLoginButtonClick = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			DmmGamesSandboxAuthActivity.this.progress.show();

			final String userId   = DmmGamesSandboxAuthActivity.this.userIdField.getText().toString();
			final String password    = DmmGamesSandboxAuthActivity.this.passwordField.getText().toString();
			// All three inputs are read here on the UI thread, before any work moves to the
			// executor.
			final boolean isSaveUserId = DmmGamesSandboxAuthActivity.this.saveUserIdCheckBox.isChecked();

			final Request request = new Request(userId, password);
			final Future<Response> response = request.execute(executor);

			// The procedure is queued after the request has been given the executor; it waits on
			// the Future and reports the outcome.
			executor.submit(new LoginConnectProcedure(isSaveUserId, userId, response));
		}
	};

	/**
	 * Runs on the executor thread and turns one login Response into either an error message or a
	 * finished activity. It keeps the checkbox state and user id as they were at tap time, so the
	 * preference it writes matches what was sent.
	 */
	private class LoginConnectProcedure implements Runnable {

		private boolean isChecked;

		private String userId;

		private Future<Response> response;

		public LoginConnectProcedure(final boolean isChecked, final String userId, final Future<Response> response) {
			super();
			this.isChecked = isChecked;
			this.userId = userId;
			this.response = response;
		}

		@Override
		public void run() {
			try {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progress.dismiss();
					}
				});

				// Blocks the executor thread until the request completes; a failure inside the
				// request arrives below as ExecutionException.
				final Response responseResult = response.get();
				if (responseResult.getNetworkError() != null) {
					showErrorText(R.string.error_network_message);
					return;
				}
				// Integer division keeps only the hundreds digit: 200 and 204 give 2 and pass,
				// while 302 gives 3 and 404 gives 4, and both of those show a login error.
				if (responseResult.getHttpStatus()/100 != 2) {
					showErrorText(R.string.sandbox_login_error);
					return;
				}

				final Model model = responseResult.get();
				// A 2xx reply with an empty or unreadable body leaves no model.
				if (model == null || !model.isEventResult()) {
					showErrorText(R.string.sandbox_login_error);
					return;
				}

				final Entity entity = model.getEntity();
				if (entity == null) {
					showErrorText(R.string.sandbox_login_error);
					return;
				}

				// The preference is written only after an entity came back, so a failed attempt
				// leaves the saved id unchanged.
				saveFieldToPreference(userId, isChecked);

				final Intent intent = new Intent();
				intent.putExtra(BUNDLE_KEY_UNIQUE_ID, entity.getUniqueId());
				intent.putExtra(BUNDLE_KEY_SECURE_ID, entity.getSecureId());
				DmmGamesSandboxAuthActivity.this.setResult(RESULT_OK, intent);
				DmmGamesSandboxAuthActivity.this.finish();
			} catch (ExecutionException e) {
				e.printStackTrace();
				showErrorText(R.string.error_network_message);
			} catch (InterruptedException e) {
				e.printStackTrace();
				showErrorText(R.string.error_network_message);
			}
		}
	}

	/**
	 * Shows the message under the form; posted to the UI thread, because LoginConnectProcedure
	 * runs on the executor thread.
	 */
	private void showErrorText(final int messageId) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				errorText.setText(messageId);
			}
		});
	}

	private void restoreSavedField() {
		final SharedPreferences prefs = this.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);

		final boolean isUserIdSaved = prefs.getBoolean(PREF_NAME_SAVE_CHECK_BOX, PREF_SAVE_CHECK_DEFAULT_VALUE);
		// The stored id is read only when the checkbox flag was saved as true; otherwise the field
		// starts empty.
		final String userId = isUserIdSaved ? prefs.getString(PREF_NAME_USER_ID, PREF_USER_ID_DEFAULT_VALUE) : "";

		this.saveUserIdCheckBox.setChecked(isUserIdSaved);
		this.userIdField.setText(userId);
	}

	private void saveFieldToPreference(final String userId,  final boolean isChecked) {
		final SharedPreferences prefs = this.getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean(PREF_NAME_SAVE_CHECK_BOX, isChecked);
		// When the box is unchecked, the stored id is overwritten with an empty string, which
		// clears any id saved earlier.
		editor.putString(PREF_NAME_USER_ID, isChecked ? userId : "");

		// commit writes synchronously, and here it runs on the executor thread rather than the UI
		// thread.
		editor.commit();
	}
}
