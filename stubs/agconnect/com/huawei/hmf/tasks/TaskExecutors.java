/*
 * Stand-in for the executors of Huawei's HMF tasks library: uiThread() posts to the main thread.
 */
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    private TaskExecutors() {
    }

    public static Executor uiThread() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
