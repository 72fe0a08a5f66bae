package com.evrinor.videa.module.core.config;

/**
 * The ways a focused item shows its focus, as flags of the configuration's focus display bitmask:
 * 1 draws a highlight over it, 2 scales it up.
 */
public final class FocusModes {

    private FocusModes() {
    }

    public static boolean isFlagSet(final int flag, final int bitmask) {
        return (bitmask & flag) == flag;
    }
}
