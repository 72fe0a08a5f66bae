/*
 * Videa-typed JSON asset that, on top of the delegate-backed behaviour of SimpleJsonAsset, keeps
 * the "availabilities" array of its JSON as a field. Each of the three constructors lets the
 * superclass set up the JSON first and then pulls the array out of it, while CREATOR rebuilds the
 * asset from an Android parcel.
 */
package com.evrinor.videa.module.core.cms.models.assets.videa;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.videa.module.core.cms.content.videa.VideaContent;
import com.evrinor.videa.module.core.cms.models.assets.SimpleJsonAsset;
import com.evrinor.videa.module.core.cms.models.parsers.Parser;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Represents an Asset model which hosts a Videa video representation.</p>
 *
 */
public final class VideaAsset extends SimpleJsonAsset<VideaContent> {
   /**
    * @see com.evrinor.commonutilities.Logger
    */
   private static final String TAG = Logger.getTag(VideaAsset.class);

   /**
    * Set once per instance from the "availabilities" key of the asset JSON.
    */
   private final JsonArray availabilities;

   // CONSTRUCTORS
   public VideaAsset(JsonObject serializedJson) {
      super(serializedJson);
      // Read straight from the argument instead of through getJsonObject().
      this.availabilities = JsonUtils.getJsonArray(serializedJson, "availabilities");
   }

   public VideaAsset(InputStream serializedJson) throws IOException {
      super(serializedJson);
      // The JSON exists only after super() has parsed the stream, so it is fetched through
      // getJsonObject().
      this.availabilities = JsonUtils.getJsonArray(getJsonObject(), "availabilities");
   }

   /**
    * Protected in a final class, so reachable from CREATOR and from classes in this package.
    */
   protected VideaAsset(Parcel parcel) throws Parser.ParserException {
      super(parcel);
      this.availabilities = JsonUtils.getJsonArray(getJsonObject(), "availabilities");
   }

   // BINDABLE METHODS
   @Override
   public final Bindable.BindableType getType() {
      return Bindable.BindableType.VIDEA;
   }

   @Override
   public final String getProviderName() {
      return "Videa";
   }

   // STATIC CLASS FIELDS
   public static final Parcelable.Creator<VideaAsset> CREATOR = new BindableCreator<VideaAsset>() {
      @Override
      protected final VideaAsset readFromParcel(Bindable.BindableType type,
                                                Parcel parcel) throws Parser.ParserException {
         return new VideaAsset(parcel);
      }

      @Override
      public final VideaAsset[] newArray(final int size) {
         return new VideaAsset[size];
      }
   };

}
