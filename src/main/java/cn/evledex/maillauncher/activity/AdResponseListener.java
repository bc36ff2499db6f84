/*
 * Volley success callback for the ad request. It extracts the ad section from the response, then
 * the link and image URLs. When a link is found, it hides the mail image, loads the ad image and
 * makes that image clickable.
 */
package cn.evledex.maillauncher.activity;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.android.volley.Response;

class AdResponseListener implements Response.Listener<String> {
    final AdActivity activity;

    AdResponseListener(AdActivity adActivity) {
        activity = adActivity;
    }

    @Override
    public void onResponse(String response) {
        String str = activity.getAdString(response);
        if (str != null) {
            activity.linkUrl = activity.getLinkUrl(str);
            activity.imgUrl = activity.getImageUrl(str);
        }
        if (str != null && activity.linkUrl != null) {
            activity.img_mail.setVisibility(View.GONE);// 隐藏消息图片
            ImageLoader.getInstance().displayImage(activity.imgUrl,activity.img_ad, activity.options);
            // The click listener receives this object and reaches the activity through its
            // activity field.
            activity.img_ad.setOnClickListener(new AdImageClickListener(this));
        }
    }
}
