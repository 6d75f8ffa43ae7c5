/*
 * Runs delayed tasks on the main looper and lets callers group them under a string id, so a whole
 * group can be cancelled at once. Tagged tasks are posted with a shared TaskKey as the message
 * token. keyMap maps each id to its current key and is guarded by synchronizing on the map itself.
 */
package com.torbelio.voice.mobile.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 在主线程执行延迟任务，任务可按id标记，方便按id统一取消
 */
public final class TaskScheduler {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Runnable callback = msg.getCallback();
            if (callback != null) {
                callback.run();
                releaseKey((TaskKey) msg.obj);
            } else {
                super.handleMessage(msg);
            }
        }
    };

    private static final Map<String, TaskKey> keyMap = new HashMap<>();

    private TaskScheduler() {
    }

    /**
     * 发送一个任务，每个任务都能标记类别
     *
     * @param id       任务id，为空字符串时不做标记
     * @param runnable 具体执行代码
     * @param delay    执行延迟
     */
    public static void postTask(String id, Runnable runnable, long delay) {
        // An empty id posts the task with no token, so cancelAll can never remove it.
        if ("".equals(id)) {
            mainHandler.postDelayed(runnable, delay);
        } else {
            long uptimeMillis = SystemClock.uptimeMillis() + delay;
            // postAtTime with a token stores the key on the message, and
            // removeCallbacksAndMessages matches on that key.
            mainHandler.postAtTime(runnable, acquireKey(id), uptimeMillis);
        }
    }

    /**
     * 通过Id获取任务标记，并增加引用计数
     *
     * @param id 任务id
     * @return TaskKey
     */
    private static TaskKey acquireKey(String id) {
        synchronized (keyMap) {
            TaskKey taskKey = keyMap.get(id);
            if (taskKey == null) {
                taskKey = new TaskKey(id);
                keyMap.put(id, taskKey);
            }
            // Each post adds one reference: posting twice under "a" gives one key with refCount 2.
            taskKey.refCount++;
            return taskKey;
        }
    }

    /**
     * 释放TaskKey资源，类似无引用对象回收，TaskKey无引用清除任务标记，否则更新标记
     *
     * @param taskKey 任务标记
     */
    private static void releaseKey(TaskKey taskKey) {
        synchronized (keyMap) {
            if (--taskKey.refCount == 0) {
                String id = taskKey.id;
                TaskKey oldKey = keyMap.remove(id);
                // If cancelAll dropped this key and a later post created a new one for the same
                // id, the map holds that newer key; it is put back so the newer tasks stay
                // cancellable.
                if (oldKey != taskKey) {
                    keyMap.put(id, oldKey);
                }
            }
        }
    }

    /**
     * 删除指定id下所有任务
     *
     * @param id 任务id
     */
    public static void cancelAll(String id) {
        TaskKey taskKey;
        synchronized (keyMap) {
            taskKey = keyMap.remove(id);
        }
        if (taskKey == null)
            return;

        // Runs outside the lock and removes every pending task posted with this key; the next post
        // with the same id starts a fresh key.
        mainHandler.removeCallbacksAndMessages(taskKey);
    }

    private static final class TaskKey {

        final String id;
        int refCount = 0;

        private TaskKey(String id) {
            this.id = id;
        }
    }

}
