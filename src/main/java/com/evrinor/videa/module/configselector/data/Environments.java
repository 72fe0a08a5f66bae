/*
 * Lists two selectable environments, each a label with a base URI read from string resources
 * through the app bootstrap instance, and marks the first as the default.
 */
package com.evrinor.videa.module.configselector.data;

import android.net.Uri;

import com.evrinor.commonutilities.AppBootstrap;
import com.evrinor.videa.module.configselector.R;

/** The environments the selector offers; their base URLs are settings. */
public final class Environments
{
    /**
     * Resolved once, when the class is initialised; a later change to the strings is not seen.
     */
    public static final Environment[] environments = {
        new Environment("Production", Uri.parse(AppBootstrap.getInstance().getString(R.string.edition_environment_production))),
        new Environment("Staging", Uri.parse(AppBootstrap.getInstance().getString(R.string.edition_environment_staging))),
    };
    /**
     * Index into environments, so Production is the default.
     */
    public static final int defaultEnvironmentIndex = 0;

    private Environments()
    {
    }
}
