/*
 * Hosts short-lived popups, choosing one from the integer "type" extra: a download progress
 * dialog, a notice or error popup, a retry dialog after a failed update, the update prompt, a
 * start-download-or-install step, or a plain message dialog. The choice runs once after the first
 * layout pass and again for every new intent. Most cases read and change the UpdateManager
 * singleton: needUpdate makes the update forced, and the activity registers itself as
 * popupActivity while its progress dialog is up, clearing that on dismiss or destroy.
 * startTopOnFinish decides whether leaving also opens TopActivity.
 */
package com.netease.gamecenter.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.gamecenter.AppContext;
import com.netease.gamecenter.R;
import com.netease.gamecenter.view.KzTextView;
import com.netease.ypw.android.business.activity.BaseActivity;

import unnamed.DialogUtils;
import unnamed.DownloadManager;
import unnamed.FileSizeFormatter;
import unnamed.ImageHelper;
import unnamed.NotificationPopup;
import unnamed.TraceManager;
import unnamed.TransferProgressDialog;
import unnamed.UpdateManager;
import unnamed.PageTraceZones;

public class PopupActivity extends BaseActivity {

	/**
	 * Update prompt built in showUpdateDialog; both click listeners dismiss it and null it before
	 * acting.
	 */
	private AlertDialog updateDialog;
	private TransferProgressDialog progressDialog2;

	int popupType = -1;
	private boolean startTopOnFinish = false;
	public boolean allowAutoDownload = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(-1, -1);

		traceMode = TRACE_MODE_FUNC;
		// popupType is read before super.onCreate so that getScreenName already gives the right
		// name if the base class asks for it during creation; a missing extra yields -1, the
		// progress case.
		popupType = getIntent().getIntExtra("type", -1);
		super.onCreate(savedInstanceState);
		View contentView = View.inflate(this, R.layout.activity_popupwindow, null);
		// Type 4 is the update prompt, so the startup picture shows behind that dialog.
		if (popupType == 4) {
			contentView.setBackgroundResource(R.drawable.default_start);
		}
		setContentView(contentView);

