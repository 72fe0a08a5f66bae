/*
 * Turns an incoming view intent into a screen launch. onCreate sends the app through ResetActivity
 * when it is not yet initialized. Otherwise it splits the URI into path components and query
 * parameters, and uses the scheme and path prefix to choose between two handlers. handleConfigPath
 * takes ids and base64 JSON, while handleScreenPath takes names and plain query overrides. Each
 * handler shows a parsing layout and does its work in a runnable given to HandlerHelper.execute.
 * It ends in launchScreen, which starts the screen activity in a cleared task and finishes this
 * one, or in postError, which restarts through ResetActivity.
 */
package com.evrinor.videa.module.core.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.evrinor.commonutilities.ArrayUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.videa.module.core.AppConstants;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.activities.lifecycle.ResetActivity;
import com.evrinor.videa.module.core.cms.models.BindableJson;
import com.evrinor.videa.module.core.components.listeners.actions.Action;
import com.evrinor.videa.module.core.components.listeners.actions.NavigationAction;
import com.evrinor.videa.module.core.config.UIConfig;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;
import com.evrinor.videa.module.core.databinding.bindables.BindableWrapper;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableResolver;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.delegation.IntentFactory;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Parses deep link URIs and launches the requested screen or action.<br>
 * If the application has not been initialized yet, the intent is forwarded through
 * {@link ResetActivity} first.<br>
 * Supported path forms:<br>
 *  - [prefix]/configId/[config id]/screenId/[screen id]?action=[base64]&amp;collection=[base64]<br>
 *  - /config/[config name]/screen/[screen name]/collection/[collection name]?[query overrides]<br>
 */
public final class ViewIntentParseActivity extends BaseActivity {

    /**
     * When true, showParseLayout skips setContentView; onDestroy puts it back to false.
     */
    private boolean layoutShown = false;

