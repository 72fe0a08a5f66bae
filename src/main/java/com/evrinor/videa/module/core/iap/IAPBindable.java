/*
 * Resolves "app.purchases" binding fields for a single in-app purchase item, named by its SKU, and
 * hands any other field to a wrapped fallback bindable. registerBindings installs a DataBinder
 * prefix provider. That provider wraps the binder state's bindable in an IAPBindable when a field
 * carries a backtick-quoted SKU, and classifies fields by regex as item details or purchase state.
 * evaluate strips a quoted SKU and checks it against its own. It then looks the field up in a
 * static table of resolvers that read the item and its state from the configured IAPProvider.
 */
package com.evrinor.videa.module.core.iap;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Pair;

import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.ParcelUtils;
import com.evrinor.commonutilities.collections.LookupTable;
import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.config.AppConfig;
import com.evrinor.videa.module.core.config.ConfigLoader;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.BindingResolverFactory;
import com.evrinor.videa.module.core.databinding.BindingValue;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.providers.PrefixBindingProvider;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableCreator;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableSerializer;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.delegation.ModuleDelegate;
import com.evrinor.videa.module.core.helpers.Clock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class IAPBindable implements Bindable
{
    private static final String LOG_TAG = Logger.getTag(IAPBindable.class);

    /**
     * Reads one value from an item and its state; the field passed in is the name with any quoted
     * SKU already removed.
     */
    private interface IAPValueResolver
    {
        String resolve(String field, IAPItem item, IAPItemState state);
    }

    /**
     * Maps exact SKU-free field names to resolvers; "app.purchases.exists" is not in the table and
     * is handled separately by evaluate.
     */
    private static final LookupTable<IAPValueResolver> BINDINGS = new LookupTable<IAPValueResolver>();

    static
    {
        BINDINGS.put("app.purchases.subscribed", new IAPValueResolver()
        {
            @Override
            public final String resolve(final String field, final IAPItem item, final IAPItemState state)
            {
                return Boolean.toString(state.isSubscribed());
            }
        });
        BINDINGS.put("app.purchases.count", new IAPValueResolver()
        {
            @Override
            public final String resolve(final String field, final IAPItem item, final IAPItemState state)
            {
                return Integer.toString(state.getCount());
            }
        });
        BINDINGS.put("app.purchases.description", new IAPValueResolver()
        {
            @Override
            public final String resolve(final String field, final IAPItem item, final IAPItemState state)
            {
                return item.getDescription();
            }
        });
        BINDINGS.put("app.purchases.entitled", new IAPValueResolver()
        {
            @Override
            public final String resolve(final String field, final IAPItem item, final IAPItemState state)
            {
                return Boolean.toString(state.isEntitled());
            }
        });
        BINDINGS.put("app.purchases.expired", new IAPValueResolver()
        {
            @Override
            public final String resolve(final String field, final IAPItem item, final IAPItemState state)
            {
                // With the default state the expiry is Long.MAX_VALUE, which the clock never
                // exceeds, so an item without its own state yields "false".
                return Boolean.toString(Clock.getInstance().getTime(TimeUnit.MILLISECONDS) > state.getExpiryTime());
            }
        });

        BINDINGS.put("app.purchases.image", new IAPValueResolver()
        {
            @Override
            public final String resolve(final String field, final IAPItem item, final IAPItemState state)
            {
                return item.getImage();
            }
        });
        BINDINGS.put("app.purchases.name", new IAPValueResolver()
        {
            @Override
            public final String resolve(final String field, final IAPItem item, final IAPItemState state)
            {
                return item.getName();
            }
        });
        BINDINGS.put("app.purchases.price", new IAPValueResolver()
        {
            @Override
            public final String resolve(final String field, final IAPItem item, final IAPItemState state)
            {
                return item.getPrice();
            }
        });
        BINDINGS.put("app.purchases.sku", new IAPValueResolver()
        {
            @Override
            public final String resolve(final String field, final IAPItem item, final IAPItemState state)
            {
                return item.getSku();
            }
        });
        BINDINGS.put("app.purchases.type", new IAPValueResolver()
        {
            @Override
            public final String resolve(final String field, final IAPItem item, final IAPItemState state)
            {
                return IAPProvider.getTypeName(item);
            }
        });
    }

    public static void registerBindings()
    {
        DataBinder.register(new PrefixBindingProvider("app.purchases", new BindingResolverFactory.BindingResolver()
        {
            @SuppressLint("WrongThread")
            @Override
            public final BindingValue resolve(final DataBinder binder, final String field)
            {
                // Only a field with a non-empty quoted SKU yields a new IAPBindable. Otherwise the
                // binder state's own bindable is returned unchanged. This covers
                // "app.purchases.name" with no SKU, for which splitBindingToken returns null.
                final Pair<String, String> split = splitBindingToken(field);

                return split != null && !TextUtils.isEmpty(split.second) ? createFromSource(split.second, binder.getState().getBindable()) : binder.getState().getBindable();
            }
        }, 2)
        {
            {
                // This instance initializer runs once, when this anonymous provider is built; from
                // then on, each config load registers an IAPProviderListener with that config's
                // provider, if it has one.
                DelegationRegistry.getInstance().addListener(new ModuleDelegate.ModuleDelegateListener()
                {
                    @Override
                    public final void onConfigLoaded(final Application app, final AppConfig config, final ConfigLoader.ConfigLoadListener statusListener)
                    {
                        IAPProvider provider = config.getIAPProvider();

                        if (provider != null)
                        {
                            provider.registerListener(new IAPProvider.IAPProviderListener()
                            {
                            });
                        }
                    }
                });
            }

            @SuppressLint("WrongThread")
            @Override
            public final boolean canResolve(final String field)
            {
                // A field is resolvable when it names either a detail value or a state value.
                return matchesDetailField(field) || matchesStateField(field);
            }

            @SuppressLint("WrongThread")
            @Override
            protected final long getFieldFlags(String field)
            {
                // For example, "app.purchases.count" gives 0|2 = 2 and "app.purchases.`x`.price"
                // gives 1|0 = 1; a field matching both patterns gives 3.
                return (matchesDetailField(field) ? 1 : 0) | (matchesStateField(field) ? 2 : 0);
            }
        });
    }

    /**
     * A null holder is passed on as a null source.
     */
    public static Bindable create(final String sku, final BindableHolder existing)
    {
        return createFromSource(sku, existing != null ? existing.getBindable() : null);
    }

    /**
     * A non-empty SKU always wins. Otherwise the SKU is taken from the source when it is a
     * CMSAsset. If no SKU is found, the source itself is returned; it may be null and is not
     * wrapped.
     */
    public static Bindable createFromSource(final String sku, final Bindable source)
    {
        if (!TextUtils.isEmpty(sku))
        {
            return new IAPBindable(sku, source);
        }
        else
        {
            String extractedSku = extractSku(source);

            //  Try to extract a sku from the given source bindable before just returning what was given
            return !TextUtils.isEmpty(extractedSku) ? new IAPBindable(extractedSku, source) : source;
        }
    }

    /**
     * The SKU this bindable answers for; it is never empty when built through createFromSource or
     * the stream constructor.
     */
    private final String sku;
    /**
     * Answers fields that are neither table entries nor the exists check; may be null.
     */
    private final Bindable fallbackBindable;

    private IAPBindable(final String sku, final Bindable fallback)
    {
        this.sku = sku;
        this.fallbackBindable = fallback;
    }

    /**
     * Returns null, after logging why, whenever a value cannot be produced. Fields are tried in
     * order: the table of item values, then the exists check, then the fallback bindable.
     */
    @Override
    public final String evaluate(final String field)
    {
        //  If a compound field was provided (i.e. app.purchases.`prod.sku.id`.description), we must verify the SKU that the user wishes to query.
        Pair<String, String> split = splitBindingToken(field);

        String subField = field;

        if (split != null)
        {
            // A field with no quoted SKU, or with one naming this SKU, goes on. For example,
            // "app.purchases.`a`.name" evaluated on SKU "a" becomes "app.purchases.name", while on
            // SKU "b" it returns null.
            if (TextUtils.isEmpty(split.second) || this.sku.equals(split.second))
            {
                subField = split.first;

                if (TextUtils.isEmpty(subField))
                {
                    Logger.error(LOG_TAG, "Failed to extract binding from token: " + field);

                    return null;
                }
            }
            else
            {
                Logger.error(LOG_TAG, "Mismatch between requested SKU and generated IAPBindable: Expected: " + this.sku + "; Got: " + split.second);

                return null;
            }
        }

        //  First, check to see if this is an item-specific value...
        IAPValueResolver resolver = BINDINGS.get(subField);

        if (resolver != null)
        {
            IAPProvider provider = ConfigManager.getConfig().getIAPProvider();

            if (provider == null)
            {
                Logger.error(LOG_TAG, "Failed to bind IAP field; no IAPProvider defined: " + subField);
                return null;
            }

            IAPItem item = provider.getItem(this.sku);

            // A missing item triggers a request and returns null for now; the value appears on a
            // later evaluation, once the provider holds the item.
            if (item == null)
            {
                Logger.error(LOG_TAG, "Failed to bind IAP field; no IAPItem for sku is available: sku=[" + this.sku + "], binding=[" + subField + "]; attempting to request item...");
                provider.requestItem(this.sku);

                return null;
            }

            // The default state makes an item without its own state read as count 0, not entitled,
            // not subscribed and not expired.
            IAPItemState itemState = provider.getItemState(this.sku, IAPItemStateImpl.DEFAULT);

            if (itemState == null)
            {
                throw new NullPointerException("Expected item state");
            }

            return resolver.resolve(subField, item, itemState);
        }
        //  ...then check if we are requesting to know if the item exists...
        else if (subField.equals("app.purchases.exists"))
        {
            IAPProvider provider = ConfigManager.getConfig().getIAPProvider();

            if (provider == null)
            {
                Logger.error(LOG_TAG, "Failed to bind IAP field; no IAPProvider defined: " + subField);
                return null;
            }

            // The result tracks only the processing flag. It is "true" whenever this SKU is not
            // being processed, even if the item is absent and was just requested, and "false"
            // while it is processing.
            boolean processing = provider.isProcessing(this.sku);

            //  No point requesting an item that already exists or is processing
            if (!processing && provider.getItem(this.sku) == null)
            {
                // NOT PROCESSING
                provider.requestItem(this.sku);
            }

            return Boolean.toString(!processing);
        }
        //  If this is a field not specific to an item...
        else if (this.fallbackBindable != null)
        {
            String val = this.fallbackBindable.evaluate(subField);

            // An empty value counts as unresolved and falls through to the error log and a null
            // result.
            if (!TextUtils.isEmpty(val))
            {
                return val;
            }
        }

        Logger.error(LOG_TAG, "Could not find a token parser that matches the field: " + subField);

        return null;
    }

    @Override
    public final BindableType getType()
    {
        return BindableType.IAP;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // The write order is marker, SKU, fallback. The Parcel constructor starts reading at the
        // SKU, so the parcel must already be past the marker when readFromParcel runs.
        dest.writeInt(this.getType().getMarker());
        dest.writeString(this.sku);
        dest.writeParcelable(this.fallbackBindable, flags);
    }

    private IAPBindable(Parcel in)
    {
        this.sku = in.readString();
        this.fallbackBindable = in.readParcelable(Bindable.class.getClassLoader());
    }

    public static final Creator<IAPBindable> CREATOR = new BindableCreator()
    {
        @Override
        protected Bindable readFromParcel(final BindableType type, final Parcel data)
        {
            return new IAPBindable(data);
        }

        @Override
        public IAPBindable[] newArray(int size)
        {
            return new IAPBindable[size];
        }
    };

    /**
     * Reads the layout writeTo produces, the SKU and then the serialized fallback; an empty or
     * missing SKU fails with IOException before the fallback is read.
     */
    public IAPBindable(final InputStream is) throws IOException
    {
        final String sku = ParcelUtils.readString(is);

        if (!TextUtils.isEmpty(sku))
        {
            this.sku = sku;
        }
        else
        {
            throw new IOException("Could not read valid sku from InputStream");
        }

        this.fallbackBindable = BindableSerializer.read(is);
    }

    @Override
    public final void writeTo(OutputStream os) throws IOException
    {
        ParcelUtils.writeString(os, this.sku);
        BindableSerializer.write(this.fallbackBindable, os);
    }

    /**
     * Builds app\.purchases\.(`.*`\.)?(description|exists|type|sku|name|image|price), where the
     * optional group admits a quoted SKU; find() accepts the pattern anywhere in the field rather
     * than requiring it to span the whole string.
     */
    private static final Pattern DETAIL_PATTERN = Pattern.compile("app.purchases".replaceAll("\\.", "\\\\.") + "\\.(`.*`\\" + ".)?(description|exists|type|sku|name|image|price)");

    public static boolean matchesDetailField(final String field)
    {
        return DETAIL_PATTERN.matcher(field).find();
    }

    /**
     * Same shape as DETAIL_PATTERN, but for the four state fields.
     */
    private static final Pattern STATE_PATTERN = Pattern.compile("app.purchases".replaceAll("\\.", "\\\\.") + "\\.(`.*`\\" + ".)?(subscribed|count|entitled|expired)");

    public static boolean matchesStateField(final String field)
    {
        return STATE_PATTERN.matcher(field).find();
    }

    /**
     * Returns (field without the quoted SKU, SKU) when the field has a quoted SKU, and (binding,
     * null) for a non-purchase field or the bare prefix. It returns null for empty input or for a
     * purchase field with no quoted SKU, such as "app.purchases.name".
     */
    public static Pair<String, String> splitBindingToken(final String binding)
    {
        if (TextUtils.isEmpty(binding))
        {
            return null;
        }
        else if (!binding.startsWith("app.purchases"))
        {
            return new Pair<String, String>(binding, null);
        }

        if (binding.length() < "app.purchases".length() + 1)
        {
            return new Pair<String, String>(binding, null); // "app.purchases" is not a valid value resolution
        }

        final String remainder = binding.substring("app.purchases".length() + 1);

        // A remainder shorter than two characters, as in "app.purchases." or "app.purchases.x",
        // cannot hold a quoted SKU.
        if (!TextUtils.isEmpty(remainder) && remainder.length() >= 2)
        {
            if (remainder.charAt(0) == '`')
            {
                try
                {
                    // An opening backtick without a closing one leaves endIdx at -1, and the
                    // method falls through to return null.
                    final int endIdx = remainder.indexOf('`', 1);

                    if (endIdx > 0)
                    {
                        final String sku = remainder.substring(1, endIdx);

                        // For example, "app.purchases.``.x" has an empty SKU and is returned
                        // unchanged with no SKU.
                        if (TextUtils.isEmpty(sku))
                        {
                            return new Pair<String, String>(binding, null);
                        }

                        // Skips the SKU plus 3 characters for the two backticks and the dot after
                        // them. For example, in "app.purchases.`prod.sku`.description" the SKU
                        // fills 15..22, so the rest starts at 14+8+3=25, giving
                        // ("app.purchases.description", "prod.sku").
                        return new Pair<String, String>(binding.substring(0, "app.purchases".length() + 1) + binding.substring("app.purchases".length() + 1 + sku.length() + 3), sku);
                    }
                }
                catch (StringIndexOutOfBoundsException e)
                {
                    Logger.error(LOG_TAG, "Failed to separate IAP binding and sku for field: " + binding, e);
                }
            }
        }
        else
        {
            return new Pair<String, String>(binding, null); // just "app.purchases." is not a valid value resolution
        }

        return null;
    }

    /**
     * Only a CMSAsset yields a SKU: the value of the property its source names as the SKU key, or
     * else the asset name. Any other holder, including null, gives null.
     */
    public static String extractSku(Bindable holder)
    {
        if (holder instanceof CMSAsset)
        {
            CMSAsset asset = (CMSAsset) holder;
            final String propertyKeyForSku = asset.getSource().getSkuPropertyKey();

            if (!TextUtils.isEmpty(propertyKeyForSku))
            {
                String propertyValForSku = asset.evaluate(propertyKeyForSku);

                if (!TextUtils.isEmpty(propertyValForSku))
                {
                    return propertyValForSku;
                }
            }

            return asset.getAssetName();
        }

        return null;
    }
}
