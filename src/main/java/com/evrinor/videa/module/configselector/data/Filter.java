/*
 * Describes which editions to show: a source environment, an optional brand and two bitmasks, one
 * over four card states and one over three device types. matches tests an edition against all
 * three criteria, and describe turns the same fields into a localized, comma-separated summary.
 * Instances are immutable, so changes go through Builder. Builder copies an existing filter,
 * toggles bits and builds a new one, falling back to every bit (15 for cards, 7 for devices)
 * whenever a mask would become zero. Fields are parcelled in a fixed order, and equals and
 * hashCode both cover all four fields.
 */
package com.evrinor.videa.module.configselector.data;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrinor.videa.module.configselector.R;

import java.util.Objects;

public final class Filter implements Parcelable {
    // <editor-fold desc="Parcelable Support">
    public final static Creator<Filter> CREATOR = new Creator<Filter>() {
        // region Parcelable.Creator Implementation
        @Override
        public final Filter createFromParcel(@NonNull Parcel in) {
            // Delegates to the private Parcel constructor, which reads the fields back in the same
            // order writeToParcel wrote them.
            return new Filter(in);
        }

        @Override
        public final Filter[] newArray(int size) {
            // Returns an array of nulls; the Parcel machinery fills it.
            return new Filter[size];
        }
        // endregion
    };

    // region Parcelable Implementation
    @Override
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        // The write order of environment, brand, card flags and device flags must match the
        // private constructor's read order exactly, or every later field is read from the wrong
        // position.
        dest.writeParcelable(this.environment, flags);
        dest.writeString(this.brand);
        dest.writeInt(this.cardFlags);
        dest.writeInt(this.deviceFlags);
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
    // endregion
    // </editor-fold>

    // <editor-fold desc="Environment">
    @NonNull private final Environment environment;

    @NonNull
    public final Environment getEnvironment() {
        return this.environment;
    }
    // </editor-fold>

    // <editor-fold desc="Brand">
    @Nullable private final String brand;

    @Nullable
    public final String getBrand() {
        return this.brand;
    }
    // </editor-fold>

    // <editor-fold desc="Card Flags">
    private final int cardFlags;

    public final int getCardFlags() {
        return this.cardFlags;
    }
    // </editor-fold>

    // <editor-fold desc="Device Flags">
    private final int deviceFlags;

    public final int getDeviceFlags() {
        return this.deviceFlags;
    }
    // </editor-fold>

    public final boolean matches(@NonNull Edition edition) {
        // A null or empty brand matches any brand. Each flag test passes only if every bit of the
        // edition's value is set in this filter's mask. For example, with cardFlags 5 (bits 4 and
        // 1), an edition in state 4 passes, because 5 & 4 == 4, while state 8 fails, because 5 & 8
        // == 0.
        return (TextUtils.isEmpty(this.brand) || edition.getBrand().equals(this.brand))
                && this.hasCardFlag(edition.getState())
                && this.hasDeviceFlag(edition.getDeviceType());
    }

    public final boolean hasCardFlag(int flag) {
        // True only when every bit of flag is present, so a flag of 0 always passes. With
        // cardFlags 6, flag 2 gives true, but flag 3 gives 6 & 3 = 2, which is not 3, so false.
        return ((this.cardFlags & flag) == flag);
    }

    public final boolean hasDeviceFlag(int flag) {
        // Same all-bits test as hasCardFlag, applied to the device mask.
        return ((this.deviceFlags & flag) == flag);
    }

    /**
     * Builds the text from the environment name, then the brand (or the all-brands string), then
     * the card states, then the device types, each segment preceded by ", ".
     */
    public final String describe(@NonNull Context context) {
        StringBuilder descBuilder = new StringBuilder();

        // environment
        descBuilder.append(this.environment.getName());

        // brand
        Resources res = context.getResources();
        if (TextUtils.isEmpty(this.brand)) {
            descBuilder.append(", ");
            descBuilder.append(res.getString(R.string.edition_load_brand_all));
        } else {
            descBuilder.append(", ");
            descBuilder.append(this.brand);
        }

        // card states (15 = all of them)
        if (this.cardFlags == 15) {
            descBuilder.append(", ");
            descBuilder.append(res.getString(R.string.edition_load_card_all));
        } else {
            if (this.hasCardFlag(4)) {
                descBuilder.append(", ");
                descBuilder.append(res.getString(R.string.edition_load_card_needs_review));
            }

            if (this.hasCardFlag(8)) {
                descBuilder.append(", ");
                descBuilder.append(res.getString(R.string.edition_load_card_in_progress));
            }

            if (this.hasCardFlag(2)) {
                descBuilder.append(", ");
                descBuilder.append(res.getString(R.string.edition_load_card_completed));
            }

            if (this.hasCardFlag(1)) {
                descBuilder.append(", ");
                descBuilder.append(res.getString(R.string.edition_load_card_published));
            }
        }

        // device flags (7 = all of them)
        if (this.deviceFlags == 7) {
            descBuilder.append(", ");
            descBuilder.append(res.getString(R.string.edition_load_device_all));
        } else {
            if (this.hasDeviceFlag(1)) {
                descBuilder.append(", ");
                descBuilder.append(res.getString(R.string.edition_load_device_phone));
            }

            if (this.hasDeviceFlag(2)) {
                descBuilder.append(", ");
                descBuilder.append(res.getString(R.string.edition_load_device_tablet));
            }

            if (this.hasDeviceFlag(4)) {
                descBuilder.append(", ");
                descBuilder.append(res.getString(R.string.edition_load_device_tv));
            }
        }

        return descBuilder.toString();
    }

