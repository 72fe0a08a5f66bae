/*
 * Base for CMS assets backed by one JSON object and holding one content type. BindableJson keeps
 * the JSON, while content, name, id, playable info and prefetching are forwarded to an
 * AssetDelegate that gets this asset as its callback; subclasses add type and provider details and
 * may replace prefetch.
 */
package com.evrinor.videa.module.core.cms.models.assets;

import android.os.Parcel;

import com.evrinor.videa.module.core.cms.content.CMSContent;
import com.evrinor.videa.module.core.cms.models.BindableJson;
import com.evrinor.videa.module.core.cms.models.contents.NotPlayableException;
import com.evrinor.videa.module.core.cms.models.parsers.Parser;
import com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

/**
 * <p>Abstract Base Bindable class for JSON assets which host a single content type.</p>
 *
 */
public abstract class SimpleJsonAsset<T extends CMSContent> extends BindableJson implements CMSAsset<T>, AssetDelegate.Callback {

   /**
    * Field initializers run after the superclass constructor returns, so this delegate is still
    * null while BindableJson's constructor runs.
    */
   private final AssetDelegate delegate = new AssetDelegate(this);

   public SimpleJsonAsset(JsonObject serializedJson) {
      super(serializedJson);
   }

   public SimpleJsonAsset(InputStream serializedJson) throws IOException {
      super(serializedJson);
   }

   protected SimpleJsonAsset(Parcel parcel) throws Parser.ParserException {
      super(parcel);
   }

   /**
    * Final, as are the name, id and playable-info getters, so every subclass reads these through
    * the delegate.
    */
   @Override
   public final T getSource() {
      return delegate.getContent();
   }

   @Override
   public final String getAssetName() {
      return delegate.getAssetName();
   }

   @Override
   public final String getAssetId() {
      return delegate.getAssetId();
   }

   @Override
   public final PlayableAssetInfo getPlayableInfo() throws NotPlayableException {
      return delegate.getPlayableInfo();
   }

   /**
    * Left overridable so a subclass can answer prefetch without going through the delegate.
    */
   @Override
   public Future<Boolean> prefetch(boolean hintFocused) {
      return this.delegate.prefetch(hintFocused);
   }

   @Override
   public boolean isAvailable() {
      return false;
   }

   @Override
   public PlayableAssetInfo getPlaybackInfo() {
      return null;
   }

}
