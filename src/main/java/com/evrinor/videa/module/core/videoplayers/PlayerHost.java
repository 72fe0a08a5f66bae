package com.evrinor.videa.module.core.videoplayers;

import android.support.annotation.NonNull;

/** What hosts a player: it tells attached callbacks of the player's asset, state and metadata. */
public interface PlayerHost
{
    void attach(@NonNull PlaybackMonitor.Callback callback);

    void detach(@NonNull PlaybackMonitor.Callback callback);
}
