// Stand-in for the APM agent's EventTrace (vendor code, not served): the agent records UI events
// for its own server; here they are only logged.
package com.taltavik.agent.android.instrumentation;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class EventTrace {
    public static void onClickEvent(View view) {
        Log.d("EventTrace", "click " + view);
    }

    public static void onTouchEvent(View view, MotionEvent event) {
        Log.d("EventTrace", "touch " + view + " " + event);
    }
}
