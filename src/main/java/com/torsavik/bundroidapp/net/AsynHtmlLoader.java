/*
 * Loads URLs into WebViews on one background worker thread. loadHtmlAsyn queues a Task and wakes
 * the worker, which drains the queue in FIFO order. For each task it posts loadUrl to the
 * WebView's own thread, and for index 0 it also sends UPDATE_FIRST_BANNER_TEXT_MSG to the main
 * activity handler. Callers and the worker share the synchronized task list, and the worker sleeps
 * on the runnable's monitor while the list is empty.
 */
package com.torsavik.bundroidapp.net;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.torsavik.bundroidapp.common.HandlerShare;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AsynHtmlLoader {
    private static final String TAG = "AsynHtmlLoader";
    private boolean isRunning = false;
    private List<Task> taskQueue;
    private Map<String, SoftReference<Bitmap>> caches;

    /**
     * The worker starts here, so each instance owns one thread that loops for as long as isRunning
     * is true.
     */
    public AsynHtmlLoader() {
        taskQueue = Collections.synchronizedList(new ArrayList<Task>());
        isRunning = true;
        Thread t = new Thread(runnable);
        t.start();
    }

    public Bitmap loadHtmlAsyn(String path, WebView wv, int index) {
        Task task = new Task();
        task.path = path;
        task.web = wv;
        task.index = index;
        // contains relies on Task.equals, so a path still waiting in the queue is not queued
        // twice. Once the worker has removed that path, it can be queued again.
        if (!taskQueue.contains(task)) {
            taskQueue.add(task);
            // notify must hold the monitor the worker waits on, and inside run this is the same
            // anonymous object stored in runnable.
            synchronized (runnable) {
                runnable.notify();
            }
        }
        // The result is always null, because the page shows up in the WebView later.
        return null;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (isRunning) {
                while (taskQueue.size() > 0) {
                    // remove(0) takes the oldest task, so pages load in the order they were
                    // requested.
                    final Task task = taskQueue.remove(0);

                    if (task.web != null) {
                        // a WebView is driven from its own (the main) thread only
                        task.web.post(new Runnable() {
                            @Override
                            public void run() {
                                task.web.loadUrl(task.path);
                            }
                        });
                    }

                    // the first page tells the main activity it has been loaded
                    if (task.index == 0) {
                        Message response_msg = HandlerShare.gMainActivityHandler.obtainMessage();
                        response_msg.arg1 = HandlerShare.UPDATE_FIRST_BANNER_TEXT_MSG;
                        HandlerShare.gMainActivityHandler.sendMessage(response_msg);
                    }
                }

                // sleep until loadHtmlAsyn queues a new task
                synchronized (this) {
                    try {
                        if (taskQueue.isEmpty()) {
                            this.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    class Task {
        String path;
        WebView web;
        TextView tv;
        int index;

        // tasks are the same when they load the same path
        @Override
        public boolean equals(Object o) {
            Task task = (Task) o;
            return task.path.equals(this.path);
        }
    }
}
