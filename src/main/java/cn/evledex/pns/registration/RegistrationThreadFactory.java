package cn.evledex.pns.registration;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 注册任务线程工厂
 */
final class RegistrationThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCount = new AtomicInteger(1);

    /**
     * Constructs a new {@code Thread}.  Implementations may also initialize
     * priority, name, daemon status, {@code ThreadGroup}, etc.
     *
     * @param r a runnable to be executed by new thread instance
     * @return constructed thread
     */
    @Override
    public Thread newThread(Runnable r) {
        // Names count up from 1 per factory; the stack size is only a request the VM may ignore.
        Thread newThread = new Thread(null,r, "Registration AsyncTask #" + threadCount.getAndIncrement(), STACK_SIZE);
        // One below normal so registration work yields to foreground threads.
        newThread.setPriority(Thread.NORM_PRIORITY - 1);
        return newThread;
    }

    //设置线程堆栈的大小
    private static final long STACK_SIZE = 128 * 1024;
}
