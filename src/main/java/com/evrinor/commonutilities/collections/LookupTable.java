package com.evrinor.commonutilities.collections;

import java.util.HashMap;

/** A table of values looked up by name. */
public class LookupTable<T> extends HashMap<String, T> {
}
