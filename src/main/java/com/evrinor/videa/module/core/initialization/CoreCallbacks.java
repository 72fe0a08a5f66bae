package com.evrinor.videa.module.core.initialization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evrinor.commonutilities.Logger;

import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.activities.screens.BaseScreenActivity;
import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.components.listeners.actions.ActionCallback;
import com.evrinor.videa.module.core.components.listeners.actions.ActionRegistration;
import com.evrinor.videa.module.core.components.listeners.actions.NavigationAction;
import com.evrinor.videa.module.core.components.listeners.actions.PlaybackAction;
import com.evrinor.videa.module.core.components.listeners.actions.Registration;
import com.evrinor.videa.module.core.config.ConfigLoader2;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.delegation.IntentFactory;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.identity.watchhistory.WatchHistoryProvider;
import com.evrinor.videa.module.core.videoplayers.PlayerHost;
import com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

/** The callbacks that do the work of the core's actions. */
final class CoreCallbacks
{
    /** The player fragment's argument that holds the asset to play. */
    static final String ARGUMENT_ASSET = "PlaybackAction.PLAYABLE_ASSET_INFO";
    static final String PLAYER_TAG = "player";
    private static final String TAG = Logger.getTag(CoreCallbacks.class);

    private CoreCallbacks()
    {
    }

    static List<Registration> create()
    {
        return Arrays.<Registration>asList(
                new ActionRegistration<>(NavigationAction.class, new ActionCallback<NavigationAction>()
                {
                    @Override
                    public void onEvent(final ActionEvent<? extends NavigationAction> event)
                    {
                        HandlerHelper.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                navigate(event);
                            }
                        });
                    }
                }),
                new ActionRegistration<>(PlaybackAction.class, new ActionCallback<PlaybackAction>()
                {
                    @Override
                    public void onEvent(final ActionEvent<? extends PlaybackAction> event)
                    {
                        HandlerHelper.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                play(event);
                            }
                        });
                    }
                })
        );
    }

    /**
     * Plays the asset the action is bound to, with the configured player, in the activity's player
     * container; the watch history follows the player.
     */
    private static void play(final ActionCallback.ActionEvent<? extends PlaybackAction> event)
    {
        final PlaybackAction action = event.getAction();
        final BindableHolder holder = event.getBindableHolder();
        final Bindable bindable = (holder != null) ? holder.getBindable() : null;
        final Object player;
        final PlayableAssetInfo info;
        try
        {
            info = action.resolvePlayableAssetInfo(event.getContext(), event.getComponent(), (bindable instanceof CMSAsset) ? (CMSAsset) bindable : null, false);
            final JsonObject playerJson = new JsonObject();
            playerJson.addProperty("type", action.getPlayer());
            player = DelegationRegistry.getInstance().createDelegate(playerJson);
        }
        catch (final InvalidConfigurationException | RuntimeException e)
        {
            Logger.error(TAG, "Cannot play " + action, e);
            ActionCallback.Results.complete(event, false);
            return;
        }
        HandlerHelper.post(new Runnable()
        {
            @Override
            public void run()
            {
                final Context context = event.getContext();
                final View container = (context instanceof Activity) ? ((Activity) context).findViewById(R.id.main_video_player_container) : null;
                if (!(player instanceof Fragment && player instanceof PlayerHost) || !(context instanceof FragmentActivity) || container == null)
                {
                    Logger.error(TAG, "No player, or no place for it, for " + action);
                    ActionCallback.Results.complete(event, false);
                    return;
                }
                final Bundle arguments = new Bundle();
                arguments.putParcelable(ARGUMENT_ASSET, info);
                ((Fragment) player).setArguments(arguments);
                container.setVisibility(View.VISIBLE);
                ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_video_player_container, (Fragment) player, PLAYER_TAG).commitNow();
                final WatchHistoryProvider watchHistory = ConfigManager.getInstance().getWatchHistoryProvider();
                if (watchHistory != null)
                {
                    bind(watchHistory, (Fragment & PlayerHost) player);
                }
                ActionCallback.Results.complete(event, true);
            }
        });
    }

    private static <T extends Fragment & PlayerHost> void bind(final WatchHistoryProvider watchHistory, final T player)
    {
        watchHistory.bindPlayer(player);
    }

    /**
     * Shows the action's screen in the activity it runs in; a screen of another UI configuration,
     * or one asked for outside a screen activity, opens that configuration's screen activity.
     */
    private static void navigate(final ActionCallback.ActionEvent<? extends NavigationAction> event)
    {
        final NavigationAction action = event.getAction();
        final Context context = event.getContext();
        final BindableHolder holder = event.getBindableHolder();
        final Bindable bindable = (holder != null) ? holder.getBindable() : null;
        final boolean differentConfig = action.isDifferentConfig();
        if (differentConfig)
        {
            ConfigManager.getConfigSession().select(action.getConfigId());
        }
        final ConfigLoader2 config = ConfigManager.getCurrentConfig();
        if (differentConfig || !(context instanceof BaseScreenActivity))
        {
            final Intent intent = IntentFactory.createScreenIntent(context, action.getExtras())
                    .putExtra(BaseScreenActivity.EXTRA_POST_INTENT_ACTION, action)
                    .putExtra(BaseScreenActivity.EXTRA_POST_INTENT_ACTION_BINDABLE, bindable);
            if (!(context instanceof android.app.Activity))
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        else
        {
            final String screenId = (action.getScreenId() != null) ? action.getScreenId() : config.getDefaultScreenId();
            ((BaseScreenActivity) context).showContent(screenId, action.isAutoRemove(), action.getCollection(), bindable, action.getOptions(), action.isClearBackStack());
        }
        ActionCallback.Results.complete(event, true);
    }
}
