/*
 * Builds the list of registrations that tie each core action class to the callback that does its
 * work. Most actions go through onMain, which posts a Task to the main thread, logs any
 * configuration or runtime error, and reports the Task's boolean through
 * ActionCallback.Results.complete. Navigation, playback and challenge complete their events
 * themselves: navigate and challenge run on a posted runnable, while play resolves its asset and
 * player under HandlerHelper.execute and then posts the fragment work. Small helpers derive the
 * bound Bindable, a DataBinder, the root component and external activity starts. The static
 * openModal keeps the dialog a ModalAction opened, so a later ModalAction can close it.
 */
package com.evrinor.videa.module.core.initialization;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.activities.screens.BaseScreenActivity;
import com.evrinor.videa.module.core.challenges.models.Challenge;
import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.cms.models.contents.NotPlayableException;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.listeners.actions.Action;
import com.evrinor.videa.module.core.components.listeners.actions.ActionCallback;
import com.evrinor.videa.module.core.components.listeners.actions.AppActionDispatcher;
import com.evrinor.videa.module.core.components.listeners.actions.ActionRegistration;
import com.evrinor.videa.module.core.components.listeners.actions.AddToCalendarAction;
import com.evrinor.videa.module.core.components.listeners.actions.AnalyticsAction;
import com.evrinor.videa.module.core.components.listeners.actions.AnalyticsScreenViewAction;
import com.evrinor.videa.module.core.components.listeners.actions.AuthenticationAction;
import com.evrinor.videa.module.core.components.listeners.actions.BooleanStoreAction;
import com.evrinor.videa.module.core.components.listeners.actions.ClearLocalStorageAction;
import com.evrinor.videa.module.core.components.listeners.actions.FavouriteStoreAction;
import com.evrinor.videa.module.core.components.listeners.actions.IAPAction;
import com.evrinor.videa.module.core.components.listeners.actions.LinkAction;
import com.evrinor.videa.module.core.components.listeners.actions.ModalAction;
import com.evrinor.videa.module.core.components.listeners.actions.NavigationAction;
import com.evrinor.videa.module.core.components.listeners.actions.NavigationBackAction;
import com.evrinor.videa.module.core.components.listeners.actions.OfflineStoreAction;
import com.evrinor.videa.module.core.components.listeners.actions.OkChallenge;
import com.evrinor.videa.module.core.components.listeners.actions.PasswordResetAction;
import com.evrinor.videa.module.core.components.listeners.actions.PlaybackAction;
import com.evrinor.videa.module.core.components.listeners.actions.Registration;
import com.evrinor.videa.module.core.components.listeners.actions.RemoveWatchHistoryAction;
import com.evrinor.videa.module.core.components.listeners.actions.ScreenTimerStartAction;
import com.evrinor.videa.module.core.components.listeners.actions.SelectAction;
import com.evrinor.videa.module.core.components.listeners.actions.SessionStorageAction;
import com.evrinor.videa.module.core.components.listeners.actions.ShareAction;
import com.evrinor.videa.module.core.components.listeners.actions.SoftKeyboardAction;
import com.evrinor.videa.module.core.components.listeners.actions.StorageAction;
import com.evrinor.videa.module.core.components.listeners.actions.SwitchProfileAction;
import com.evrinor.videa.module.core.components.listeners.actions.UIDStoreAction;
import com.evrinor.videa.module.core.components.listeners.actions.UpdateUserAction;
import com.evrinor.videa.module.core.components.listeners.actions.UserRegistrationAction;
import com.evrinor.videa.module.core.components.listeners.actions.VisibilityAction;
import com.evrinor.videa.module.core.config.UIConfig;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;
import com.evrinor.videa.module.core.databinding.bindables.BindingHub;
import com.evrinor.videa.module.core.databinding.bindables.StateBindable;
import com.evrinor.videa.module.core.databinding.bindables.ValueBindable;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.delegation.IntentFactory;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.iap.IAPProvider;
import com.evrinor.videa.module.core.identity.authentication.AuthenticationState;
import com.evrinor.videa.module.core.identity.favourites.FavouritesProvider;
import com.evrinor.videa.module.core.identity.watchhistory.WatchHistoryProvider;
import com.evrinor.videa.module.core.modals.Modal;
import com.evrinor.videa.module.core.offline.storage.local.OfflineStore;
import com.evrinor.videa.module.core.offlinedownloads.OfflineProvider;
import com.evrinor.videa.module.core.storage.local.LocalDatabase;
import com.evrinor.videa.module.core.videoplayers.PlayerHost;
import com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo;
import com.evrinor.videa.stubs.analytics.StandInAnalytics;
import com.evrinor.videa.stubs.signin.StandInIdentityProvider;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The callbacks that do the work of the core's actions. */
final class CoreCallbacks
{
    /** The player fragment's argument that holds the asset to play. */
    static final String ARGUMENT_ASSET = "PlaybackAction.PLAYABLE_ASSET_INFO";
    /**
     * The tag for every error this class logs.
     */
    private static final String TAG = Logger.getTag(CoreCallbacks.class);
    /** The open modal, with its id. */
    @Nullable private static Pair<String, Dialog> openModal;

