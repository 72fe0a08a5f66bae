/*
 * Immutable edition record parsed from a JSON object and tagged with its environment and account
 * id. The constructor maps the state and type strings to single-bit ints, which the comparator,
 * the label and color helpers and the activity's filter defaults all share. getEndpoint asks the
 * environment for the config URI built from the account id and client config id. Parcelable
 * support lets editions pass between components, with fields written and read in one fixed order.
 */
package com.evrinor.videa.module.configselector.data;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrinor.videa.module.configselector.R;
import com.google.gson.JsonObject;

import java.util.Comparator;

public final class Edition implements Parcelable
{
    private final Environment environment;
    private final String accountId;
    /**
     * id, app and brandId are read only by toString and the parcel code.
     */
    private final String id;
    private final String name;
    private final String app;
    private final String brand;
    private final String brandId;
    private final int deviceType;
    private final String clientConfigId;
    private final int state;

    // construction

    @SuppressWarnings("WeakerAccess")
    public Edition(Environment environment, String accountId, JsonObject edition)
    {
        // Every field is read through JsonObject.get, so a missing key yields null and the chained
        // call throws, while an unknown state or type throws directly. The catch wraps any of
        // these in one IllegalArgumentException, so callers see a single exception type.
        this.environment = environment;
        this.accountId = accountId;
        try
        {
            this.id = edition.get("id").getAsString();
            this.name = edition.get("name").getAsString();
            this.app = edition.get("app").getAsString();
            this.brand = edition.get("brand").getAsString();
            this.brandId = edition.get("brandId").getAsString();
            this.clientConfigId = edition.get("clientConfigId").getAsString();

            // interpret the state enum value
            final String stateName = edition.get("state").getAsString();
            // Each state gets its own bit, though not in the order the names appear here:
            // PUBLISHED 1, COMPLETED 2, NEED_REVIEW 4, IN_PROGRESS 8. An ascending state sort
            // follows these numbers.
            switch (stateName)
            {
                case "PUBLISHED":
                {
                    this.state = 1;
                    break;
                }
                case "NEED_REVIEW":
                {
                    this.state = 4;
                    break;
                }
                case "IN_PROGRESS":
                {
                    this.state = 8;
                    break;
                }
                case "COMPLETED":
                {
                    this.state = 2;
                    break;
                }
                default:
                {
                    throw new IllegalArgumentException("Unhandled state: " + stateName);
                }
            }

            // interpret the device type enum value
            final String deviceType = edition.get("type").getAsString();
            // Device types also get distinct bits: mobile 1, tablet 2, tv 4.
            switch (deviceType)
            {
                case "mobile":
                {
                    this.deviceType = 1;
                    break;
                }
                case "tablet":
                {
                    this.deviceType = 2;
                    break;
                }
                case "tv":
                {
                    this.deviceType = 4;
                    break;
                }
                default:
                {
                    throw new IllegalArgumentException("Unhandled device type: " + deviceType);
                }
            }
        }
        catch (RuntimeException ex)
        {
            // malformed edition data is reported as an invalid argument
            throw new IllegalArgumentException(ex);
        }
    }

    // -- accessors --

    public final String getAccountId()
    {
        return this.accountId;
    }

    public final String getName()
    {
        return this.name;
    }

    public final String getBrand()
    {
        return brand;
    }

    public final int getState()
    {
        return this.state;
    }

    public final int getDeviceType()
    {
        return this.deviceType;
    }

    public final String getClientConfigId()
    {
        return this.clientConfigId;
    }

    // getters -> wrappers ============================================================================================

    public final Uri getEndpoint()
    {
        // The URI is rebuilt on each call from the environment, the account id and the client
        // config id.
        return this.environment.getConfigUri(this);
    }

    // object support =================================================================================================

    @Override
    public final String toString()
    {
        // Calls getEndpoint, so printing an edition also builds its URI.
        return "{\nSource Environment: " + this.environment + ",\n" +
                "Account Id: " + this.accountId + ",\n" +
                "ID: " + this.id + ",\n" +
                "Name: " + this.name + ",\n" +
                "App: " + this.app + ",\n" +
                "Brand: " + this.brand + ",\n" +
                "BrandID: " + this.brandId + ",\n" +
                "State: " + this.state + ",\n" +
                "Type: " + this.deviceType + ",\n" +
                "Config ID: " + this.clientConfigId + ",\n" +
                "Endpoint: " + this.getEndpoint() + "\n}";
    }

    // comparator ======================================================================================================

