/*
 * Runs tasks on one shared pool of ten fixed threads, where extra tasks wait in a queue until a
 * thread is free.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池工具类
 */
public class ThreadPoolUtils {

    private static ExecutorService threadPool = Executors.newFixedThreadPool(10);

    /**
     * 在 未来某个时间执行 给定的命令
     */
    public static void execute(Runnable runnable) {
        if (threadPool == null) {
            threadPool = Executors.newFixedThreadPool(10);
        }
        threadPool.execute(runnable);
    }

    /**
     * 在 未来某个时间执行 给定的命令
     */
    public static void submit(Runnable runnable) {
        if (threadPool == null) {
            threadPool = Executors.newFixedThreadPool(10);
        }
        // submit wraps the task in a Future that is then discarded, so an exception thrown by the
        // task is kept in that Future and not reported, unlike with execute.
        threadPool.submit(runnable);
    }

}
