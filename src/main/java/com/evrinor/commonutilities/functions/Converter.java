package com.evrinor.commonutilities.functions;

/** Converts a value of one type to another. */
public interface Converter<F, T> {
    T convert(F from);
}
