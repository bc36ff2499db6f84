/*
 * Pager adapter over a fixed list of prebuilt views. Each page is the view at its position: it is
 * added to the container when the page is instantiated and removed when it is destroyed. The view
 * itself serves as the page key, so isViewFromObject compares by identity.
 */
package cn.evledex.maillauncher.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

	private List<View> views = null;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	// 销毁instantiateItem(View container, int position)所返回的那个对象
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
