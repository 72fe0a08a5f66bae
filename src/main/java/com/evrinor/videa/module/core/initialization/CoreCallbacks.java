package com.evrinor.videa.module.core.initialization;

import android.content.Context;
import android.content.Intent;

import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.videa.module.core.activities.screens.BaseScreenActivity;
import com.evrinor.videa.module.core.components.listeners.actions.ActionCallback;
import com.evrinor.videa.module.core.components.listeners.actions.ActionRegistration;
import com.evrinor.videa.module.core.components.listeners.actions.NavigationAction;
import com.evrinor.videa.module.core.components.listeners.actions.Registration;
import com.evrinor.videa.module.core.config.ConfigLoader2;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;
import com.evrinor.videa.module.core.delegation.IntentFactory;

import java.util.Arrays;
import java.util.List;

/** The callbacks that do the work of the core's actions. */
final class CoreCallbacks
{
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
                })
        );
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
