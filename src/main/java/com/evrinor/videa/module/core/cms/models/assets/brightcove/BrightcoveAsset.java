/*
 * Brightcove-typed JSON asset that keeps all content, id, name, playable-info and prefetch
 * behaviour from SimpleJsonAsset and its delegate, and adds only the BRIGHTCOVE type, the provider
 * name and Android parcel support through CREATOR.
 */
package com.evrinor.videa.module.core.cms.models.assets.brightcove;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrinor.commonutilities.Logger;
import com.evrinor.videa.module.core.cms.content.brightcove.BrightcoveContent;
import com.evrinor.videa.module.core.cms.models.assets.SimpleJsonAsset;
import com.evrinor.videa.module.core.cms.models.parsers.Parser;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableCreator;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Represents an Asset model which hosts a Brightcove video representation.</p>
 *
 */
public final class BrightcoveAsset extends SimpleJsonAsset<BrightcoveContent> {
   /**
    * @see com.evrinor.commonutilities.Logger
    */
   private static final String TAG = Logger.getTag(BrightcoveAsset.class);

   // CONSTRUCTORS
   public BrightcoveAsset(JsonObject serializedJson) {
      super(serializedJson);
   }

   public BrightcoveAsset(InputStream serializedJson) throws IOException {
      super(serializedJson);
   }

   /**
    * Private, so code outside this class rebuilds an asset from a parcel only through CREATOR.
    */
   private BrightcoveAsset(Parcel parcel) throws Parser.ParserException {
      super(parcel);
   }

   // BINDABLE METHODS
   @Override
   public final Bindable.BindableType getType() {
      // Prefetch is not overridden here, so for this type it still goes through the AssetDelegate.
      return Bindable.BindableType.BRIGHTCOVE;
   }

   @Override
   public final String getProviderName() {
      return "Brightcove";
   }

   // STATIC CLASS FIELDS
   public static final Parcelable.Creator<BrightcoveAsset> CREATOR = new BindableCreator<BrightcoveAsset>() {
      @Override
      protected final BrightcoveAsset readFromParcel(Bindable.BindableType type,
                                                     Parcel parcel) throws Parser.ParserException {
         // The type argument is ignored; the parcel goes straight to the private constructor,
         // which reads it through SimpleJsonAsset and BindableJson.
         return new BrightcoveAsset(parcel);
      }

      @Override
      public final BrightcoveAsset[] newArray(int size) {
         // Array slots start as null; Parcelable.Creator uses this to build typed arrays.
         return new BrightcoveAsset[size];
      }
   };

}
