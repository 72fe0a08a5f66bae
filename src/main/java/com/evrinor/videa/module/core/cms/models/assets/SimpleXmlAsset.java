/*
 * Base for CMS assets backed by an XML DOM node and holding one content type, mirroring the JSON
 * base: BindableXml keeps the node, and content, name, id, playable info and prefetching are
 * forwarded to an AssetDelegate that has this asset as its callback.
 */
package com.evrinor.videa.module.core.cms.models.assets;

import android.os.Parcel;

import com.evrinor.videa.module.core.cms.content.CMSContent;
import com.evrinor.videa.module.core.cms.models.BindableXml;
import com.evrinor.videa.module.core.cms.models.contents.NotPlayableException;
import com.evrinor.videa.module.core.cms.models.parsers.Parser;
import com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

import org.w3c.dom.Node;

/**
 * <p>Abstract Base Bindable class for XML assets which host a single content type.</p>
 *
 */
public abstract class SimpleXmlAsset<T extends CMSContent> extends BindableXml implements CMSAsset<T>, AssetDelegate.Callback {
   /**
    * Created only after BindableXml's constructor has returned, so it is null for the whole of
    * that constructor.
    */
   private final AssetDelegate delegate = new AssetDelegate(this);

   public SimpleXmlAsset(Node node) {
      super(node);
   }

   public SimpleXmlAsset(InputStream serializedXml) throws IOException {
      super(serializedXml);
   }

   protected SimpleXmlAsset(Parcel parcel) throws Parser.ParserException {
      super(parcel);
   }

   @Override
   public final T getSource() {
      return this.delegate.getContent();
   }

   @Override
   public final String getAssetName() {
      return this.delegate.getAssetName();
   }

   @Override
   public final String getAssetId() {
      return this.delegate.getAssetId();
   }

   @Override
   public final PlayableAssetInfo getPlayableInfo() throws NotPlayableException {
      return this.delegate.getPlayableInfo();
   }

   /**
    * Not final, so subclasses such as GenericXmlAsset can answer without the delegate.
    */
   @Override
   public Future<Boolean> prefetch(boolean hintFocused) {
      return this.delegate.prefetch(hintFocused);
   }

   /**
    * Reports false unless a subclass overrides it.
    */
   @Override
   public boolean isAvailable() {
      return false;
   }

   @Override
   public PlayableAssetInfo getPlaybackInfo() {
      return null;
   }

}
