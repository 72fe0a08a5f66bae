package com.evrinor.videa.module.core.cms.content.videa;

import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.cms.content.CMSContent;
import com.google.gson.JsonObject;

/** The content of a CMS of type {@code "VIDEA"}. */
public final class VideaContent extends CMSContent
{
    public VideaContent(@NonNull final JsonObject config)
    {
        super(config);
    }
}
