package com.evrinor.commonutilities.functions;

/** A test on a value. */
public interface Predicate<T> {
    boolean test(T value);
}