    /**
     * The scheme decides two things: whether the request is a config request, and how many leading
     * path components to drop before the handler reads them. For example, the path
     * "/config/main/screen/home" splits into ["", "config", "main", "screen", "home"]. With a cut
     * of 1, handleScreenPath receives ["config", "main", "screen", "home"].
     */
    @Override
    protected final void onCreate(Bundle a_savedInstanceState) {
        super.onCreate(a_savedInstanceState);

        Intent intent = getIntent();

        // These early checks run before any handler is scheduled, so they call finishWithError
        // directly rather than going through postError.
        if (intent == null) {
            this.finishWithError(new NullPointerException("No intent supplied to activity"));
            return;
        }

        // When the app is not initialized, the URI is never parsed here; the intent only rides
        // along as an extra and this activity finishes at once.
        if (!ConfigManager.getInstance().isInitialized()) {

            Logger.warn(this.TAG,
                    "We have not been initialized; going through initialization path before parsing intent");

            Intent i = ResetActivity.createIntent(this.getApplication());
            // The key is a plain string literal, so the reader of this extra must use exactly the
            // same text.
            i.putExtra("ViewIntentParseActivity.INTENT_EXTRA_FORWARD_INTENT", intent);
            this.startActivity(i);

            // finalize
            this.finish();

            return;
        }

        Uri uri = intent.getData();

        Logger.debug(this.TAG, "Received Uri: " + uri);

        // A view intent without data gives nothing to parse, so it is treated as an error rather
        // than defaulting to a screen.
        if (uri == null) {
            this.finishWithError(new NullPointerException("No Uri could be found in intent"));
            return;
        }

        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        String[] split_path;

        // Uri.getPath can be null, for example for opaque URIs. A path starting with "/" splits
        // with a leading empty string, and this is why every branch below cuts at least one
        // component.
        if (path != null) {
            split_path = path.split("/");
        } else {
            split_path = new String[0];
        }

        // Each parameter name maps to all of its values in order, so "?tag=a&tag=b" gives tag ->
        // [a, b]. Names with one value become JSON primitives later, and repeated names become
        // arrays.
        Map<String, List<String>> queryParams = new HashMap<>();
        for (String param : uri.getQueryParameterNames()) {
            queryParams.put(param, uri.getQueryParameters(param));
        }

        // A relative URI has no scheme, and it cannot be matched against any branch below.
        if (scheme == null) {
            this.finishWithError(new IllegalStateException("Missing scheme"));
            return;
        }

        // Every branch that does not return assigns both values, so they are always set before the
        // copy below.
        boolean isConfig;
        int pathCutIndex;
        if (scheme.equals(this.getString(R.string.deep_link_scheme_videa)) || scheme.equals(AppConstants.DEEP_LINK_SCHEME)) {
            if (split_path.length >= 2 && path != null) {
                // This is a text prefix test on the raw path, not a component match. A cut of 2
                // drops the leading empty string and exactly one more component.
                if (path.startsWith(this.getString(R.string.deep_link_path_prefix))) {
                    // we've confirmed a configuration request
                    isConfig = true;
                    // skip the leading empty component and the path prefix
                    pathCutIndex = 2;
                } else {
                    isConfig = false;
                    pathCutIndex = 1;
                }
            } else {
                // the path is too short to hold the prefix
                isConfig = false;
                pathCutIndex = 1;
            }
        } else if (scheme.equals(this.getString(R.string.deep_link_app_indexing_scheme))) {

            // App indexing paths need three components, and a cut of 3 drops the leading empty
            // string plus two components before the configId/screenId tokens.
            if (split_path.length >= 3 &&
                    path != null &&
                    path.startsWith(this.getString(R.string.deep_link_app_indexing_path_prefix))) {
                // we've confirmed a configuration request
                isConfig = true;
                // for app indexing, we have an additional root path component
                pathCutIndex = 3;
            } else {
                isConfig = false;
                pathCutIndex = 1;
            }

        } else if (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https") || scheme.equals(this.getString(R.string.deep_link_scheme_studio))) {
            // these schemes never result in a configuration request
            isConfig = false;
            pathCutIndex = 1;
        } else {
            // Any other scheme stops here, before the host or path is looked at.
            this.finishWithError(new IllegalStateException("Invalid scheme found: " + scheme));
            return;
        }

        // drop the leading path components
        String[] final_path_components = new String[Math.max(0, split_path.length - pathCutIndex)];
        // The Math.max above keeps the length at zero when the cut exceeds split_path, for example
        // a null path (length 0) with a cut of 1. A negative size would otherwise throw.
        if (final_path_components.length > 0) {
            System.arraycopy(split_path, pathCutIndex, final_path_components, 0, final_path_components.length);
        }

        // The host is only checked for config requests; screen requests accept any host.
        if (isConfig) {
            // check to see if the host actually matches what we expect.
            if (TextUtils.equals(host, AppConstants.DEEP_LINK_HOST)) {
                this.handleConfigPath(final_path_components, queryParams);
            } else {
                this.finishWithError(new IllegalStateException("Invalid host found: " + host + " - Expecting: " + AppConstants.DEEP_LINK_HOST));
            }
        } else {
            this.handleScreenPath(final_path_components, queryParams);
        }
    }

