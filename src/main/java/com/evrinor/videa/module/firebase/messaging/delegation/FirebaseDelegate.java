/*
 * Reads the link extra that FirebaseListeners puts on the launch intent of a tapped notification
 * and, when it is present, starts an ACTION_VIEW intent for that link aimed at
 * ViewIntentParseActivity. As a module delegate it asks for no permissions.
 */
package com.evrinor.videa.module.firebase.messaging.delegation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.evrinor.videa.module.core.activities.ViewIntentParseActivity;
import com.evrinor.videa.module.core.delegation.ModuleDelegate;
import com.evrinor.videa.module.core.permissions.Explanation;
import com.evrinor.videa.module.core.permissions.Permission;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/** The messaging module's part in the app's start: a launch from a message opens its link. */
public final class FirebaseDelegate implements ModuleDelegate
{
    @Override
    public boolean handleIntent(final Activity activity)
    {
        // A launch from one of the module's notifications carries the link under KEY_LINK, and a
        // plain launcher start does not.
        final String link = activity.getIntent().getStringExtra(FirebaseListeners.KEY_LINK);
        if (link == null)
        {
            // No link means this delegate did not handle the intent.
            return false;
        }
        // The explicit component keeps the view inside the app at ViewIntentParseActivity, with
        // the link as the intent's data URI, rather than letting the system pick any app for the
        // URI.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link), activity, ViewIntentParseActivity.class));
        return true;
    }

    @Override
    public List<Pair<Explanation, Set<Permission>>> getPermissionSets()
    {
        // Empty list: this module needs no runtime permissions.
        return Collections.emptyList();
    }
}
