/*
 * Builds a paged resolver that gets its source bindables from a nested collection resolver and
 * turns each one into an IAPBindable keyed by a SKU. fetchPage starts the nested resolver's
 * asynchronous page fetch and blocks the calling thread on a latch until the callback has stored
 * either the page or a failure. It then rethrows any failure and derives one SKU per nested
 * bindable, either by evaluating skuPath against that bindable or with IAPBindable.extractSku.
 * Entries without a SKU, or whose created Bindable is not an IAPBindable, are logged and dropped.
 * The base state, the nested resolver and skuPath are parcelled in the same order that the parcel
 * constructor reads them.
 */
package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.commonutilities.ArrayUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.results.ResultHolder;
import com.evrinor.commonutilities.async.CallableFutureTask;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.commonutilities.functions.Converter;
import com.evrinor.videa.module.core.expressions.BindableJsonUtils;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.iap.IAPBindable;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * IAPBindableResolver transforms a set of input source Bindable objects, and transforms each Bindable
 *   into their corresponding IAPBindable instances.
 *
 */
public final class IAPBindableResolver extends BaseBindableResolver {
    // CONSTANTS

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<IAPBindableResolver> CREATOR = new Parcelable.Creator<IAPBindableResolver>() {
        @Override
        public IAPBindableResolver createFromParcel(Parcel parcel) {
            return new IAPBindableResolver(parcel);
        }

        @Override
        public IAPBindableResolver[] newArray(int i) {
            return new IAPBindableResolver[i];
        }
    };

    // MEMBERS

    @NonNull
    private final BindableResolver collectionResolver;

    /**
     * Binding expression evaluated against each nested bindable to get its SKU. When it is null or
     * empty, the SKU comes only from IAPBindable.extractSku.
     */
    @Nullable
    private final String skuPath;

    // CONSTRUCTORS

    public IAPBindableResolver(JsonObject json, BindableFilter primaryFilter, BindableFilter secondaryFilter) throws InvalidConfigurationException {
        super(primaryFilter, secondaryFilter, BindableJsonUtils.getExpressions(json));

        // The nested resolver is created from the "collection" object of the same configuration,
        // and its page supplies every source bindable.
        this.collectionResolver = DelegationRegistry.getInstance().createBindableResolver(json.getAsJsonObject("collection"));
        this.skuPath = JsonUtils.getString(json, "skuPath");
    }

    private IAPBindableResolver(Parcel parcel) {
        // Base state is read first because writeToParcel writes it first, followed by
        // collectionResolver and then skuPath.
        super(parcel);

        //noinspection ConstantConditions
        this.collectionResolver = parcel.readParcelable(BindableResolver.class.getClassLoader());
        this.skuPath = parcel.readString();
    }

    // OVERRIDDEN

    /**
     * Retrieves the required fields needed for the resolver from the provided Component / Bindable
     *   during Bindable resolution.
     * @return A String array representing the key fields required by this resolver during Bindable resolution.
     */
    @Override
    @NonNull
    public String[] getRequiredKeys() {
        // Joins this resolver's keys with the nested resolver's keys, so a consumer learns what
        // either stage needs.
        return ArrayUtils.concat(super.getRequiredKeys(), this.collectionResolver.getRequiredKeys());
    }

