package com.evrinor.videa.module.brightcoveplayer.delegation;

import com.evrinor.videa.module.core.delegation.Delegate;
import com.evrinor.videa.stubs.player.StandInPlayerFragment;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The Brightcove player module's players: the {@code "Default"} player and the one named
 * {@code "Brightcove"}. A player is a fragment that hosts playback and plays the asset its
 * arguments give. The Brightcove SDK is not to be had here: its player is the stubs/ stand-in.
 */
public final class BrightcoveVideoPlayerDelegate implements Delegate
{
    private static final Set<String> TYPES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("Default", "Brightcove")));

    @Override
    public Set<String> getDelegateTypes()
    {
        return TYPES;
    }

    @Override
    public Object createDelegate(final String type, final JsonObject json)
    {
        return new StandInPlayerFragment();
    }
}