		final View view = findViewById(R.id.view);
		// Dispatch waits for the first global layout so popups open over a laid-out window; the
		// listener removes itself, so later dispatches come only from onNewIntent.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				dispatchPopupType();
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}


	@Override
	public String getScreenName() {
		// Only the update prompt (type 4) gets its own screen name; every other type shares the
		// placeholder zone.
		return popupType == 4 ? "yoplay_update" : PageTraceZones.placeholder;
	}

	@Override
	public void traceScreen() {
		// 要是给一个空字段就不追踪到手机了
		if (getZone() != null) {
			TraceManager.getInstance().traceScreen(getZone());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent would still return the first intent and dispatch would read
		// stale "type" and "content" extras.
		setIntent(intent);
		popupType = getIntent().getIntExtra("type", -1);
		dispatchPopupType();
	}

	/**
	 * Types -1 to 6 each map to one popup; any other value shows nothing and leaves the activity
	 * open.
	 */
	private void dispatchPopupType() {
		final UpdateManager updateManager = UpdateManager.getInstance();
		switch (popupType) {
			case -1: {
				showProgress();
				break;
			}
			case 1: {
				String text = getIntent().getStringExtra("content");
				NotificationPopup.showNotification(this, text, new NotificationPopup.OnDismissListener() {
					@Override
					public void onDismiss() {
						onBackPressed();
					}
				});
				break;
			}
			case 2: {
				String text = getIntent().getStringExtra("content");
				NotificationPopup.showError(this, text, new NotificationPopup.OnDismissListener() {
					@Override
					public void onDismiss() {
						onBackPressed();
					}
				});
				break;
			}
			case 3: {
				dismissProgress();
				// For a forced update the title is stronger and the negative button reads as exit,
				// which negativeClickListener turns into a plain finish.
				String title = updateManager.needUpdate ? "重要更新出错了" : "更新出错了";
				String negativeBtnText = updateManager.needUpdate ? "退出" : "以后更新";
				// Cleared so that leaving from the retry dialog never opens TopActivity, unlike
				// leaving from the update prompt.
				startTopOnFinish = false;
				DialogUtils.showTwoButtonDialog(this, title, "重试", positiveClickListener, negativeBtnText, negativeClickListener, false);
				break;
			}
			case 4: {
				showUpdateDialog();
				break;
			}
			case 5: {
				// Same flow as positiveClickListener: an invalid local APK means it must be
				// downloaded, otherwise the file already on disk is installed at once and the
				// popup closes.
				if (updateManager.isLocalApkInvalid()) {
					updateManager.start(false);
					// A forced update keeps the user here behind the progress dialog; an optional
					// one shows a short notice and closes when it is dismissed.
					if (updateManager.needUpdate) {
						showProgress();
					} else {
						NotificationPopup.showNotification(PopupActivity.this, "开始下载", new NotificationPopup.OnDismissListener() {
							@Override
							public void onDismiss() {
								// Checked because the notice can be dismissed after the activity
								// has already begun finishing, which would otherwise open
								// TopActivity twice.
								if (!isFinishing()) {
									if (startTopOnFinish)
										openTopActivity();
									finish();
								}
							}
						});
					}
				} else {
					updateManager.installApk();
					finish();
				}
				break;
			}
			case 6: {
				showContentDialog(getIntent().getStringExtra("content"));
				break;
			}
		}
	}

	private void showContentDialog(String content) {
		DialogUtils.showMessageWithListener(content, this, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(-1, -1);
			}
		});
	}

	/**
	 * Retry and install both land here: after closing the prompt it either downloads
	 * (isLocalApkInvalid) or installs the ready APK.
	 */
	View.OnClickListener positiveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (updateDialog != null && updateDialog.isShowing()) {
				updateDialog.dismiss();
				updateDialog = null;
			}
			UpdateManager updateManager = UpdateManager.getInstance();
			if (updateManager.isLocalApkInvalid()) {
				updateManager.start(false);
				if (updateManager.needUpdate) {
					showProgress();
				} else {
					NotificationPopup.showNotification(PopupActivity.this, "开始下载", new NotificationPopup.OnDismissListener() {
						@Override
						public void onDismiss() {
							if (!isFinishing()) {
								if (startTopOnFinish)
									openTopActivity();
								finish();
							}
						}
					});
				}
			} else {
				updateManager.installApk();
				finish();
			}
		}
	};

	View.OnClickListener negativeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (updateDialog != null && updateDialog.isShowing()) {
				updateDialog.dismiss();
				updateDialog = null;
			}
			UpdateManager updateManager = UpdateManager.getInstance();
			// needUpdate makes the negative button an exit, so neither a background download nor
			// TopActivity is started.
			if (updateManager.needUpdate) {
				// 强制升级时 按退出 直接finish
				finish();
			} else {
				// A background download starts only when DownloadManager holds no updateTask and
				// allowAutoDownload is still true; showUpdateDialog sets it false once an APK is
				// already prepared.
				if (DownloadManager.getInstance().updateTask == null && allowAutoDownload)
					updateManager.start(true);
				if (startTopOnFinish)
					openTopActivity();
				finish();
			}
		}
	};

	public void showUpdateDialog() {
		UpdateManager updateManager = UpdateManager.getInstance();
		// With no update pending, the prompt is skipped and the app goes straight to TopActivity.
		if (!updateManager.hasUpdate()) {
			startActivity(new Intent(PopupActivity.this, TopActivity.class));
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_update_new, null);
			builder.setView(contentView);
			builder.setCancelable(false);
			ImageView bkgView = (ImageView) contentView.findViewById(R.id.iv_bkg);
			ImageView closeBtn = (ImageView) contentView.findViewById(R.id.iv_close);
			KzTextView title = (KzTextView) contentView.findViewById(R.id.dialog_title);
			TextView messageView = (TextView) contentView.findViewById(R.id.dialog_content);
			TextView positiveBtn = (TextView) contentView.findViewById(R.id.dialog_positive_btn);
			ImageHelper.tintBackground(bkgView);
			ImageHelper.tintWithMask(closeBtn);
			messageView.setTypeface(AppContext.getInstance().defaultFont);
			messageView.setMovementMethod(new ScrollingMovementMethod());

			// If the update is neither forced nor newer than the installed version, the layout's
			// default title stays.
			if (updateManager.needUpdate) {
				title.setText("当前版本已经不能使用，请更新。");
				builder.setCancelable(false);
			} else if (updateManager.versionCode < updateManager.latestVersionCode) {
				title.setText("已经有新的版本可提供下载");
			}

			// With no release notes, the scroll view shrinks to its content and the message is
			// hidden.
			if (updateManager.updateMessage == null || updateManager.updateMessage.length() == 0) {
				ScrollView scrollView = (ScrollView) contentView.findViewById(R.id.dialog_scroll_view);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				scrollView.setLayoutParams(lp);
				messageView.setVisibility(View.GONE);
			}

			// Runs after the title choice above, so a download case always ends with the manager's
			// own title; a ready APK instead shows a fixed ready-to-install text, even when the
			// notes were empty.
			if (updateManager.isLocalApkInvalid()) {
				title.setText(updateManager.title);
				messageView.setText(updateManager.updateMessage);
			} else {
				allowAutoDownload = false;
				messageView.setVisibility(View.VISIBLE);
				messageView.setText("游品位有新版本啦！\n我们已经在wifi环境下替你准备好了新的版本，点击立刻安装最新版本！");
			}
			// Closing this prompt by either button, unless the update is forced, goes on to
			// TopActivity.
			startTopOnFinish = true;

			closeBtn.setOnClickListener(negativeClickListener);
			positiveBtn.setOnClickListener(positiveClickListener);

			updateDialog = builder.create();
			updateDialog.show();

			int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			if (updateDialog.getWindow() != null) {
				WindowManager.LayoutParams attr = updateDialog.getWindow().getAttributes();
				// Five sixths of the screen width, e.g. 1080 - 1080 / 6 = 900 px, centred on a
				// transparent window background.
				attr.width = screenWidth - screenWidth / 6;
				attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
				attr.gravity = Gravity.CENTER;
				updateDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
				updateDialog.getWindow().setAttributes(attr);
			}
		}
	}

	private void openTopActivity() {
		startActivity(new Intent(PopupActivity.this, TopActivity.class));
		overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
	}

	/**
	 * Negative sizes are clamped to 0 before formatting, so -1 of 2048 still shows a size of 0;
	 * with no progress dialog the call does nothing.
	 */
	public void updateProgress(long progress, long max, int percent) {
		progress = progress < 0 ? 0 : progress;
		max = max < 0 ? 0 : max;
		String progressText = FileSizeFormatter.formatSize((double) (progress)) + "/" + FileSizeFormatter.formatSize((double) (max));
		String percentText = String.valueOf(percent) + "%";

		if (progressDialog2 != null) {
			progressDialog2.updateProgress(progressText, percentText, progress, max);
		}
	}

	public void dismissProgress() {
		// Clears the registration even when no dialog is showing, so the manager stops reporting
		// to this activity.
		UpdateManager.getInstance().popupActivity = null;
		if (progressDialog2 != null && progressDialog2.isShowing()) {
			progressDialog2.dismiss();
			progressDialog2 = null;
		}
	}

	private void showProgress() {
		// Registers before showing so the manager has a target; the dialog cannot be cancelled and
		// starts at 0/0, 0%.
		UpdateManager.getInstance().popupActivity = this;
		progressDialog2 = new TransferProgressDialog(PopupActivity.this);
		progressDialog2.setTitle("下载进度");
		progressDialog2.setCancelable(false);
		progressDialog2.setCanceledOnTouchOutside(false);
		updateProgress(0, 0, 0);
		progressDialog2.show();
	}

	@Override
	protected void onDestroy() {
		// Cleared only if the manager still points here, so a newer PopupActivity that registered
		// itself stays registered.
		if (UpdateManager.getInstance().popupActivity == this) {
			UpdateManager.getInstance().popupActivity = null;
		}
		if (progressDialog2 != null && progressDialog2.isShowing()) {
			progressDialog2.dismiss();
		}
		progressDialog2 = null;
		super.onDestroy();
	}
}
