package com.evrinor.videa.module.core.cms.content.brightcove;

import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.cms.content.CMSContent;
import com.google.gson.JsonObject;

/** The content of a CMS of type {@code "BRIGHTCOVE"}. */
public final class BrightcoveContent extends CMSContent
{
    public BrightcoveContent(@NonNull final JsonObject config)
    {
        super(config);
    }
}
