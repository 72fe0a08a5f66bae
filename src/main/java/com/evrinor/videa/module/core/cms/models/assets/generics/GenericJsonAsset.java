/*
 * Generic JSON asset holding JsonContent. It inherits delegate-backed content, name, id and
 * playable info from SimpleJsonAsset, but replaces prefetch with an immediate success, reports the
 * GENERIC_JSON type and the JSON provider name, and can be rebuilt from an Android parcel through
 * CREATOR.
 */
package com.evrinor.videa.module.core.cms.models.assets.generics;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.async.ImmediateFuture;
import com.evrinor.videa.module.core.cms.content.generic.JsonContent;
import com.evrinor.videa.module.core.cms.models.assets.SimpleJsonAsset;
import com.evrinor.videa.module.core.cms.models.parsers.Parser;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableCreator;
import com.evrinor.videa.module.core.videoplayers.data.PlayableAssetInfo;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

/**
 * <p>Represents an Asset model which hosts a generic JSON representation, holding
 * {@link JsonContent} contents.</p>
 *
 */
public final class GenericJsonAsset extends SimpleJsonAsset<JsonContent> {
   /**
    * @see Logger
    */
   private static final String TAG = Logger.getTag(GenericJsonAsset.class);

   // CONSTRUCTORS
   public GenericJsonAsset(JsonObject serializedJson) {
      super(serializedJson);
   }

   public GenericJsonAsset(InputStream serializedJson) throws IOException {
      super(serializedJson);
   }

   /**
    * Public, unlike BrightcoveAsset's parcel constructor, so other code may also build one
    * directly from a parcel.
    */
   public GenericJsonAsset(Parcel parcel) throws Parser.ParserException {
      super(parcel);
   }

   // SIMPLEJSONASSET METHODS
   @Override
   public final Future<Boolean> prefetch(boolean hintFocused) {
      // Never reaches the AssetDelegate: returns an ImmediateFuture built with true, whatever
      // hintFocused is.
      return new ImmediateFuture<>(true);
   }

   // BINDABLE METHODS
   @Override
   public final Bindable.BindableType getType() {
      return Bindable.BindableType.GENERIC_JSON;
   }

   @Override
   public final String getProviderName() {
      return "JSON";
   }

   @Override
   public final PlayableAssetInfo getPlaybackInfo() {
      // Returns null, as SimpleJsonAsset does, so no playback info is offered for generic JSON.
      return null;
   }

   // STATIC CLASS FIELDS
   public static final Parcelable.Creator<GenericJsonAsset> CREATOR = new BindableCreator<GenericJsonAsset>() {
      @Override
      protected final GenericJsonAsset readFromParcel(Bindable.BindableType type,
                                                      Parcel parcel) throws Parser.ParserException {
         // The type argument is not used; the parcel is read back by the public parcel
         // constructor.
         return new GenericJsonAsset(parcel);
      }

      @Override
      public final GenericJsonAsset[] newArray(int size) {
         return new GenericJsonAsset[size];
      }
   };

}
