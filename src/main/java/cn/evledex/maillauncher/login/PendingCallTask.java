/*
 * Runnable wrapper whose run method just calls execute on the Communication passed in.
 */
package cn.evledex.maillauncher.login;

import cn.evledex.task.Communication;

final class PendingCallTask implements Runnable {
    final Communication target;

    PendingCallTask(Communication target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.execute();
    }
}
