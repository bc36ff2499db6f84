/*
 * Runnable that holds a Communication and calls its execute method when run, nothing more.
 */
package cn.evledex.maillauncher.login;

import cn.evledex.task.Communication;

final class ScheduledCallTask implements Runnable {
    final Communication target;

    ScheduledCallTask(Communication target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.execute();
    }
}
