/*
 * Dismisses the linkman popup when a touch is released above its content panel. It compares the
 * event's y with the panel's top inside the popup's root view; other actions are logged but change
 * nothing.
 */
package cn.evledex.maillauncher.ui;

import android.view.MotionEvent;
import android.view.View;

import cn.evledex.maillauncher.utils.MailLog;

import com.taltavik.agent.android.instrumentation.EventTrace;

import mail139.launcher.R;

/**
 * 弹出对话框去掉的触摸事件
 */
class OutsideTouchListener implements View.OnTouchListener {
    
    final LinkmanPopupWindow popup;

    OutsideTouchListener(LinkmanPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        EventTrace.onTouchEvent(v, event);

        // For example, with the panel top at 600, a release at y 300 dismisses the popup and a
        // release at 700 does not.
        int height = popup.rootView.findViewById(R.id.popupwindow_content).getTop();
        int y=(int) event.getY();
        MailLog.i("test","popupWindow touch y:"+y);
        MailLog.i("test", "height: "+height);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < height) {
                MailLog.i("test", "dismiss");
                popup.dismiss();
            }
        }
        // Returning true for every event means the root view consumes all touches it receives.
        return true;
    }
}
