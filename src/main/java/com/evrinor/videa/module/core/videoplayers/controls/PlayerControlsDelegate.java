/*
 * Turns a PlayerControls configuration into controls settings, taking their visibility from that
 * configuration.
 */
package com.evrinor.videa.module.core.videoplayers.controls;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.videa.module.core.delegation.Delegate;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Set;

/**
 * Creates the player controls settings that a configuration of type {@code "PlayerControls"}
 * describes: {@code {"visible": true}}.
 */
public final class PlayerControlsDelegate implements Delegate
{
    private static final String TYPE = "PlayerControls";

    @Override
    public Set<String> getDelegateTypes()
    {
        return Collections.singleton(TYPE);
    }

    @Override
    public Object createDelegate(final String type, final JsonObject json)
    {
        // The type argument is never read, because PlayerControls is the only registered type. A
        // missing "visible" key leaves the controls shown.
        return new VideoPlayerControlsSettingsProvider.VideoPlayerControlsSettings.VideoPlayerControlsSettingsBuilder()
                .setVisible(JsonUtils.optBoolean(json, "visible", true)).build();
    }
}