    @SuppressWarnings("WeakerAccess")
    public static Comparator<Edition> comparator(final Context context)
    {
        // the sorting preferences are read once, when the comparator is created

        return new Comparator<Edition>()
        {
            // Sort keys are fixed when the comparator is created, so later preference changes need
            // a new comparator.
            private final boolean sortByState = SortPreferences.sortByState(context);
            private final boolean ascending = SortPreferences.ascending(context);
            private final boolean sortByBrand = SortPreferences.sortByBrand(context);
            private final boolean sortByDevice = SortPreferences.sortByDevice(context);
            private final boolean sortByName = SortPreferences.sortByName(context);

            @Override
            public int compare(Edition edition1,
                               Edition edition2)
            {
                return this.compareEditions(edition1, edition2);
            }

            // Keys run in a fixed order: state, brand, device, name. Each enabled key decides as
            // soon as the two editions differ in it, and with every key off or tied the result is
            // 0.
            private int compareEditions(Edition edition1,
                                        Edition edition2)
            {
                // State

                if (this.sortByState && (edition1.state != edition2.state))
                {
                    // Values lie between 1 and 8, so the subtraction cannot overflow; for example,
                    // PUBLISHED against IN_PROGRESS gives 1 - 8 = -7 ascending and 7 descending.
                    return (this.ascending) ? (edition1.state - edition2.state) : (edition2.state - edition1.state);
                }

                // Brand

                if (this.sortByBrand && !TextUtils.equals(edition1.brand, edition2.brand) && (String.CASE_INSENSITIVE_ORDER.compare(edition1.brand, edition2.brand) != 0))
                {
                    // Brand is always ascending, whatever the ascending flag. Brands differing
                    // only in case tie here, and the later keys decide.
                    return String.CASE_INSENSITIVE_ORDER.compare(edition1.brand, edition2.brand);
                }

                // Device

                if (this.sortByDevice && (edition1.deviceType != edition2.deviceType))
                {
                    // Device order ignores the ascending flag: mobile 1, tablet 2, tv 4.
                    return (edition1.deviceType - edition2.deviceType);
                }

                // Name

                if (this.sortByName)
                {
                    // Name is the last key and decides even when the names tie, returning 0 then.
                    return String.CASE_INSENSITIVE_ORDER.compare(edition1.name, edition2.name);
                }

                return 0; // equal
            }
        };
    }

    // Parcelable support ==============================================================================================

    private Edition(Parcel in)
    {
        // Reads must follow writeToParcel's order exactly, including deviceType before
        // clientConfigId and state last; changing one side alone shifts every later field.
        this.environment = in.readParcelable(Environment.class.getClassLoader());
        this.accountId = in.readString();
        this.id = in.readString();
        this.name = in.readString();
        this.app = in.readString();
        this.brand = in.readString();
        this.brandId = in.readString();
        this.deviceType = in.readInt();
        this.clientConfigId = in.readString();
        this.state = in.readInt();
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest,
                                    int flags)
    {
        dest.writeParcelable(this.environment, flags);
        dest.writeString(this.accountId);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.app);
        dest.writeString(this.brand);
        dest.writeString(this.brandId);
        dest.writeInt(this.deviceType);
        dest.writeString(this.clientConfigId);
        dest.writeInt(this.state);
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the private parcel constructor.
     */
    @SuppressWarnings({"WeakerAccess", "CreatorInitializer"})
    public static final Creator<Edition> CREATOR = new Creator<Edition>()
    {
        @Override
        public Edition createFromParcel(Parcel in)
        {
            return new Edition(in);
        }

        @Override
        public Edition[] newArray(int size)
        {
            return new Edition[size];
        }
    };

    // static utils

    public static String getStateLabel(Context context,
                                       int state)
    {
        // Expects a single state bit; any other value, including a combination such as 3, gets the
        // unknown label.
        final Resources resources = context.getResources();
        switch (state)
        {
            case 1:
            {
                return resources.getString(R.string.edition_load_card_published);
            }
            case 4:
            {
                return resources.getString(R.string.edition_load_card_needs_review);
            }
            case 8:
            {
                return resources.getString(R.string.edition_load_card_in_progress);
            }
            case 2:
            {
                return resources.getString(R.string.edition_load_card_completed);
            }
            default:
            {
                return resources.getString(R.string.unknown);
            }
        }
    }

    /**
     * Returns 0, a fully transparent color int, for any value outside the four states.
     */
    public static int getStateColor(Context context,
                                    int state)
    {
        final Resources resources = context.getResources();

        switch (state)
        {
            case 1:
            {
                return resources.getColor(R.color.edition_load_card_published_fill);
            }
            case 4:
            {
                return resources.getColor(R.color.edition_load_card_needs_review_fill);
            }
            case 8:
            {
                return resources.getColor(R.color.edition_load_card_in_progress_fill);
            }
            case 2:
            {
                return resources.getColor(R.color.edition_load_card_completed_fill);
            }
        }

        return 0;
    }

    public static String getDeviceLabel(Context context,
                                        int deviceFlags)
    {
        // Despite the parameter name, only the single values 1, 2 and 4 match; a combined mask
        // such as 3 gets the unknown label.
        final Resources resources = context.getResources();
        switch (deviceFlags)
        {
            case 1:
            {
                return resources.getString(R.string.edition_load_device_phone);
            }
            case 2:
            {
                return resources.getString(R.string.edition_load_device_tablet);
            }
            case 4:
            {
                return resources.getString(R.string.edition_load_device_tv);
            }
            default:
            {
                return resources.getString(R.string.unknown);
            }
        }
    }

}
