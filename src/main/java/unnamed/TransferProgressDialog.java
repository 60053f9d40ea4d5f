/*
 * Dialog that shows a title, two info texts and a percentage bar for a byte transfer, with a
 * cancel icon that stops the UpdateManager. updateProgress stores its values under the dialog's
 * lock and sends a message to the handler created in onCreate. The handler copies the values under
 * the same lock and updates the views. Calls made before onCreate only store the values, and the
 * message sent at the end of onCreate then displays them.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.gamecenter.R;

public class TransferProgressDialog extends AlertDialog {
	ProgressBar progressBar;
	TextView titleView;
   	TextView leftInfoView;
   	TextView rightInfoView;
   	ImageView cancelView;
   	String title = "";
	String leftInfo = "";
   	String rightInfo = "";
   	long totalBytes = 0;
   	long doneBytes = 0;
   	Handler handler;
	Context context;
	
	public TransferProgressDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		handler = new Handler(){
			public void handleMessage(Message message) {
				String left;
				String right;
				long done;
				long total;
				synchronized (TransferProgressDialog.this) {
					left = leftInfo;
					right = rightInfo;
					done = doneBytes;
					total = totalBytes;
				}
				titleView.setText(title);
				leftInfoView.setText(left);
				rightInfoView.setText(right);
				// The percentage is done*100/total, with a guard for a zero total, e.g. 512 of
				// 2048 bytes gives 25.
				int percent = 0;
				if (total == 0)
					percent = 0;
				else
					percent = (int)(done*100/total);
				progressBar.setProgress(percent);
			}
		};
		View rootView = LayoutInflater.from(context).inflate(R.layout.progress_dialog, null);
		titleView = (TextView)rootView.findViewById(R.id.progress_dialog_title);
		leftInfoView = (TextView)rootView.findViewById(R.id.progress_dialog_leftinfo);
		rightInfoView = (TextView)rootView.findViewById(R.id.progress_dialog_rightinfo);
		progressBar = (ProgressBar)rootView.findViewById(R.id.progress_dialog_progressbar);
		
		cancelView = (ImageView)rootView.findViewById(R.id.progress_dialog_cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stops with true and dismisses; if the manager reports needUpdate, the hosting
				// Activity is also finished, which requires context to be an Activity.
				UpdateManager.getInstance().stop(true);
				TransferProgressDialog.this.dismiss();
				if(UpdateManager.getInstance().needUpdate){
					try {
						((Activity)context).finish();
					} catch (Exception e) {
						
					}
				}
			}
		});
		
		setView(rootView);
		// Pushes any values set before onCreate into the views.
		handler.sendEmptyMessage(0);
		super.onCreate(savedInstanceState);
	}
	
	public void setTitle(String title) {
		this.title = title;
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}
	public synchronized void updateProgress(String leftInfo, String rightInfo, long doneBytes, long totalBytes) {
		this.leftInfo = leftInfo;
		this.rightInfo = rightInfo;
		this.doneBytes = doneBytes;
		this.totalBytes = totalBytes;
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}
}
