package cn.evledex.maillauncher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;

import cn.evledex.maillauncher.broadcastreceiver.CustomerMessageBroadcastReceiver;
import cn.evledex.maillauncher.login.UpdateUtils;
import cn.evledex.maillauncher.ui.UpdateDialogManager;
import cn.evledex.maillauncher.utils.PackageUtils;
import mail139.launcher.R;

/**
 * 关于:版本、检查更新、推送消息开关
 */
public class AboutActivity extends Activity {

	/**
	 * Bound to the main looper, so toasts and the update dialog are built on the UI thread
	 * wherever the message is sent from.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Codes not listed here are ignored.
			switch (msg.what) {
			case 131078:
				Toast.makeText(AboutActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
				break;
			case 131079:
				UpdateDialogManager.create(AboutActivity.this).showUpdatePrompt();
				break;
			case 131080:
				Toast.makeText(AboutActivity.this, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.txt_version)).setText("版本 " + PackageUtils.getInstance(this).getVersionName());
		findViewById(R.id.btn_check_update).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateUtils.checkUpdate(AboutActivity.this, new UpdateCheckCallback(AboutActivity.this));
			}
		});
		SwitchButton pushSwitch = (SwitchButton) findViewById(R.id.sb_push_message);
		// The initial state is set before the listener is attached, so restoring it cannot trigger
		// the listener.
		pushSwitch.setCheckedImmediately(CustomerMessageBroadcastReceiver.enabled);
		pushSwitch.setOnCheckedChangeListener2(new PushSwitchListener(this));
	}
}
