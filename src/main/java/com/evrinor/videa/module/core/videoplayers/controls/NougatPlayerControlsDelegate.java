package com.evrinor.videa.module.core.videoplayers.controls;

import com.evrinor.videa.module.core.delegation.Delegate;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Set;

/**
 * On Android N and later, where a player can show in a window of its own, creates the controls
 * settings of type {@code "PictureInPictureControls"}: a small window shows no controls.
 */
public final class NougatPlayerControlsDelegate implements Delegate
{
    private static final String TYPE = "PictureInPictureControls";

    @Override
    public Set<String> getDelegateTypes()
    {
        return Collections.singleton(TYPE);
    }

    @Override
    public Object createDelegate(final String type, final JsonObject json)
    {
        return new VideoPlayerControlsSettingsProvider.VideoPlayerControlsSettings.VideoPlayerControlsSettingsBuilder().setVisible(false).build();
    }
}
