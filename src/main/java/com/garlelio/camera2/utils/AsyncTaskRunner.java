package com.garlelio.camera2.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garlelio.camera2.StringDecoder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncTaskRunner {

    private static final String logTag = LogTags.forClass(AsyncTaskRunner.class);

    private ThreadPoolExecutor executor;
    private Handler mainHandler;

    public AsyncTaskRunner() {
        executor = new ThreadPoolExecutor(
                1, 4, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(4),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private <T> void postResult(final AsyncCallback<T> callback, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    public void shutdown() {
        executor.shutdown();
        executor = null;
    }

    public <T> void runAsync(final AsyncCallback<T> callback) {
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        T result = callback.compute();
                        postResult(callback, result);
                        callback.onComplete(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(logTag, StringDecoder.decode("") + e.getMessage());
                        callback.onError(e.getMessage());
                    }
                }
            });
        }
    }

    public static abstract class AsyncCallback<T> {

        public T compute() {return null;}
        public void onResult(T result) {}
        public void onComplete(T result) {}
        public void onError(String message) {}

    }

}
