package com.evrinor.videa.module.core.videoplayers;

import android.support.v4.app.Fragment;

/** Follows the playback of the players it is bound to. */
public interface PlaybackBinder
{
    <T extends Fragment & PlayerHost> void bindPlayer(T fragment);
}