    @Override
    public final String toString() {
        // Gives a debug dump of every field, with each known bit shown as true or false by name.
        return "{" +
                "\nSource Environment: " + this.environment +
                ",\nFiltered Brand Name: " + this.brand +
                ",\nState Flags: [" +
                        "PUBLISHED=" + this.hasCardFlag(1) +
                        ", COMPLETED=" + this.hasCardFlag(2) +
                        ", IN_PROGRESS=" + this.hasCardFlag(8) +
                        ", NEEDS_REVIEW=" + this.hasCardFlag(4) +
                "]\n},\nDevice Flags: [" +
                        "PHONE=" + this.hasDeviceFlag(1) +
                        ", TABLET=" + this.hasDeviceFlag(2) +
                        ", TV=" + this.hasDeviceFlag(4) +
                "]\n}";
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Filter) {
            Filter otherFilter = (Filter)obj;
            // TextUtils.equals handles null brands. A null brand and an empty brand still compare
            // unequal here, although matches treats both as any brand.
            return otherFilter.cardFlags == this.cardFlags
                    && otherFilter.deviceFlags == this.deviceFlags
                    && TextUtils.equals(otherFilter.brand, this.brand)
                    && otherFilter.environment.equals(this.environment);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Hashes the same four fields that equals compares, so equal filters always produce equal
        // hashes.
        return Objects.hash(this.cardFlags, this.deviceFlags, this.brand, this.environment);
    }

    /**
     * Stores the masks exactly as given. The zero-to-all fallback is applied only by Builder's set
     * and remove methods.
     */
    public Filter(@NonNull Environment environment, @Nullable String brand, int cardFlags, int deviceFlags) {
        this.environment = environment;
        this.brand = brand;
        this.cardFlags = cardFlags;
        this.deviceFlags = deviceFlags;
    }

    // <editor-fold desc="Parcelable Support">
    private Filter(@NonNull Parcel in) {
        // Environment's class loader is passed so its nested Parcelable can be recreated; the read
        // order mirrors writeToParcel.
        this.environment = in.readParcelable(Environment.class.getClassLoader());
        this.brand = in.readString();
        this.cardFlags = in.readInt();
        this.deviceFlags = in.readInt();
    }
    // </editor-fold>

    public final static class Builder {
        // <editor-fold desc="Environment">
        @NonNull private Environment environment;

        public final Builder setEnvironment(@NonNull Environment env) {
            this.environment = env;
            return this;
        }

        /**
         * Relies on environment being set; the only constructor copies it from an existing filter.
         */
        public final boolean hasEnvironment(@NonNull Environment env) {
            return this.environment.equals(env);
        }
        // </editor-fold>

        // <editor-fold desc="Brand">
        @Nullable private String brand;

        public final Builder setBrand(@NonNull String brand) {
            this.brand = brand;
            return this;
        }

        public final Builder clearBrand() {
            // A null brand makes the built filter match editions of any brand.
            this.brand = null;
            return this;
        }

        public final boolean matchesBrand(@Nullable String brand) {
            return TextUtils.equals(this.brand, brand);
        }
        // </editor-fold>

        // <editor-fold desc="Card Flags">
        private int cardFlags;

        public final Builder addCardFlag(int flag) {
            // OR-ing the bit keeps all bits already set, and adding the same bit twice has no
            // effect.
            this.cardFlags |= flag;
            return this;
        }

        public final Builder removeCardFlag(int flag) {
            // For example, with cardFlags 4, removing 4 leaves 0, and the mask is reset to 15, so
            // the filter never ends up matching no card state.
            this.cardFlags &= ~flag;
            if (this.cardFlags == 0) {
                // no state left: fall back to all card states
                this.cardFlags = 15;
            }

            return this;
        }

        public final Builder setCardFlags(int flags) {
            // A zero mask is stored as 15 (all four states), the same fallback used by
            // removeCardFlag.
            this.cardFlags = (flags == 0 ? 15 : flags);

            return this;
        }

        public final boolean hasCardFlags(int flag) {
            return ((this.cardFlags & flag) == flag);
        }
        // </editor-fold>

        // <editor-fold desc="Device Flags">
        private int deviceFlags;

        public final Builder addDeviceFlag(int flag) {
            // Same OR behaviour as addCardFlag, applied to the device mask.
            this.deviceFlags |= flag;
            return this;
        }

        public final Builder removeDeviceFlag(int flag) {
            // For example, with deviceFlags 2, removing 2 leaves 0, and the mask becomes 7 (phone,
            // tablet and TV).
            this.deviceFlags &= ~flag;
            if (this.deviceFlags == 0) {
                // no device left: fall back to all device types
                this.deviceFlags = 7;
            }

            return this;
        }

        public final Builder setDeviceFlags(int flags) {
            // A zero mask is stored as 7, matching the fallback in removeDeviceFlag.
            this.deviceFlags = (flags == 0 ? 7 : flags);

            return this;
        }

        public final boolean hasDeviceFlags(int flag) {
            return ((this.deviceFlags & flag) == flag);
        }
        // </editor-fold>

        public Builder(@NonNull Filter oldFilter) {
            // Copies every field, so calling build() without changes yields a filter equal to
            // oldFilter.
            this.environment = oldFilter.getEnvironment();
            this.brand = oldFilter.getBrand();
            this.cardFlags = oldFilter.getCardFlags();
            this.deviceFlags = oldFilter.getDeviceFlags();
        }

        public final Filter build() {
            return new Filter(this.environment, this.brand, this.cardFlags, this.deviceFlags);
        }
    }
}
