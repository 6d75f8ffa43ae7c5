/*
 * Generic callback that receives one value of type T and one of type V.
 */
package com.torbelio.voice.mobile.util;

public interface ValueCallback<T, V> {
    void accept(T t, V v);

}
