package com.fennenor.app.util;

import java.util.NoSuchElementException;

/**
 * A value that may be absent. Unlike java.util.Optional it is built through its public
 * constructor, which takes null for "no value".
 */
public class Optional<T> {

    private final T mValue;

    public Optional(T value) {
        mValue = value;
    }

    public boolean isEmpty() {
        return mValue == null;
    }

    /**
     * Callers check isEmpty() first; asking an empty Optional for its value throws.
     */
    public T get() {
        if (mValue == null) {
            throw new NoSuchElementException("No value present");
        }
        return mValue;
    }
}
