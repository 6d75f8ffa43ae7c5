package com.solvifen.swiss.player;

/**
 * Public interface for generating objects for an {@link ObjectPool}.
 */
public interface ObjectFactory<V> {

    /***
     * Creates an object.
     * @return An object of type {@link V}.
     */
    V create();

}
