/*
 * Declares a parcelable data-binding value that reports its kind as a BindableType and can write
 * itself to a byte stream. Each type carries a one-byte marker, and fromMarker turns a marker back
 * into its constant by scanning values() in order.
 */
package com.evrinor.videa.module.core.databinding.bindables;

import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.evrinor.videa.module.core.databinding.BindingValue;

import java.io.IOException;
import java.io.OutputStream;

public interface Bindable extends Parcelable, BindingValue
{
    enum BindableType
    {
        @Deprecated SYSTEM((byte)0),
        @Deprecated SESSION((byte)1),
        @Deprecated LOCAL_STORAGE((byte)2),
        @Deprecated APP_INFO((byte)3),
        @Deprecated USER_PROFILE((byte)4),
        @Deprecated SCREEN((byte)5),
        @Deprecated COMPONENT((byte)6),
        @Deprecated ENVIRONMENT((byte)7),
        @Deprecated STRINGS((byte)8),
        @Deprecated FUNCTIONS((byte)9),
        @Deprecated CMS((byte)10),
        @Deprecated INTERNAL((byte)11),

        JSON((byte)20),
        VIDEA((byte)21),
        THE_PLATFORM((byte)22),
        THE_PLATFORM_ENTERTAINMENT((byte)23),
        TRUELOGIC((byte)24),
        GENERIC_JSON((byte)25),

        @Deprecated
        AKAMAI_PVOC_ITEM((byte)26),
        @Deprecated
        TVN((byte)27),

        VIMOND((byte)28),
        IAP((byte)29),
        BRIGHTCOVE((byte)30),

        XML((byte)31),
        GENERIC_XML((byte)32),

        @Deprecated HALLMARK((byte)33),
        @Deprecated VINSON((byte)34),
        @Deprecated DHX((byte)35),

        EPG_DATA((byte)36),

        CLIENT_INTEGRATION((byte)126),

        RESERVED((byte)127);

        /**
         * Byte tag for this type. The values shown are all distinct, so fromMarker finds at most
         * one match. Some ranges are left unassigned, for example 12 to 19 and 37 to 125.
         */
        private final byte marker;

        BindableType(final byte marker)
        {
            this.marker = marker;
        }

        public final byte getMarker()
        {
            return this.marker;
        }

        public static BindableType fromMarker(byte marker)
        {
            for(BindableType type : BindableType.values())
            {
                if(type.marker == marker)
                {
                    return type;
                }
            }
            // Any unassigned byte, such as 15 or 50, ends here. Callers that handle an unknown
            // marker must catch NullPointerException, not IllegalArgumentException.
            throw new NullPointerException("Could not determine BindableType from byte marker");
        }
    }

    @NonNull
    BindableType getType();

    /**
     * Writes this value's serialized form to the given stream and propagates any I/O failure as
     * IOException.
     */
    void writeTo(@NonNull OutputStream outStream) throws IOException;
}
