package com.evrinor.videa.module.core.cms.models.assets;

import com.evrinor.videa.module.core.cms.content.CMSContent;
import com.evrinor.videa.module.core.cms.models.contents.NotPlayableException;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo;

import java.util.concurrent.Future;

/**
 * <p>A {@link Bindable} asset within the CMS which hosts {@link CMSContent} content.</p>
 *
 */
public interface CMSAsset<T extends CMSContent> extends Bindable {
   /**
    * <p>Tells whether the asset is available.</p>
    *
    * @return true if available
    */
   boolean isAvailable();

   /**
    * <p>Fetches the main content of this Asset.</p>
    *
    * @return the main Asset content.
    */
   T getSource();

   /**
    * <p>Retrieves the name of the Asset.</p>
    *
    * @return {@link String} representing the name of the Asset.
    */
   String getAssetName();

   /**
    * <p>Retrieves the unique identifier of the Asset.</p>
    *
    * @return {@link String} representing the identity of the Asset.
    */
   String getAssetId();

   /**
    * <p>Retrieves the basic media info for the Asset.</p>
    *
    * @return {@link PlayableAssetInfo} containing the media information required to play the media.
    * @throws NotPlayableException if the Asset cannot be played.
    */
   PlayableAssetInfo getPlayableInfo() throws NotPlayableException;

   /**
    * <p>Prefetches the content referenced in this Asset.</p>
    *
    * @param hintFocused true if the App hints that this Asset is currently focused
    * @return {@link Future} that results in True if success or False otherwise.
    */
   Future<Boolean> prefetch(boolean hintFocused);
}
