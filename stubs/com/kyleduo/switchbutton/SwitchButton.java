// Stand-in for kyleduo's SwitchButton (the served library lacks OnCheckedChangeListener2): a
// platform Switch that reports a user's toggle to its second listener.
package com.kyleduo.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchButton extends Switch {
    private OnCheckedChangeListener2 listener2;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnCheckedChangeListener2 {
        void onCheckedChanged(boolean isChecked);
    }

    public void setOnCheckedChangeListener2(OnCheckedChangeListener2 listener) {
        listener2 = listener;
    }

    /** Sets the state without telling the second listener, as a bound row is filled in. */
    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
    }

    @Override
    public void toggle() {
        super.toggle();
        if (listener2 != null) {
            listener2.onCheckedChanged(isChecked());
        }
    }
}
