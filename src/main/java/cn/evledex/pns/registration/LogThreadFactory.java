/*
 * Creates threads named for log processing and marks each one as a daemon, so queued log work
 * never keeps the process alive.
 */
package cn.evledex.pns.registration;

import java.util.concurrent.ThreadFactory;

/**
 * 日志处理线程工厂
 */
final class LogThreadFactory implements ThreadFactory {
  @Override
  public Thread newThread(Runnable runnable) {
    Thread result = new Thread(runnable, "Acme push log Processor");
    result.setDaemon(true); //守护线程,不阻止进程退出
    return result;
  }
}
