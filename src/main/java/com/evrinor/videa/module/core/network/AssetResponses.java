/*
 * Turns a CMS response body into a list of assets, using XML or JSON handling as the provider
 * says. For XML, all but the last part of the dotted collection path locate a parent node. Each
 * direct child of that node whose name equals the last part becomes an asset. For JSON, the path
 * selects one element, which is handed whole to the provider's createAssets.
 */
package com.evrinor.videa.module.core.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.cms.models.BindableJson;
import com.evrinor.videa.module.core.cms.models.BindableXml;
import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.cms.models.parsers.xml.XmlParser;
import com.evrinor.videa.module.core.cms.provider.CmsProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/** The responses of CMS requests: the assets they hold. */
public final class AssetResponses
{
    private AssetResponses()
    {
    }

    /**
     * Reads the assets of a response body: the items at the collection path, or the whole body
     * where there is no path. For XML, the last part of the path names the item elements.
     */
    @NonNull
    public static AssetResponse parse(@NonNull final CmsProvider provider, @Nullable final String collectionPath, @NonNull final String body) throws Exception
    {
        if (provider.isXml())
        {
            final List<CMSAsset> assets = new ArrayList<>();
            final Node document = XmlParser.parse(body);
            // The dot is escaped for the regex split. A path made only of dots splits into
            // nothing, so it reads the whole document.
            final List<String> parts = (collectionPath == null || collectionPath.isEmpty()) ? Collections.<String>emptyList() : Arrays.asList(collectionPath.split("\\."));
            if (parts.isEmpty())
            {
                assets.add(provider.createAsset(document.getFirstChild()));
            }
            else
            {
                // For "rss.channel.item", the parent path is rss then channel, and the items are
                // the item children of that node. For a one-part path such as "item", the parent
                // is the document itself.
                final Deque<String> parentPath = new ArrayDeque<>(parts.subList(0, parts.size() - 1));
                final Node parent = parentPath.isEmpty() ? document : BindableXml.findNode(document, parentPath, false);
                // If the parent is not found, the loop runs zero times and the response holds no
                // assets. Only direct children are matched, never deeper descendants.
                final NodeList children = (parent != null) ? parent.getChildNodes() : null;
                for (int i = 0; children != null && i < children.getLength(); i++)
                {
                    if (parts.get(parts.size() - 1).equals(children.item(i).getNodeName()))
                    {
                        assets.add(provider.createAsset(children.item(i)));
                    }
                }
            }
            return new AssetResponse(assets);
        }
        final JsonElement json = new JsonParser().parse(body);
        final JsonElement items = (collectionPath == null || collectionPath.isEmpty()) ? json : BindableJson.getElementAtPath(json, collectionPath);
        // Whatever getElementAtPath returns is passed to createAssets without a check.
        return new AssetResponse(provider.createAssets(items));
    }

    /** The assets of one response. */
    public static final class AssetResponse
    {
        private final List<CMSAsset> assets;

        public AssetResponse(@NonNull final List<CMSAsset> assets)
        {
            // The list is stored as given, not copied, and getAssets returns that same list.
            this.assets = assets;
        }

        @NonNull
        public List<CMSAsset> getAssets()
        {
            return this.assets;
        }
    }
}