    /**
     * @see BaseBindableResolver#fetchPage(Context, BindableComponent, Bindable, List) 
     */
    @Override
    protected BindableResolver.ResultPage fetchPage(Context pContext, BindableComponent pSourceComponent, Bindable pSourceBindable, List<ResolverChain> pFallbackChain) throws InterruptedException {
        // A count of one lets this synchronous method wait for the asynchronous fetch. onComplete
        // counts down in finally, so the wait ends on success and on failure alike.
        final CountDownLatch latch = new CountDownLatch(1);
        final ResultHolder<BindableResolver.ResultPage> result = new ResultHolder<>();
        final ResultHolder.ExceptionResult<RuntimeException> error = new ResultHolder.ExceptionResult<>();
        final CallableFutureTask.FutureCallback<BindableResolver.ResultPage> pageListener = new CallableFutureTask.FutureCallback<BindableResolver.ResultPage>() {
            @Override
            public void onComplete(Future<BindableResolver.ResultPage> pTask) {
                try {
                    result.set(pTask.get());
                } catch (InterruptedException | CancellationException pE) {
                    // Interruption or cancellation is stored rather than thrown, because an
                    // exception raised in the callback would never reach the waiting thread.
                    error.setException(pE);
                } catch (ExecutionException pE) {
                    final Throwable cause = pE.getCause();
                    // A non-Exception cause, such as an Error, is wrapped in a new Exception.
                    // Otherwise the ExecutionException itself is stored.
                    error.setException((cause != null && !(cause instanceof Exception)) ? new Exception(cause) : pE);
                } finally {
                    latch.countDown();
                }
            }
        };

        HandlerHelper.execute(collectionResolver.fetchPageAsync(pContext, pSourceComponent, pSourceBindable, pageListener));
        // Blocks until onComplete has run. An interrupt during this wait leaves fetchPage as an
        // InterruptedException.
        latch.await();

        // A failure captured by the callback surfaces here, wrapped in a RuntimeException, before
        // the result is read.
        error.rethrow(new Converter<Throwable, RuntimeException>() {
            @Override
            public RuntimeException convert(final Throwable pE) {
                return new RuntimeException(pE);
            }
        });

        final ResultPage page = result.get();
        // A null page and a page with null bindables both end in the NullPointerException below.
        // An empty list passes and yields an empty result.
        final List<Bindable> nestedBindables = page != null ? page.getBindables() : null;
        if(nestedBindables == null) {
            throw new NullPointerException("No nested bindables fetched from the provided collection: " + collectionResolver);
        }

        final List<Bindable> iapBindables = new ArrayList<>(nestedBindables.size());
        // Checked once for the whole loop; null and empty skuPath are treated alike.
        final boolean noSkuPath = TextUtils.isEmpty(skuPath);
        for(final Bindable source : nestedBindables) {
            String sku;
            if(noSkuPath) {
                sku = IAPBindable.extractSku(source);
            } else {
                // The binder is built from this nested bindable alone, so skuPath resolves against
                // its data rather than against the source component.
                final DataBinder evalSource = new DataBinder.Builder().withBindable(source).build();
                sku = evalSource.evaluate(skuPath);

                // An empty evaluation falls back to extraction, so a bindable that lacks the
                // configured path can still produce a SKU.
                if(TextUtils.isEmpty(sku)) {
                    Logger.debug(tag, "Could not resolve binding path in nested bindable for sku binding: " + skuPath);
                    sku = IAPBindable.extractSku(source);
                }
            }

            if(!TextUtils.isEmpty(sku)) {
                final Bindable b = IAPBindable.createFromSource(sku, source);

                // createFromSource may return a plain Bindable, so only IAPBindable instances are
                // kept.
                if(b instanceof IAPBindable) {
                    iapBindables.add(b);
                } else {
                    Logger.debug(tag, "Could not resolve IAPBindable for sku: " + sku);
                }
            } else {
                Logger.debug(tag, "Could not resolve sku for IAPBindable in nested bindable: " + source);
            }
        }

        // The result carries the caller's component, source bindable and fallback chain, and may
        // hold fewer items than nestedBindables.
        return new ResolvedBindables(iapBindables, pSourceComponent, pSourceBindable, pFallbackChain);
    }

    /**
     * @see Parcelable#writeToParcel(Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        // Written right after the base state, matching the order of the parcel constructor.
        out.writeParcelable(collectionResolver, flags);
        out.writeString(skuPath);
    }

    /**
     * @see Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Whether or not this BindableResolver is paged. An implementor may implement BindableResolver
     *   returning resolved bindables across multiple pages.
     * @return If true, this BindableResolver is paged; if false, this BindableResolver is not paged.
     */
    @Override
    public boolean isPaged() {
        return true;
    }
}
