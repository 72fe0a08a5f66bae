package com.evrinor.videa.module.core.cms.source;

import android.net.Uri;
import android.support.annotation.NonNull;

/** Turns the location a CMS gives for an asset's media into the one a player can open. */
public interface CmsAssetResolver
{
    @NonNull
    Uri resolve(@NonNull Uri uri);
}
