/*
 * Runs HttpGet and HttpPost requests on a caller-supplied ExecutorService and reports each outcome
 * through a listener. Every method marks the client as waiting on the calling thread, then queues
 * a task. That task executes the request, clears the flag, and calls onSuccess with the response
 * text, or onFail when the response is null. Callbacks therefore run on an executor thread, not
 * the caller's. The waiting flag is a single field shared by all requests, so it turns false when
 * any queued task finishes.
 */
package com.lt.sdk.base.http;

import com.lt.sdk.base.http.entity.IHttpEntity;
import com.lt.sdk.base.http.methods.HttpGet;
import com.lt.sdk.base.http.methods.HttpPost;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 异步Http客户端，内部使用线程池
 *
 */
public class AsyncHttpClient implements IHttpClient {
    //是否正在等待中 (volatile: written by the worker threads, read by the caller)
    private volatile boolean isWaiting;
    //线程池
    private ExecutorService executor;

    /**
     * The executor is stored as given, and every request and every listener callback runs on its
     * threads.
     */
    public AsyncHttpClient(ExecutorService executor) {
        this.executor = executor;
    }


    @Override
    public void get(final String url, final IHttpClientListener listener) {
        // Set before queuing, so isWaiting() already returns true when this method returns, even
        // if the task has not started yet.
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String response = new HttpGet(url).execute();
                // Cleared before the listener runs, so a listener that checks isWaiting sees
                // false.
                isWaiting = false;
                // With a null listener the request still runs, but its result is dropped.
                if (listener != null) {
                    // A null response from execute is the only failure signal; any non-null string
                    // goes to onSuccess.
                    if (response != null) {
                        listener.onSuccess(response);
                    } else {
                        listener.onFail();
                    }
                }
            }
        });
    }

    @Override
    public void get(final String url, final Map<String, String> params, final IHttpClientListener listener) {
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only this overload catches exceptions. One thrown while building or sending the
                // request is printed and reaches the listener as onFail.
                String response = null;
                try {
                    response = new HttpGet(url, params).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isWaiting = false;
                if (listener != null) {
                    if (response != null) {
                        listener.onSuccess(response);
                    } else {
                        listener.onFail();
                    }
                }
            }
        });
    }

    @Override
    public boolean isWaiting() {
        // Reads the volatile field, so a value written on a worker thread is visible here without
        // locking.
        return isWaiting;
    }

    @Override
    public void post(final String url, final IHttpClientListener listener) {
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String response = new HttpPost(url).execute();
                isWaiting = false;
                if (listener != null) {
                    if (response != null) {
                        listener.onSuccess(response);
                    } else {
                        listener.onFail();
                    }
                }
            }
        });
    }

    /**
     * The IHttpEntity, Map and String overloads differ only in which HttpPost constructor receives
     * the body; the task around it is the same.
     */
    @Override
    public void post(final String url, final IHttpEntity params, final IHttpClientListener listener) {
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String response = new HttpPost(url, params).execute();
                isWaiting = false;
                if (listener != null) {
                    if (response != null) {
                        listener.onSuccess(response);
                    } else {
                        listener.onFail();
                    }
                }
            }
        });
    }

    @Override
    public void post(final String url, final Map<String, String> params, final IHttpClientListener listener) {
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String response = new HttpPost(url, params).execute();
                isWaiting = false;
                if (listener != null) {
                    if (response != null) {
                        listener.onSuccess(response);
                    } else {
                        listener.onFail();
                    }
                }
            }
        });
    }

    @Override
    public void post(final String url, final String params, final IHttpClientListener listener) {
        isWaiting = true;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String response = new HttpPost(url, params).execute();
                isWaiting = false;
                if (listener != null) {
                    if (response != null) {
                        listener.onSuccess(response);
                    } else {
                        listener.onFail();
                    }
                }
            }
        });
    }
}
