/*
 * Stand-in for the video player SDK's player, which is not served here. It plays nothing: it
 * shows the asset's title and reports playback to its PlayerHost callbacks as a player would,
 * starting at the asset's initial position and advancing a second each second while playing;
 * pause, seek and stop report their states as well.
 */
package com.evrinor.videa.stubs.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinor.videa.module.core.videoplayers.PlaybackMonitor;
import com.evrinor.videa.module.core.videoplayers.PlayerHost;
import com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo;

import java.util.concurrent.TimeUnit;

public final class StandInPlayerFragment extends Fragment implements PlayerHost
{
    /** The argument that holds the asset to play. */
    public static final String ARGUMENT_ASSET = "PlaybackAction.PLAYABLE_ASSET_INFO";
    private static final long TICK = 1000L;

    private final PlaybackMonitor monitor = new PlaybackMonitor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable()
    {
        @Override
        public void run()
        {
            StandInPlayerFragment.this.report(PlaybackStateCompat.STATE_PLAYING, StandInPlayerFragment.this.position + TICK);
        }
    };
    private PlayableAssetInfo asset;
    private long position;
    private int state = PlaybackStateCompat.STATE_NONE;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.asset = this.getArguments().getParcelable(ARGUMENT_ASSET);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        final TextView view = new TextView(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText("Playing: " + this.asset.getTitle());
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        this.monitor.setAssetInfo(this.asset);
        this.monitor.setMetadata(new MediaMetadataCompat.Builder()
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, this.asset.getDuration(TimeUnit.MILLISECONDS)).build());
        this.play();
    }

    @Override
    public void onStop()
    {
        this.stop();
        super.onStop();
    }

    /** The asset being played. */
    public PlayableAssetInfo getAsset()
    {
        return this.asset;
    }

    /** Plays from the current position, or from the asset's initial one. */
    public void play()
    {
        this.report(PlaybackStateCompat.STATE_PLAYING, (this.state == PlaybackStateCompat.STATE_NONE)
                ? this.asset.resolveInitialPosition(true, TimeUnit.MILLISECONDS) : this.position);
    }

    public void pause()
    {
        this.report(PlaybackStateCompat.STATE_PAUSED, this.position);
    }

    public void seekTo(final long positionMillis)
    {
        final int resume = this.state;
        this.report(PlaybackStateCompat.STATE_BUFFERING, positionMillis);
        this.report(resume, positionMillis);
    }

    public void stop()
    {
        this.report(PlaybackStateCompat.STATE_STOPPED, this.position);
    }

    private void report(final int newState, final long newPosition)
    {
        this.handler.removeCallbacks(this.tick);
        this.state = newState;
        this.position = newPosition;
        this.monitor.setPlaybackState(new PlaybackStateCompat.Builder().setState(newState, newPosition, 1f).build());
        if (newState == PlaybackStateCompat.STATE_PLAYING)
        {
            this.handler.postDelayed(this.tick, TICK);
        }
    }

    @Override
    public void attach(@NonNull final PlaybackMonitor.Callback callback)
    {
        this.monitor.attach(callback);
    }

    @Override
    public void detach(@NonNull final PlaybackMonitor.Callback callback)
    {
        this.monitor.detach(callback);
    }
}