    /**
     * The path is read as keyword/value pairs in any order, and a repeated keyword overwrites the
     * earlier value. A keyword with no value after it, such as ["screen", "home", "config"], reads
     * past the end of the array. The IndexOutOfBoundsException handler below turns that into a
     * parse error. Missing tokens fall back to the current config and its default screen.
     */
    private void handleScreenPath(final String[] a_path, Map<String, List<String>> a_query) {
        Logger.debug(this.TAG,
                "Got Action-based path / query request: " + ViewIntentParseActivity.describeRequest(a_path, a_query));

        // show the parsing layout
        this.showParseLayout();

        // finally, process the request
        HandlerHelper.execute(new Runnable() {
            @Override
            public void run() {
                String configName = null;
                String screenName = null;
                String collectionName = null;

                int intParseOffset = 0;
                try {
                    while (intParseOffset < a_path.length) {
                        String subpath = a_path[intParseOffset++];

                        // An empty component, as produced by "//" in the path, reaches the default
                        // case and fails like an unknown token.
                        switch (subpath) {
                            case "config":
                                configName = a_path[intParseOffset++];
                                break;
                            case "screen":
                                screenName = a_path[intParseOffset++];
                                break;
                            case "collection":
                                collectionName = a_path[intParseOffset++];
                                break;
                            default:
                                // Errors inside the runnable go through postError, which hands
                                // finishWithError to HandlerHelper.post instead of calling it
                                // directly.
                                IntentParseException ex = new IntentParseException(
                                        "Unknown token encountered in path: " + subpath);
                                ViewIntentParseActivity.this.postError(ex);
                                return;
                        }
                    }

                    UIConfig uiConfig;

                    // grab the config
                    if (TextUtils.isEmpty(configName)) {
                        Logger.warn(ViewIntentParseActivity.this.TAG,
                                "Defaulting to current UIConfig. Are you sure this is what you want?");

                        uiConfig = ConfigManager.getCurrentConfig();
                    } else {
                        // An unknown config name is fatal: the exception is caught below and
                        // reported as a navigation failure.
                        uiConfig = ConfigManager.getRegistry().findByName(configName);

                        if (uiConfig == null) {
                            throw new InvalidConfigurationException(
                                    "Failed to locate target UIConfig by name: " + configName);
                        }
                    }

                    // and now we need to grab the screen id
                    String gotoId;

                    // grab screen id
                    if (TextUtils.isEmpty(screenName)) {
                        // if there isn't a screen name, just choose the default screen in the UIConfig
                        Logger.warn(ViewIntentParseActivity.this.TAG,
                                "Defaulting to default screen within UIConfig (" + uiConfig +
                                        ") . Are you sure this is what you want?");

                        gotoId = uiConfig.getDefaultScreenId();
                    } else {
                        // An unknown screen name, unlike an unknown config name, is not fatal. It
                        // is logged and replaced by the config's default screen.
                        gotoId = uiConfig.findScreenId(screenName);

                        if (TextUtils.isEmpty(gotoId)) {
                            Logger.error(ViewIntentParseActivity.this.TAG,
                                    "Failed to find a screen matching requested name: " + screenName +
                                            ". Using default screen of UIConfig (" + uiConfig + ").");
                            gotoId = uiConfig.getDefaultScreenId();
                        }
                    }

                    BindableResolver resolver = null;

                    // A collection is optional. Without one, the resolver stays null and is passed
                    // as null to NavigationAction.create.
                    if (!TextUtils.isEmpty(collectionName)) {
                        resolver = ConfigManager.getRegistry().createResolver(collectionName);

                        if (resolver == null) {
                            throw new InvalidConfigurationException(
                                    "Failed to locate collection reference with name: " + collectionName);
                        }
                    }

                    BindableJson json = null;

                    // now check query parameters
                    if (!a_query.isEmpty()) {
                        // Each parameter with one value becomes a string primitive, and each with
                        // several becomes a string array; an empty value list adds nothing. For
                        // example, "?title=Hi&tag=a&tag=b" gives {"title":"Hi","tag":["a","b"]}.
                        // With no query at all, json stays null.
                        JsonObject overrides = new JsonObject();
                        for (Map.Entry<String, List<String>> entry : a_query.entrySet()) {
                            List<String> values = entry.getValue();

                            int count = values.size();

                            if (count == 1) {
                                overrides.add(entry.getKey(), new JsonPrimitive(values.get(0)));
                            } else if (count > 1) {
                                JsonArray array = new JsonArray();

                                for (String value : values) {
                                    array.add(value);
                                }

                                overrides.add(entry.getKey(), array);
                            }
                        }

                        json = new BindableJson(overrides);
                    }

                    // The config is addressed by the id of the resolved UIConfig, even when the
                    // path named it by name.
                    NavigationAction action = NavigationAction.create(uiConfig.getId(), gotoId, resolver);

                    // launch the screen depending on configuration
                    ViewIntentParseActivity.this.launchScreen(action, json);
                } catch (IndexOutOfBoundsException a_e) {
                    // This is reached when a keyword is the last path component and no value
                    // follows it.
                    IntentParseException ex = new IntentParseException("Could not decode UI Config / Screen Id from path: " +
                            ViewIntentParseActivity.describeRequest(a_path, a_query));
                    ViewIntentParseActivity.this.postError(ex);
                } catch (InvalidConfigurationException a_e) {
                    IntentParseException ex = new IntentParseException(
                            "Could not handle navigation action to target screen: " +
                                    ViewIntentParseActivity.describeRequest(a_path, a_query));
                    ViewIntentParseActivity.this.postError(ex);
                }
            }
        });
    }

