/*
 * Generic XML asset holding XmlContent, the XML counterpart of GenericJsonAsset: content, name, id
 * and playable info come from the SimpleXmlAsset delegate, while prefetch succeeds at once without
 * the delegate, the type is GENERIC_XML, the provider name is XML, and CREATOR rebuilds it from an
 * Android parcel.
 */
package com.evrinor.videa.module.core.cms.models.assets.generics;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.async.ImmediateFuture;
import com.evrinor.videa.module.core.cms.content.generic.XmlContent;
import com.evrinor.videa.module.core.cms.models.assets.SimpleXmlAsset;
import com.evrinor.videa.module.core.cms.models.parsers.Parser;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableCreator;
import com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

import org.w3c.dom.Node;

/**
 * <p>Represents an Asset model which hosts a generic XML representation, holding
 * {@link XmlContent} contents.</p>
 *
 */
public final class GenericXmlAsset extends SimpleXmlAsset<XmlContent> {
   /**
    * @see Logger
    */
   private static final String TAG = Logger.getTag(GenericXmlAsset.class);

   // CONSTRUCTORS
   public GenericXmlAsset(Node node) {
      // The DOM node is handed straight to BindableXml; nothing is parsed in this constructor.
      super(node);
   }

   public GenericXmlAsset(InputStream serializedXml) throws IOException {
      super(serializedXml);
   }

   public GenericXmlAsset(Parcel parcel) throws Parser.ParserException {
      super(parcel);
   }

   // BINDABLE ASSET METHODS
   @Override
   public final Future<Boolean> prefetch(boolean hintFocused) {
      // Bypasses the AssetDelegate and returns an ImmediateFuture built with true, ignoring
      // hintFocused.
      return new ImmediateFuture<>(true);
   }

   // BINDABLE METHODS
   @Override
   public final Bindable.BindableType getType() {
      return Bindable.BindableType.GENERIC_XML;
   }

   @Override
   public final PlayableAssetInfo getPlaybackInfo() {
      // Still null, as in SimpleXmlAsset, so generic XML offers no playback info.
      return null;
   }

   @Override
   public final String getProviderName() {
      return "XML";
   }

   // STATIC CLASS FIELDS
   public static final Parcelable.Creator<GenericXmlAsset> CREATOR = new BindableCreator<GenericXmlAsset>() {
      @Override
      protected final GenericXmlAsset readFromParcel(Bindable.BindableType type,
                                                     Parcel parcel) throws Parser.ParserException {
         // Ignores the type argument and reads the parcel through the public parcel constructor
         // and SimpleXmlAsset.
         return new GenericXmlAsset(parcel);
      }

      @Override
      public final GenericXmlAsset[] newArray(int size) {
         // Slots start null; Parcelable.Creator uses this to build typed arrays.
         return new GenericXmlAsset[size];
      }
   };

}