    /**
     * Only static members are used, so no instance is ever made.
     */
    private CoreCallbacks()
    {
    }

    /**
     * Each call returns a new fixed-size list from Arrays.asList, with one new registration per
     * action class, in the order written here.
     */
    static List<Registration> create()
    {
        return Arrays.<Registration>asList(
                new ActionRegistration<>(NavigationAction.class, new ActionCallback<NavigationAction>()
                {
                    @Override
                    public void onEvent(final ActionEvent<? extends NavigationAction> event)
                    {
                        // navigate touches activities and views, so it runs on a posted runnable.
                        // It completes the event itself, which is why this callback does not.
                        HandlerHelper.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Completion is left to navigate, which reports true after it
                                // starts an activity or shows the screen.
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
                        // This uses execute rather than post. play does its own HandlerHelper.post
                        // for the fragment work, so only the resolving of the asset and player
                        // runs here.
                        HandlerHelper.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                play(event);
                            }
                        });
                    }
                }),
                onMain(NavigationBackAction.class, new Task<NavigationBackAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends NavigationBackAction> event)
                    {
                        // Back is pressed only on an Activity. The result below is true in exactly
                        // that case, so any other context fails the action.
                        final Context context = event.getContext();
                        if (context instanceof Activity)
                        {
                            ((Activity) context).onBackPressed();
                        }
                        return context instanceof Activity;
                    }
                }),
                onMain(LinkAction.class, new Task<LinkAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends LinkAction> event)
                    {
                        // The URI is resolved from the component and the bound bindable, which may
                        // be null. start reports false when no app takes ACTION_VIEW for it.
                        return start(event.getContext(), new Intent(Intent.ACTION_VIEW, event.getAction().resolveUri(event.getComponent(), bindable(event))));
                    }
                }),
                onMain(ModalAction.class, new Task<ModalAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends ModalAction> event) throws InvalidConfigurationException
                    {
                        // modal both closes a modal and opens one; see that method for which ids
                        // close what.
                        return modal(event);
                    }
                }),
                onMain(VisibilityAction.class, new Task<VisibilityAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends VisibilityAction> event)
                    {
                        // The target is found from the root of the component tree, so any
                        // component in the same tree can be shown or hidden, not only a
                        // descendant.
                        final BindableComponent target = root(event.getComponent()).findComponentById(event.getAction().getTargetId());
                        final View view = (target != null) ? target.getView() : null;
                        if (view != null)
                        {
                            // A visibility type of 0 shows the view. Every other value uses GONE,
                            // which also gives up the view's layout space.
                            view.setVisibility((event.getAction().getVisibilityType() == 0) ? View.VISIBLE : View.GONE);
                        }
                        // The action fails when the target id is not found or the component has no
                        // view yet.
                        return view != null;
                    }
                }),
                onMain(SelectAction.class, new Task<SelectAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends SelectAction> event)
                    {
                        // The action resolves which components to select, starting from the root
                        // of the tree.
                        final List<BindableComponent> components = event.getAction().resolveComponents(root(event.getComponent()));
                        for (final BindableComponent component : components)
                        {
                            // Components without a view are skipped quietly.
                            if (component.getView() != null)
                            {
                                component.getView().setSelected(true);
                            }
                        }
                        // The result is true when any component was resolved, even if none of them
                        // had a view to select. This code never deselects anything.
                        return !components.isEmpty();
                    }
                }),
                onMain(SoftKeyboardAction.class, new Task<SoftKeyboardAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends SoftKeyboardAction> event)
                    {
                        final View view = event.getComponent().getView();
                        final InputMethodManager keyboard = (InputMethodManager) event.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Without a view there is no focus or window token, and without the
                        // service there is no keyboard to act on.
                        if (view == null || keyboard == null)
                        {
                            return false;
                        }
                        if (event.getAction().isOpenKeyboard())
                        {
                            // Focus comes first so that showSoftInput has a focused view to attach
                            // the keyboard to.
                            view.requestFocus();
                            // The result is the keyboard service's own answer. SHOW_IMPLICIT marks
                            // the request as not made directly by the user.
                            return keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                        }
                        // Hiding uses the view's window token, so it closes the keyboard for the
                        // window that holds the component.
                        return keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }),
                onMain(ScreenTimerStartAction.class, new Task<ScreenTimerStartAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends ScreenTimerStartAction> event)
                    {
                        // The start time is stored in session state as epoch milliseconds in text
                        // form, under "timer." plus the id. For example, timer id "intro" gives
                        // the key "timer.intro".
                        StateBindable.getSession().put("timer." + event.getAction().getTimerId(), String.valueOf(System.currentTimeMillis()));
                        return true;
                    }
                }),
                onMain(BooleanStoreAction.class, new Task<BooleanStoreAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends BooleanStoreAction> event)
                    {
                        final BooleanStoreAction action = event.getAction();
                        // A group is evaluated against the event's bindings and appended to the
                        // path. For example, path "seen" with a group that evaluates to "42" gives
                        // the key "seen.42"; with no group, the key is the plain path.
                        final String key = (action.getGroup() != null) ? action.getPath() + "." + binder(event).evaluate(action.getGroup()) : action.getPath();
                        // The value is stored as the text "true" or "false".
                        ValueBindable.getLocal().put(key, String.valueOf(action.getValue()));
                        return true;
                    }
                }),
                onMain(StorageAction.class, new Task<StorageAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends StorageAction> event)
                    {
                        final StorageAction action = event.getAction();
                        // Any action type that starts with "Save" writes the resolved value. Every
                        // other type puts null under the path.
                        final boolean save = action.getActionType().startsWith("Save");
                        final String value = save ? action.resolveValue(binder(event)) : null;
                        ((action instanceof SessionStorageAction) ? StateBindable.getSession() : ValueBindable.getLocal()).put(action.getPath(), value);
                        return true;
                    }
                }),
                onMain(UIDStoreAction.class, new Task<UIDStoreAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends UIDStoreAction> event)
                    {
                        final UIDStoreAction action = event.getAction();
                        final Bindable asset = bindable(event);
                        final String table = action.resolvePath(event.getComponent(), asset);
                        final String group = action.resolveGroup(event.getComponent(), asset);
                        // Only a CMSAsset supplies the id. Any other bindable, or none, leaves the
                        // uid null.
                        final String uid = (asset instanceof CMSAsset) ? ((CMSAsset) asset).getAssetId() : null;
                        // Without both an id and a group, the database is not touched and the
                        // action fails.
                        if (uid == null || group == null)
                        {
                            return false;
                        }
                        final LocalDatabase.DatabaseManager database = LocalDatabase.DatabaseManager.getInstance();
                        // "SaveUID" adds the id, and any other type removes it. The result is the
                        // database's own answer.
                        final boolean done = "SaveUID".equals(action.getActionType()) ? database.addUid(table, group, uid) : database.removeUid(table, group, uid);
                        // Bindings on "app.local.uid" are told even when the database reports that
                        // nothing changed.
                        BindingHub.getInstance().notifyChanged("app.local.uid");
                        return done;
                    }
                }),
                onMain(FavouriteStoreAction.class, new Task<FavouriteStoreAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends FavouriteStoreAction> event)
                    {
                        final FavouritesProvider favourites = ConfigManager.getInstance().getFavouritesProvider();
                        final Bindable asset = bindable(event);
                        // The action fails without a configured favourites provider or a bound
                        // CMSAsset.
                        if (favourites == null || !(asset instanceof CMSAsset))
                        {
                            return false;
                        }
                        final String group = event.getAction().resolveGroup(event.getComponent(), asset);
                        // "AddFavourite" succeeds when addFavourite returns non-null. Any other
                        // type removes the favourite, and the result is the boolean
                        // removeFavourite returns.
                        return "AddFavourite".equals(event.getAction().getActionType())
                                ? favourites.getFavouriteEditor().addFavourite((CMSAsset) asset, group, true) != null
                                : favourites.getFavouriteEditor().removeFavourite((CMSAsset) asset, group, true);
                    }
                }),
                onMain(ClearLocalStorageAction.class, new Task<ClearLocalStorageAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends ClearLocalStorageAction> event)
                    {
                        // Both local stores are emptied before the bindings are told, so refreshed
                        // views read empty data.
                        ValueBindable.getLocal().clear();
                        LocalDatabase.DatabaseManager.getInstance().clear();
                        // Only the "app.local.uid" and "app.favorites" bindings are told. Other
                        // bindings that read local values are not notified here.
                        BindingHub.getInstance().notifyChanged("app.local.uid");
                        BindingHub.getInstance().notifyChanged("app.favorites");
                        return true;
                    }
                }),
                onMain(RemoveWatchHistoryAction.class, new Task<RemoveWatchHistoryAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends RemoveWatchHistoryAction> event)
                    {
                        final WatchHistoryProvider watchHistory = ConfigManager.getInstance().getWatchHistoryProvider();
                        final Bindable asset = bindable(event);
                        if (watchHistory == null || !(asset instanceof CMSAsset))
                        {
                            // The action fails without a watch history provider or a bound
                            // CMSAsset.
                            return false;
                        }
                        // Entries are kept under the asset's name, as PlayableAssetInfo.getAssetId() gives it.
                        watchHistory.deleteWatchHistory(((CMSAsset) asset).getAssetName());
                        // True is returned once deleteWatchHistory returns. Nothing here checks
                        // whether an entry existed.
                        return true;
                    }
                }),
                onMain(OfflineStoreAction.class, new Task<OfflineStoreAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends OfflineStoreAction> event)
                    {
                        final Bindable asset = bindable(event);
                        if (!(asset instanceof CMSAsset))
                        {
                            return false;
                        }
                        final String uid = ((CMSAsset) asset).getAssetId();
                        // The action type picks one of three cases: "CancelOffline" cancels the
                        // download, "SaveOffline" saves and downloads, and any other type deletes
                        // the stored copy.
                        if ("CancelOffline".equals(event.getAction().getActionType()))
                        {
                            // The one-element array lets the anonymous listener write a result
                            // that this method returns. The value read is whatever the listener
                            // has set by the time cancelDownload returns.
                            final boolean[] cancelled = new boolean[1];
                            AppActionDispatcher.cancelDownload(uid, new ActionCallback.Listener()
                            {
                                @Override
                                public void onResult(final boolean result)
                                {
                                    cancelled[0] = result;
                                }
                            });
                            return cancelled[0];
                        }
                        if (!"SaveOffline".equals(event.getAction().getActionType()))
                        {
                            // The result is the boolean that OfflineStore.delete returns for the
                            // uid.
                            return OfflineStore.getInstance().delete(uid);
                        }
                        try
                        {
                            // The asset's record is saved under its resolved group first. The
                            // download below starts only after that save returns without an
                            // IOException.
                            OfflineStore.getInstance().save(uid, event.getAction().resolveGroup(event.getComponent(), asset), asset);
                            // The provider comes from the config, not from
                            // ConfigManager.getInstance() as the other providers do.
                            final OfflineProvider offline = ConfigManager.getConfig().getOfflineProvider();
                            // Without an offline provider, saving the record alone counts as
                            // success.
                            if (offline != null)
                            {
                                // The download takes the PlayableAssetInfo that the action's
                                // nested PlaybackAction builds for this component and asset, with
                                // its flag set to true.
                                offline.download(uid, event.getAction().getPlaybackAction().buildPlayableAssetInfo(event.getComponent(), (CMSAsset) asset, true).build());
                            }
                            return true;
                        }
                        catch (final IOException | NotPlayableException e)
                        {
                            // Either failure is logged and reported as false rather than rethrown.
                            Logger.error(TAG, "Cannot save " + uid, e);
                            return false;
                        }
                    }
                }),
                onMain(AuthenticationAction.class, new Task<AuthenticationAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends AuthenticationAction> event) throws InvalidConfigurationException
                    {
                        final AuthenticationAction.LoginParameters login = event.getAction().createLoginParameters(event.getComponent(), event.getBindableHolder());
                        // Missing credentials count as a configuration error. It is thrown so that
                        // onMain logs it and completes the action with false.
                        if (login == null)
                        {
                            throw new InvalidConfigurationException("No username or password for " + event.getAction());
                        }
                        // signedIn stores the login's outcome whether it is true or false, then
                        // returns it as the action's result.
                        return signedIn(StandInIdentityProvider.getInstance().login(login.getUsername(), login.getPassword()));
                    }
                }),
                onMain(UserRegistrationAction.class, new Task<UserRegistrationAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends UserRegistrationAction> event) throws InvalidConfigurationException
                    {
                        final UserRegistrationAction.RegistrationParameters user = event.getAction().createRegistrationParameters(event.getComponent(), event.getBindableHolder());
                        final StandInIdentityProvider identity = StandInIdentityProvider.getInstance();
                        // The && skips the login when registration fails, so a failed registration
                        // leaves the sign-in state untouched.
                        return identity.register(user.getUsername(), user.getPassword(), user.getEmail(), user.getDisplayName())
                                && signedIn(identity.login(user.getUsername(), user.getPassword()));
                    }
                }),
                onMain(PasswordResetAction.class, new Task<PasswordResetAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends PasswordResetAction> event) throws InvalidConfigurationException
                    {
                        final PasswordResetAction.PasswordResetParameters reset = event.getAction().buildParameters(event.getComponent(), event.getBindableHolder());
                        // A missing email is thrown as a configuration error, which onMain turns
                        // into a failed action.
                        if (reset == null)
                        {
                            throw new InvalidConfigurationException("No email for " + event.getAction());
                        }
                        // The result is the identity provider's answer to the reset request.
                        return StandInIdentityProvider.getInstance().resetPassword(reset.getEmail());
                    }
                }),
                onMain(UpdateUserAction.class, new Task<UpdateUserAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends UpdateUserAction> event)
                    {
                        // The data is resolved from the component and its bindable holder, and the
                        // identity provider's answer is the result.
                        return StandInIdentityProvider.getInstance().updateUser(event.getAction().resolveData(event.getComponent(), event.getBindableHolder()));
                    }
                }),
                onMain(SwitchProfileAction.class, new Task<SwitchProfileAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends SwitchProfileAction> event)
                    {
                        // The identity provider's answer is the result.
                        return StandInIdentityProvider.getInstance().switchProfile();
                    }
                }),
                onMain(IAPAction.class, new Task<IAPAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends IAPAction> event)
                    {
                        final IAPProvider store = ConfigManager.getConfig().getIAPProvider();
                        // Without an IAP provider, the action fails and no purchase is tried.
                        return store != null && store.purchase(event.getAction().getSku());
                    }
                }),
                onMain(ShareAction.class, new Task<ShareAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends ShareAction> event)
                    {
                        // ACTION_SEND with type text/plain carries the resolved URL as plain text.
                        final Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                                .putExtra(Intent.EXTRA_TEXT, event.getAction().resolveUrl(event.getComponent(), bindable(event)));
                        // createChooser with a null title asks the user to pick the target app
                        // each time.
                        return start(event.getContext(), Intent.createChooser(share, null));
                    }
                }),
                onMain(AddToCalendarAction.class, new Task<AddToCalendarAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends AddToCalendarAction> event) throws InvalidConfigurationException
                    {
                        final AddToCalendarAction action = event.getAction();
                        final DataBinder binder = binder(event);
                        // Title and description are data-binding expressions evaluated against the
                        // event. The all-day flag and the begin time are always set.
                        final Intent insert = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                                .putExtra(CalendarContract.Events.TITLE, binder.evaluate(action.getTitle()))
                                .putExtra(CalendarContract.Events.DESCRIPTION, binder.evaluate(action.getDescription()))
                                .putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, action.isAllDay())
                                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, millis(action.getDateTimeFormat(), binder.evaluate(action.getStartDate())));
                        // The end time is added only when the action has an end date.
                        if (action.getEndDate() != null)
                        {
                            insert.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, millis(action.getDateTimeFormat(), binder.evaluate(action.getEndDate())));
                        }
                        // A date that millis cannot parse has already thrown before this point, so
                        // onMain fails the action without opening the calendar.
                        return start(event.getContext(), insert);
                    }
                }),
                onMain(AnalyticsAction.class, new Task<AnalyticsAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends AnalyticsAction> event)
                    {
                        StandInAnalytics.getInstance().sendEvent(event.getAction().getEventId());
                        // Analytics events always count as done, because nothing here reports a
                        // failure from sendEvent.
                        return true;
                    }
                }),
                onMain(AnalyticsScreenViewAction.class, new Task<AnalyticsScreenViewAction>()
                {
                    @Override
                    public boolean run(final ActionCallback.ActionEvent<? extends AnalyticsScreenViewAction> event)
                    {
                        StandInAnalytics.getInstance().sendScreenView(event.getAction().getScreenId());
                        // Screen views always count as done, for the same reason as events.
                        return true;
                    }
                }),
                new ActionRegistration<>(OkChallenge.class, new ActionCallback<OkChallenge>()
                {
                    @Override
                    public void onEvent(final ActionEvent<? extends OkChallenge> event)
                    {
                        // The dialog must be built on the main thread. challenge completes the
                        // event from its dismiss listener, not here.
                        HandlerHelper.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                challenge(event);
                            }
                        });
                    }
                })
        );
    }

    /** Work that runs on the main thread and says whether it was done. */
    private interface Task<T extends Action>
    {
        /**
         * Returns whether the work was done. A thrown InvalidConfigurationException counts as a
         * failure in onMain.
         */
        boolean run(ActionCallback.ActionEvent<? extends T> event) throws InvalidConfigurationException;
    }

    /**
     * Wraps a Task in an ActionCallback that runs it on a posted runnable and completes the event
     * with its boolean. Every Task in create goes through here.
     */
    private static <T extends Action> Registration onMain(final Class<T> actionClass, final Task<T> task)
    {
        return new ActionRegistration<>(actionClass, new ActionCallback<T>()
        {
            @Override
            public void onEvent(final ActionEvent<? extends T> event)
            {
                HandlerHelper.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        boolean result;
                        try
                        {
                            // Both caught types end in a logged failure. Any other Throwable
                            // escapes, and then no completion is sent.
                            result = task.run(event);
                        }
                        catch (final InvalidConfigurationException | RuntimeException e)
                        {
                            Logger.error(TAG, "Cannot run " + event.getAction(), e);
                            result = false;
                        }
                        // This call sits outside the try, so it runs once whether the task
                        // returned a value or threw one of the caught types.
                        ActionCallback.Results.complete(event, result);
                    }
                });
            }
        });
    }

    /**
     * Returns null when the event has no holder. Callers test the result with instanceof, which is
     * false for null.
     */
    @Nullable
    private static Bindable bindable(final ActionCallback.ActionEvent<?> event)
    {
        final BindableHolder holder = event.getBindableHolder();
        // The holder's own getBindable may also return null.
        return (holder != null) ? holder.getBindable() : null;
    }

    /**
     * A fresh DataBinder is built on each call from the event's component and bindable holder, so
     * expressions see that component's bindings.
     */
    private static DataBinder binder(final ActionCallback.ActionEvent<?> event)
    {
        return new DataBinder.Builder().withComponent(event.getComponent()).withBindableSource(event.getBindableHolder()).build();
    }

    /**
     * Climbs parents for as long as they are BindableComponents, and stops at the first parent
     * that is not.
     */
    private static BindableComponent root(final BindableComponent component)
    {
        BindableComponent root = component;
        while (root.getParent() instanceof BindableComponent)
        {
            root = (BindableComponent) root.getParent();
        }
        // A component whose parent is not a BindableComponent is its own root.
        return root;
    }

    /** Starts another app's activity; false where none takes the intent. */
    private static boolean start(final Context context, final Intent intent)
    {
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK. An Activity keeps the new activity in its own task.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try
        {
            context.startActivity(intent);
            return true;
        }
        catch (final ActivityNotFoundException e)
        {
            // Only ActivityNotFoundException is caught. Other exceptions from startActivity
            // propagate to onMain, which logs them as failures.
            Logger.error(TAG, "Nothing opens " + intent, e);
            return false;
        }
    }

    /** The date in the format, or, with no format, the date's milliseconds. */
    private static long millis(@Nullable final String format, final String date) throws InvalidConfigurationException
    {
        try
        {
            // With a format, the text is parsed in Locale.US, so month and day names read the same
            // on any device. With no format, the text must be a whole number, for example "1500"
            // gives 1500.
            return (format != null) ? new SimpleDateFormat(format, Locale.US).parse(date).getTime() : Long.parseLong(date);
        }
        catch (final ParseException | NumberFormatException e)
        {
            // Both kinds of parse failure become configuration errors for onMain to log.
            throw new InvalidConfigurationException(e);
        }
    }

    /** Keeps the user's sign-in state, and tells the bindings of it. */
    private static boolean signedIn(final boolean signedIn)
    {
        // The state is null when the configuration has no authentication. Then only the bindings
        // are told.
        final AuthenticationState state = ConfigManager.getConfig().getAuthenticationState();
        if (state != null)
        {
            state.setSignedIn(signedIn);
        }
        // Bindings on "app.user" are told after every login attempt, whether it succeeded or
        // failed.
        BindingHub.getInstance().notifyChanged("app.user");
        // The input is returned unchanged, so callers can use the login outcome directly as the
        // action's result.
        return signedIn;
    }

    /** Opens the configured modal over the activity, or closes the open one. */
    private static boolean modal(final ActionCallback.ActionEvent<? extends ModalAction> event) throws InvalidConfigurationException
    {
        final String modalId = event.getAction().getModalId();
        // An open modal closes when the action names it or names no modal, that is, an empty id. A
        // different id leaves it open.
        if (openModal != null && (modalId.isEmpty() || modalId.equals(openModal.first)))
        {
            openModal.second.dismiss();
            openModal = null;
        }
        // Any type other than "OpenModal" only closes, and it reports true even when no modal was
        // open.
        if (!"OpenModal".equals(event.getAction().getActionType()))
        {
            return true;
        }
        // An unknown modal id is thrown as a configuration error, and no dialog is created.
        final Modal modal = (modalId != null) ? ConfigManager.getConfig().getModal(modalId) : null;
        if (modal == null)
        {
            throw new InvalidConfigurationException("No modal " + modalId);
        }
        final Context context = event.getContext();
        // The modal's component is built with the event's component and bindable, so its bindings
        // can read the item that was acted on.
        final BindableComponent component = modal.createComponent(event.getComponent(), bindable(event));
        final Dialog dialog = new Dialog(context);
        // The content fills the dialog's width and wraps its height.
        dialog.setContentView(component.createView(context, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        dialog.show();
        // The dialog is recorded with its id, so a later ModalAction with this id, or with an
        // empty id, can dismiss it.
        openModal = Pair.create(modalId, dialog);
        return true;
    }

    /** Asks the user to confirm the challenge; OK succeeds, dismissing it fails. */
    private static void challenge(final ActionCallback.ActionEvent<? extends OkChallenge> event)
    {
        final Challenge challenge = event.getAction().getChallenge();
        // The one-element array lets the click listener set a flag that the dismiss listener reads
        // later.
        final boolean[] answered = new boolean[1];
        new AlertDialog.Builder(event.getContext())
                .setTitle(challenge.getTitle())
                .setMessage(challenge.getMessage())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        // Only the OK button sets the flag. Any other way of closing the dialog
                        // leaves it false.
                        answered[0] = true;
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(final DialogInterface dialog)
                    {
                        // The dialog is dismissed after an OK click as well as on any other close,
                        // so the event completes once, with true only after OK.
                        ActionCallback.Results.complete(event, answered[0]);
                    }
                })
                .show();
    }

    /**
     * Plays the asset the action is bound to, with the configured player, in the activity's player
     * container; the watch history follows the player.
     */
    private static void play(final ActionCallback.ActionEvent<? extends PlaybackAction> event)
    {
        final PlaybackAction action = event.getAction();
        final Bindable bindable = bindable(event);
        final Object player;
        final PlayableAssetInfo info;
        try
        {
            // The asset is passed only when the bindable is a CMSAsset, and otherwise null. The
            // final argument is false here, while the offline download path passes true.
            info = action.resolvePlayableAssetInfo(event.getContext(), event.getComponent(), (bindable instanceof CMSAsset) ? (CMSAsset) bindable : null, false);
            final JsonObject playerJson = new JsonObject();
            playerJson.addProperty("type", action.getPlayer());
            // The player is whatever delegate the registry creates from a JSON object holding only
            // the action's player type.
            player = DelegationRegistry.getInstance().createDelegate(playerJson);
        }
        catch (final InvalidConfigurationException | RuntimeException e)
        {
            Logger.error(TAG, "Cannot play " + action, e);
            // A failure to resolve the asset or the player completes the event at once, and no
            // fragment work is posted.
            ActionCallback.Results.complete(event, false);
            return;
        }
        HandlerHelper.post(new Runnable()
        {
            @Override
            public void run()
            {
                final Context context = event.getContext();
                // The container exists only where the activity's layout has
                // main_video_player_container.
                final View container = (context instanceof Activity) ? ((Activity) context).findViewById(R.id.main_video_player_container) : null;
                // Playback needs a Fragment that is also a PlayerHost, a FragmentActivity to host
                // it, and the container. If any is missing, the action fails.
                if (!(player instanceof Fragment && player instanceof PlayerHost) || !(context instanceof FragmentActivity) || container == null)
                {
                    Logger.error(TAG, "No player, or no place for it, for " + action);
                    ActionCallback.Results.complete(event, false);
                    return;
                }
                final Bundle arguments = new Bundle();
                // The player reads its asset from the ARGUMENT_ASSET argument, so the arguments
                // are set before the fragment is added.
                arguments.putParcelable(ARGUMENT_ASSET, info);
                ((Fragment) player).setArguments(arguments);
                container.setVisibility(View.VISIBLE);
                // Some shells show their screens in the same container, so only a previous player is replaced.
                final FragmentManager fragments = ((FragmentActivity) context).getSupportFragmentManager();
                // Only the fragment tagged PLAYER_TAG is removed. Other fragments in the container
                // stay.
                final Fragment previous = fragments.findFragmentByTag(BaseScreenActivity.PLAYER_TAG);
                final FragmentTransaction transaction = fragments.beginTransaction();
                if (previous != null)
                {
                    transaction.remove(previous);
                }
                // commitNow runs the transaction right away, so the player is attached before the
                // watch history binds to it.
                transaction.add(R.id.main_video_player_container, (Fragment) player, BaseScreenActivity.PLAYER_TAG).commitNow();
                final WatchHistoryProvider watchHistory = ConfigManager.getInstance().getWatchHistoryProvider();
                if (watchHistory != null)
                {
                    // The player is passed to bindPlayer only when a watch history provider is
                    // configured.
                    bind(watchHistory, (Fragment & PlayerHost) player);
                }
                ActionCallback.Results.complete(event, true);
            }
        });
    }

    /**
     * Takes the player as the intersection type Fragment & PlayerHost, which the cast in play
     * gives it, and hands it to bindPlayer.
     */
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
        final Bindable bindable = bindable(event);
        // A different configuration is selected in the session first, so getCurrentConfig below
        // returns the newly selected one.
        final boolean differentConfig = action.isDifferentConfig();
        if (differentConfig)
        {
            ConfigManager.getConfigSession().select(action.getConfigId());
        }
        final UIConfig config = ConfigManager.getCurrentConfig();
        // A screen activity is started when the configuration changes or the context is not a
        // BaseScreenActivity. Otherwise the current activity shows the screen itself.
        if (differentConfig || !(context instanceof BaseScreenActivity))
        {
            // The intent carries the action and its bindable as extras, along with the extras the
            // action supplies to IntentFactory.
            final Intent intent = IntentFactory.createScreenIntent(context, action.getExtras())
                    .putExtra(BaseScreenActivity.EXTRA_POST_INTENT_ACTION, action)
                    .putExtra(BaseScreenActivity.EXTRA_POST_INTENT_ACTION_BINDABLE, bindable);
            // A context that is not an Activity needs a new task to start the screen activity, as
            // in start.
            if (!(context instanceof android.app.Activity))
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        else
        {
            // With no screen id, the current configuration's default screen is shown.
            final String screenId = (action.getScreenId() != null) ? action.getScreenId() : config.getDefaultScreenId();
            ((BaseScreenActivity) context).showContent(screenId, action.isAutoRemove(), action.getCollection(), bindable, action.getOptions(), action.isClearBackStack());
        }
        // The event completes with true once the activity has been started or the screen has been
        // asked to show.
        ActionCallback.Results.complete(event, true);
    }
}
