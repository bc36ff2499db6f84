package cn.evledex.automail.lottery.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evledex.automail.account.AccountManager;
import cn.evledex.automail.ui.activity.BaseActivity;
import cn.evledex.automail.ui.activity.NativeMailActivationGuide;
import cn.evledex.automail.util.PrefsStore;

/**
 * 营销活动页:带"URL"时显示活动页面,可参与(进入邮箱配置)或不参与;
 * 配置结束后由LOTTERY广播打开,显示配置结果
 */
public class LotteryActivity extends BaseActivity {
    public static final String EXTRA_URL = "URL";

    public static Intent createIntent(Context context) {
        return new Intent(context, LotteryActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Whether this extra is present decides the mode: with a URL, the page and two buttons;
        // without one, the result text.
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url != null) {
            WebView page = new WebView(this);
            page.loadUrl(url);
            // Height 0 with weight 1 makes the page take all the space the buttons leave.
            layout.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            layout.addView(button("参与活动", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    join();
                }
            }));
            layout.addView(button("不参与", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining clears KEY_LOTTERY before the activity closes.
                    PrefsStore.getInstance().writeBoolean(LotteryActivity.this, "KEY_LOTTERY", false);
                    AccountManager.getInstance().uploadActivityLog(LotteryActivity.this, 3);
                    finish();
                }
            }));
        } else {
            TextView result = new TextView(this);
            // A state of 1 shows success; any other value shows failure.
            if (PrefsStore.getInstance().readInt(this, "KEY_LOTTERY_STATE") == 1) {
                result.setText("邮箱配置成功，您已参与活动");
                AccountManager.getInstance().uploadActivityLog(this, 4);
            } else {
                result.setText("邮箱配置失败，本次未能参与活动");
            }
            // The flag is cleared once the result has been shown.
            PrefsStore.getInstance().writeBoolean(this, "KEY_LOTTERY", false);
            layout.addView(result);
        }
        setContentView(layout);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * 参与活动:记下参与时间,配置结果由LOTTERY广播带回
     */
    final void join() {
        PrefsStore.getInstance().writeBoolean(this, "KEY_LOTTERY", true);
        // The join time is saved before the guide starts.
        PrefsStore.getInstance().writeLong(this, "KEY_LOTTERY_JOIN_TIME", System.currentTimeMillis());
        AccountManager.getInstance().uploadActivityLog(this, 2);
        startActivity(NativeMailActivationGuide.createAutoFillIntent(this));
        // Finishing here means back from the guide does not return to the offer page.
        finish();
    }
}
