// Stand-in for the APM agent's Agent (vendor code, not served): its implementation answers with
// the running application's facts.
package com.taltavik.agent.android;

import android.app.ActivityThread;

public class Agent {
    private static final Agent impl = new Agent();

    public static Agent getImpl() {
        return impl;
    }

    public ApplicationInformation getApplicationInformation() {
        return new ApplicationInformation(ActivityThread.currentApplication().getPackageName());
    }

    public static class ApplicationInformation {
        private final String packageName;

        ApplicationInformation(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
