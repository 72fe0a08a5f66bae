package com.evrinor.videa.module.core.cms.content.generic;

import android.support.annotation.NonNull;

import com.evrinor.videa.module.core.cms.content.CMSContent;
import com.google.gson.JsonObject;

/** The content of a CMS of type {@code "XML"}. */
public final class XmlContent extends CMSContent
{
    public XmlContent(@NonNull final JsonObject config)
    {
        super(config);
    }
}
