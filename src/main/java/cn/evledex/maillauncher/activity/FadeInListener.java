/*
 * Animator listener whose only effect is a log entry when the animation ends; start, cancel and
 * repeat keep the adapter's empty defaults.
 */
package cn.evledex.maillauncher.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import cn.evledex.maillauncher.utils.MailLog;

class FadeInListener extends AnimatorListenerAdapter {

    final MainActivity activity;

    FadeInListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        MailLog.i("test", "onAnimationEnd");
    }
}
