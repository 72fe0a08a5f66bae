package com.evrinor.videa.module.core.cms.sources.vimond;

import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.cms.content.CMSContent;
import com.google.gson.JsonObject;

/** The content of a CMS of type {@code "VIMOND"}. */
public final class VimondSource extends CMSContent
{
    public VimondSource(@NonNull final JsonObject config)
    {
        super(config);
    }
}
