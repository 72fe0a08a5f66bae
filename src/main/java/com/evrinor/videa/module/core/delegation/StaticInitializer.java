package com.evrinor.videa.module.core.delegation;

import android.support.annotation.Keep;

/**
 * Marker interface for classes containing a static initializer block; kept from code shrinking.
 */
@Keep
public interface StaticInitializer {}
