package cn.evledex.maillauncher.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONException;
import org.json.JSONObject;

import cn.evledex.maillauncher.utils.CountDownTimerUtils;
import cn.evledex.maillauncher.utils.UrlConstant;
import cn.evledex.maillauncher.utils.UserUtils;
import mail139.launcher.R;

/**
 * 启动页:默认图片,取到广告时显示广告图;倒计时结束或点"跳过"后,首次进入显示引导页,否则进入登录页
 */
public class AdActivity extends Activity {
	/** 倒计时总长(毫秒) */
	private static final long AD_MILLIS = 3000L;

	/**
	 * Set only by a response that parsed an ad. It is read when the ad click is reported.
	 */
	String linkUrl;
	String imgUrl;
	View img_mail;
	ImageView img_ad;
	TextView timeTextView;
	DisplayImageOptions options;
	CountDownTimerUtils mCountDownTimer;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		img_mail = findViewById(R.id.img_mail);
		img_ad = (ImageView) findViewById(R.id.img_ad);
		timeTextView = (TextView) findViewById(R.id.txt_time);
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

		timeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openNextScreen();
			}
		});
		// The timer starts before the ad request, so the next screen opens after AD_MILLIS even if
		// the request is slow or fails.
		mCountDownTimer = new CountDownTimerUtils(AD_MILLIS, 1000L, new CountDownTimerUtils.CountDownTimerListener() {
			@Override
			public void onTick(long secondsUntilFinished) {
				timeTextView.setText(secondsUntilFinished + "秒 跳过");
			}

			@Override
			public void onFinish() {
				openNextScreen();
			}
		});
		mCountDownTimer.start();

		requestQueue = Volley.newRequestQueue(this);
		// The response can arrive after the timer has already moved on. Both listeners only touch
		// fields and views.
		requestQueue.add(new StringRequest(UrlConstant.URL_AD, new AdResponseListener(this), new AdErrorListener(this)));
	}

	/**
	 * 广告应答形如{"ad":{"link":"…","image":"…"}},没有广告时返回null
	 */
	String getAdString(String response) {
		// Returns null for malformed JSON, a missing "ad" key, or an "ad" value that is not an
		// object.
		try {
			JSONObject ad = new JSONObject(response).optJSONObject("ad");
			return ad == null ? null : ad.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	String getLinkUrl(String adStr) {
		try {
			// Returns the null fallback when "link" is absent.
			return new JSONObject(adStr).optString("link", null);
		} catch (JSONException e) {
			return null;
		}
	}

	String getImageUrl(String adStr) {
		try {
			return new JSONObject(adStr).optString("image", null);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 广告点击统计
	 */
	void lightAdStatistics() {
		// The link is encoded as a query value so characters such as '&' or '=' in it stay inside
		// the parameter.
		requestQueue.add(new StringRequest(UrlConstant.URL_AD_STATISTICS + "?link=" + Uri.encode(linkUrl),
				new AdStatisticsResponseListener(this), new AdStatisticsErrorListener(this)));
	}

	private void openNextScreen() {
		// Both the skip click and the timer finish call this. The later call returns here, so only
		// one screen is started.
		if (isFinishing()) {
			return;
		}
		// Stops the timer so a skip does not get a second call from onFinish.
		mCountDownTimer.cancel();
		Class<?> next = UserUtils.getIsFristIn() ? GuideActivity.class : MainActivity.class;
		startActivity(new Intent(this, next));
		finish();
	}
}
