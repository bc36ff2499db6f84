// Stand-in for the APM agent's BitmapFactoryInstrumentation (vendor code, not served):
// pass-through to BitmapFactory.
package com.taltavik.agent.android.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapFactoryInstrumentation {
    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }
}
