package com.evrinor.videa.module.core.cms.content.generic;

import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.cms.content.CMSContent;
import com.google.gson.JsonObject;

/** The content of a CMS of type {@code "JSON"}. */
public final class JsonContent extends CMSContent
{
    public JsonContent(@NonNull final JsonObject config)
    {
        super(config);
    }
}
