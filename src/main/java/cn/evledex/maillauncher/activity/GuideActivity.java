package cn.evledex.maillauncher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.evledex.maillauncher.adapter.ViewPagerAdapter;
import cn.evledex.maillauncher.utils.UserUtils;
import mail139.launcher.R;

/**
 * 首次进入的引导页,最后一页的按钮进入登录页
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		LayoutInflater inflater = LayoutInflater.from(this);
		// List order is page order: the first guide page, then the last page with the start
		// button.
		List<View> views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.view_guide_first, null));
		// Only the last page has a button, and its listener is set before the page is added.
		View last = inflater.inflate(R.layout.view_guide_last, null);
		last.findViewById(R.id.btn_start).setOnClickListener(new GuideStartListener(this));
		views.add(last);
		((ViewPager) findViewById(R.id.vp_guide)).setAdapter(new ViewPagerAdapter(views));
		// 引导页只在首次进入时显示
		UserUtils.saveIsFirstIn(false);
	}
}
