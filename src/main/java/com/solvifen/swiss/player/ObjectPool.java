package com.solvifen.swiss.player;

import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Pool of reusable objects.
 * Objects are stored in a pool when no longer needed; new ones are created by the {@link ObjectFactory}
 * only when the pool is empty.
 */
public class ObjectPool<T> {

    private static final String TAG = "ObjectPool";

    private Queue<T> pool = new ArrayDeque<>();

    private ObjectFactory<T> factory;
    private String tag;

    /***
     * Constructs a pool object with the given factory to construct objects.
     * @param factory The factory used to generate objects.
     * @param logTag Tag for output logging.
     */
    public ObjectPool(@Nullable ObjectFactory<T> factory, @Nullable String logTag) {
        this.factory = factory;
        // A null or empty tag falls back to "ObjectPool".
        if (logTag == null || logTag.isEmpty()) {
            tag = TAG;
        } else {
            tag = logTag;
        }
    }

    /***
     * Acquire an object.
     * @return An object of the given type.
     */
    public T acquire() {
        // A new object is made only when the pool is empty, and each allocation is logged.
        if(pool.isEmpty()) {
            T object = factory.create();
            Log.d(tag, "new " + object.getClass().getSimpleName());
            return object;
        } else
            return pool.poll();
    }

    /***
     * Empty the pool.
     */
    public void clear() {
        // Pooled objects are dropped, so later acquire() calls create new ones.
        pool.clear();
    }

    /***
     * Return an object to the pool.
     * @param object The object to return.
     */
    public void release(T object) {
        // The contains() check stops one object from being pooled twice and handed to two users.
        // It scans the whole queue.
        if(!pool.contains(object))
            pool.add(object);
    }
}