    /**
     * The path holds only configId/screenId pairs, and both are optional. The query's "action" and
     * "collection" values carry URL-safe base64 JSON, which becomes an Action and a
     * BindableResolver through DelegationRegistry. Without an action, a navigation to the
     * requested or default screen is built. The resolver is then either fed into a
     * NavigationAction or used to fetch one Bindable for any other action.
     */
    private void handleConfigPath(final String[] a_path, Map<String, List<String>> a_query) {
        Logger.debug(this.TAG,
                "Got Action-based path / query request: " + ViewIntentParseActivity.describeRequest(a_path, a_query));

        // show the parsing layout
        this.showParseLayout();

        // finally, process the request
        HandlerHelper.execute(new Runnable() {
            @Override
            public void run() {
                String configId = null;
                String screenId = null;

                int intParseOffset = 0;
                try {
                    while (intParseOffset < a_path.length) {
                        String subpath = a_path[intParseOffset++];

                        switch (subpath) {
                            case "configId":
                                configId = a_path[intParseOffset++];
                                break;
                            case "screenId":
                                screenId = a_path[intParseOffset++];
                                break;
                            default:
                                IntentParseException ex = new IntentParseException(
                                        "Unknown token encountered in path: " + subpath);
                                ViewIntentParseActivity.this.postError(ex);
                                return;
                        }
                    }

                    // we expect that the configId and screenId may be optional (will rely on defaults)

                    if (TextUtils.isEmpty(configId)) {
                        // use the current UIConfig on the device
                        configId = ConfigManager.getCurrentConfig().getId();
                    }

                    // The second check covers a current config whose id is itself empty.
                    if (TextUtils.isEmpty(configId)) {
                        ViewIntentParseActivity.this.postError(
                                new IntentParseException("A valid UIConfig could not be determined."));
                        return;
                    }

                    // at this point, we can look for an action or a bindable resolver in the query
                    List<String> action = a_query.get("action");
                    // Only the first value of each parameter is decoded; repeats are ignored.
                    List<String> collection = a_query.get("collection");

                    // go ahead and do the decode now
                    String actionJson = null;
                    String collectionJson = null;
                    // Any literal "%3D"/"%3d" text is removed before decoding, and URL_SAFE
                    // expects '-' and '_' in place of '+' and '/'. A missing parameter decodes to
                    // an empty string, not null, which the isEmpty checks below rely on.
                    // Base64.decode throws IllegalArgumentException on bad input, and that error
                    // is posted as it is.
                    try {
                        actionJson = new String(action == null || action.isEmpty() ? new byte[0] :
                                Base64.decode(action.get(0).replaceAll("%3[dD]", ""), Base64.URL_SAFE),
                                Charset.defaultCharset());
                        collectionJson = new String(collection == null || collection.isEmpty() ? new byte[0] :
                                Base64.decode(collection.get(0).replaceAll("%3[dD]", ""), Base64.URL_SAFE),
                                Charset.defaultCharset());
                    } catch (IllegalArgumentException ex) {
                        ViewIntentParseActivity.this.postError(ex);
                        return;
                    }

                    Action parsedAction;
                    BindableResolver resolver = null;

                    // Any RuntimeException in this block ends in the same posted error. That
                    // includes a Gson syntax error, a JSON root that is not an object
                    // (getAsJsonObject throws), or a failed registry lookup.
                    try {
                        // The resolver is built before the action so that the default
                        // NavigationAction in the else branch can take it.
                        if (!TextUtils.isEmpty(collectionJson)) {
                            resolver = DelegationRegistry.getInstance().createBindableResolver(new JsonParser().parse(collectionJson).getAsJsonObject());
                        }

                        // When an action is given, the screenId from the path is not used.
                        if (!TextUtils.isEmpty(actionJson)) {
                            parsedAction = DelegationRegistry.getInstance().createAction(new JsonParser().parse(actionJson).getAsJsonObject());
                        } else {
                            // if an action wasn't provided, create one that just goes to the requested screen
                            if (TextUtils.isEmpty(screenId)) {
                                // use the main screen specified in the to-be-shown config
                                screenId = ConfigManager.getRegistry().getById(configId).getDefaultScreenId();
                            }

                            parsedAction = NavigationAction.create(configId, screenId, resolver);
                        }
                    } catch (RuntimeException ex) {
                        ViewIntentParseActivity.this.postError(new IntentParseException(
                                "Could not extract default Screen ID from target UIConfig: " +
                                        describeRequest(a_path, a_query), ex));
                        return;
                    }

                    BindableHolder bindable = null;

                    // if we were provided a resolver, grab an instance of Bindable if we didn't get a NavigationAction
                    if (resolver != null) {
                        // Only non-navigation actions need a concrete Bindable, because a
                        // NavigationAction takes the resolver itself.
                        if (!(parsedAction instanceof NavigationAction)) {
                            Logger.debug(ViewIntentParseActivity.this.TAG, "A BindableResolver is defined; attempting " +
                                    "to fetch Bindable to pass to ActionHandler...");

                            try {
                                // FutureTask.run executes the work on the calling thread, so get()
                                // afterwards returns at once with the result. get() throws
                                // ExecutionException if that work failed.
                                FutureTask<Bindable> task = resolver.findFirstAsync(ViewIntentParseActivity.this,
                                        null, null, null);

                                // run it on this thread
                                task.run();

                                // and wait for the result
                                Bindable resolved = task.get();

                                // store an ad-hoc wrapper
                                bindable = new BindableWrapper(resolved);
                            } catch (InterruptedException | IllegalStateException | ExecutionException ex) {
                                Logger.error(ViewIntentParseActivity.this.TAG, "Failed to fetch Bindable for action", ex);
                                ViewIntentParseActivity.this.postError(ex);
                                return;
                            }

                            Logger.debug(ViewIntentParseActivity.this.TAG,
                                    "Successfully fetched Bindable for action: " + bindable);
                        } else {
                            // wrap the NavigationAction with a different BindableResolver
                            Logger.debug(ViewIntentParseActivity.this.TAG, "A BindableResolver is defined; replacing " +
                                    "NavigationAction implementation with target BindableResolver");
                            // This also covers a NavigationAction decoded from the action JSON:
                            // its resolver is replaced by the one from the collection parameter.
                            parsedAction = NavigationAction.withResolver((NavigationAction) parsedAction, resolver);
                        }
                    }

                    // NavigationAction.create above takes the config id, and other actions get
                    // none. For those actions the session selection is switched to configId before
                    // launch.
                    if (!(parsedAction instanceof NavigationAction)) {
                        ConfigManager.getConfigSession().select(configId);
                    }

                    // launch the screen depending on configuration
                    ViewIntentParseActivity.this.launchScreen(parsedAction, bindable != null ? bindable.getBindable() : null);
                } catch (IndexOutOfBoundsException a_e) {
                    IntentParseException ex = new IntentParseException("Could not decode UI Config / Screen Id from path: " +
                            ViewIntentParseActivity.describeRequest(a_path, a_query));
                    ViewIntentParseActivity.this.postError(ex);
                } catch (InvalidConfigurationException a_e) {
                    IntentParseException ex = new IntentParseException(
                            "Could not handle navigation action to target screen: " +
                                    ViewIntentParseActivity.describeRequest(a_path, a_query));
                    ViewIntentParseActivity.this.postError(ex);
                }
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when starting from the Application context. With
     * CLEAR_TASK, the screen becomes the root of a fresh task. This activity's own task is then
     * removed on API 21 and above, or its affinity is finished on older releases.
     */
    private void launchScreen(Action a_action, Bindable a_actionBindable) {
        // launch the screen depending on configuration
        Intent intent = IntentFactory.createScreenIntent(this.getApplicationContext(), null);
        // Both extra keys are plain string literals that the screen activity must read with the
        // same text. The bindable extra may be null.
        intent.putExtra("ScreenActivity.BUNDLE_POST_INTENT_ACTION", a_action);
        intent.putExtra("ScreenActivity.BUNDLE_POST_INTENT_ACTION_BINDABLE", a_actionBindable);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // start new activity with Application context
        this.getApplication().startActivity(intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.finishAndRemoveTask();
        } else {
            this.finishAffinity();
        }
    }

    /**
     * setContentView is only called while layoutShown is false.
     */
    private void showParseLayout() {
        if (this.layoutShown) {
            return;
        }

        // show the parsing layout
        this.setContentView(R.layout.activity_config_parse);
    }

    /**
     * Resetting the flag lets a new instance show the layout again.
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();

        this.layoutShown = false;
    }

    /**
     * This is a checked exception used only to carry messages, and sometimes a cause, into
     * postError and finishWithError.
     */
    private final class IntentParseException extends Exception {

        public IntentParseException(String message) {
            super(message);
        }

        public IntentParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Builds the log text used in debug and error messages, for example "Path: [config, main]",
     * then a newline, then "Query Params: [tag -> ...], [x -> ...]". Entries follow HashMap
     * iteration order, and commas go only between entries.
     */
    private static String describeRequest(String[] a_path, Map<String, List<String>> a_query) {
        StringBuilder sb = new StringBuilder();

        sb.append("Path: ");
        sb.append(Arrays.toString(a_path));
        sb.append("\n");
        sb.append("Query Params: ");

        Iterator<Map.Entry<String, List<String>>> it = a_query.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, List<String>> entry = it.next();
            sb.append("[");
            sb.append(entry.getKey());
            sb.append(" -> ");
            sb.append(ArrayUtils.join(entry.getValue()));
            sb.append("]");

            if (it.hasNext()) {
                sb.append(", ");
            }
        }

        return sb.toString();
    }

    /**
     * Work inside the handler runnables reports failures here, and finishWithError runs later
     * through HandlerHelper.post.
     */
    private void postError(final Throwable a_error) {
        HandlerHelper.post(new Runnable() {
            @Override
            public void run() {
                ViewIntentParseActivity.this.finishWithError(a_error);
            }
        });
    }

    /**
     * Logs the failure and restarts through ResetActivity. The isFinishing check stops a second
     * error from starting another reset once the activity is already on its way out. A null error
     * is logged as an invalid intent.
     */
    private void finishWithError(Throwable a_error) {
        Logger.error(this.TAG, "Failed to run " + ViewIntentParseActivity.this.getClass().getSimpleName() +
                (a_error == null ? ": invalid intent provided" : ": " + a_error.getMessage()), a_error);

        if (this.isFinishing()) {
            Logger.error(this.TAG, "Ignoring error; we are already finishing");
            return;
        }

        Intent intent = ResetActivity.createIntent(this.getApplication());
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Lowercases with the default locale and turns each single space into a hyphen, so "My Screen"
     * becomes "my-screen" and "A  B" becomes "a--b". A null name returns null.
     */
    public static String toSlug(String a_name) {
        return a_name != null ? a_name.toLowerCase().replaceAll(" ", "-") : null;
    }
}
