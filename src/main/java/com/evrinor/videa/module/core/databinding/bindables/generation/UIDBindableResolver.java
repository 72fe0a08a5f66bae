package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrinor.commonutilities.ArrayUtils;
import com.evrinor.commonutilities.DisplayUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.videa.module.core.cms.models.assets.CMSAsset;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.network.AssetRequestFactory;
import com.evrinor.videa.module.core.network.AssetResponses;
import com.evrinor.videa.module.core.network.NetworkInitializer;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * A {@link BindableResolver} implementation which is used to acquire bindable collections by
 * requesting the assets for a list of unique IDs provided by the subclass.
 *
 */
public abstract class UIDBindableResolver extends CollectionBindableResolver
{
    /**
     * Request URL template; every "{uid}" in it is replaced with one uid or with the joined uid
     * list.
     */
    private final String link;
    private final BindableResolverRange range;

    /**
     * Constructs an instance of this resolver using its {@link JsonObject} definition.
     *
     * @param obj          the {@link JsonObject} which defines the data for this resolver
     * @param chainFilter  the {@link BindableFilter} to apply to every {@link ResolverChain} for
     *                     which this resolver belongs
     * @param bindableFilter
     *                     the {@link BindableFilter} to apply to the resolved {@link Bindable}
     *                     instances in this resolver
     * @throws InvalidConfigurationException
     *         if there happened to be any missing/invalid configuration in the constructed json
     */
    protected UIDBindableResolver(final JsonObject obj,
                                  final BindableFilter chainFilter,
                                  final BindableFilter bindableFilter) throws InvalidConfigurationException
    {
        this(obj, chainFilter, bindableFilter, true, true);
    }

    /**
     * Constructs an instance of this resolver using its {@link JsonObject} definition.
     * <br/>
     *
     * This constructor differs from {@link #UIDBindableResolver(JsonObject, BindableFilter, BindableFilter)}
     * as it allows choosing the flag handed to the {@link CollectionBindableResolver} and whether a
     * {@link BindableResolverRange} filter limits the UID list instead of being applied as the bindable filter.
     *
     * @param obj          the {@link JsonObject} which defines the data for this resolver
     * @param chainFilter  the {@link BindableFilter} to apply to every {@link ResolverChain} for
     *                     which this resolver belongs
     * @param bindableFilter
     *                     the {@link BindableFilter} to apply to the resolved {@link Bindable}
     *                     instances in this resolver
     * @param rangeFilterFirst
     *                      flag passed on to the {@link CollectionBindableResolver} constructor
     * @param useFilterForBindableRange
     *                      whether a {@link BindableResolverRange} bindable filter limits our UID list
     *                      instead of being applied as the bindable filter
     * @throws InvalidConfigurationException
     *         if there happened to be any missing/invalid configuration in the constructed json
     */
    protected UIDBindableResolver(final JsonObject obj,
                                  final BindableFilter chainFilter,
                                  final BindableFilter bindableFilter,
                                  final boolean rangeFilterFirst,
                                  final boolean useFilterForBindableRange) throws InvalidConfigurationException
    {
        // A range filter used to limit the UID list is withheld from the superclass, so it cuts
        // the uids before any request is made.
        super(obj, chainFilter, useFilterForBindableRange && (bindableFilter instanceof BindableResolverRange) ? null : bindableFilter, rangeFilterFirst);

        try
        {
            // A missing "link" makes get return null, and the call on it throws; this is wrapped
            // below.
            this.link = obj.get("link").getAsString();

            // scan the input filter for any range data
            this.range = (useFilterForBindableRange && (bindableFilter instanceof BindableResolverRange)) ? (BindableResolverRange)bindableFilter : null;
        }
        catch(RuntimeException e)
        {
            throw new InvalidConfigurationException(e);
        }
    }

    /**
     * A null separator means one request per uid; otherwise all uids go in a single merged
     * request.
     */
    protected String getSeparator()
    {
        return this.getProvider().getSeparator();
    }

    @Override
    public String[] getRequiredKeys()
    {
        // The link template is reported as required along with the superclass keys.
        return ArrayUtils.concat(super.getRequiredKeys(),
                new String[]{this.link});
    }

    @Override
    public final boolean isPaged()
    {
        return true;
    }

    /**
     * Requests the assets for this resolver's UIDs and produces a result page from them.
     *
     * @param context    the context performing the request
     * @param component  the component this resolution is made for
     * @param bindable   the bindable this resolution is made for
     * @param chains     the resolver chains handed to the result page
     * @return A new non-null result page instance representing the results of this resolution
     */
    @Override
    protected final ResultPage fetchPage(Context context, BindableComponent component, Bindable bindable, List<ResolverChain> chains) throws InterruptedException
    {
        final AssetResolutionTask task = new AssetResolutionTask(component, bindable);
        final List<Bindable> resolved = task.resolve();

        return new ResolvedBindables(resolved, component, bindable, chains);
    }

    /**
     * Callable wrapper so resolution can also be submitted to an executor; call simply delegates
     * to resolve.
     */
    private final class AssetResolutionTask implements Callable<List<Bindable>>
    {
        private final BindableComponent component;
        private final Bindable bindable;

        private AssetResolutionTask(BindableComponent component, Bindable bindable)
        {
            this.component = component;
            this.bindable = bindable;
        }

        public final List<Bindable> resolve() throws InterruptedException
        {
            // The same binder supplies the uids and evaluates any placeholders left in the link.
            final DataBinder binder = new DataBinder.Builder().withComponent(this.component).withBindable(this.bindable).build();
            List<String> uids = getUids(binder);

            // check to see if we have a range filter to apply
            final BindableResolverRange range = UIDBindableResolver.this.range;
            if(range != null)
            {
                final int beginIndex = range.getBeginIndex();
                final List<String> filteredList = new LinkedList<String>();
                DisplayUtils.copyRange(uids, beginIndex, filteredList, 0, range.getCount());
                uids = filteredList;
            }

            // Needed: with no uids the merged path would delete from a negative index, and no
            // request would ever count down a latch.
            if(uids.size() == 0)
            {
                return new LinkedList<Bindable>();
            }

            final String separator = getSeparator();

            // In the merged case the single response fills this list directly.
            List<CMSAsset> assets = new LinkedList<CMSAsset>();

            // setup our requests
            final List<Request<AssetResponses.AssetResponse>> requests = new LinkedList<Request<AssetResponses.AssetResponse>>();
            final List<List<CMSAsset>> assetGroups;
            final CountDownLatch latch;

            // we need a merged request whenever there is a separator, otherwise one request per uid
            if(separator != null)
            {
                assetGroups = null;
                // One merged request, so a single count down releases the wait.
                latch = new CountDownLatch(1);

                // determine the requested ids
                final StringBuilder ids = new StringBuilder();
                for(String uid : uids)
                {
                    ids.append(ArrayUtils.encode(uid)).append(separator);
                }

                // drop the trailing separator, then evaluate the link into the request url
                // Drops the trailing separator, e.g. uids a, b with "," give "a,b," and then
                // "a,b".
                ids.delete(ids.length() - separator.length(), ids.length());
                final String requestPath = binder.evaluate(UIDBindableResolver.this.link.replaceAll("\\{(uid)\\}", ids.toString()));

                Logger.info(UIDBindableResolver.this.tag, "Beginning merged request for assets: " + requestPath);
                requests.add(requestAssets(requestPath, assets, latch, binder));
            }
            else
            {
                // One group per uid, kept in uid order, so joining them later keeps request order
                // whatever order the responses arrive in.
                assetGroups = new ArrayList<List<CMSAsset>>(uids.size());
                // One count per request; each listener counts down exactly once on success, empty
                // result or error.
                latch = new CountDownLatch(uids.size());

                for(String uid : uids)
                {
                    final List<CMSAsset> group = new LinkedList<CMSAsset>();

                    assetGroups.add(group);

                    // evaluate the link into the request url
                    final String requestPath = binder.evaluate(UIDBindableResolver.this.link.replaceAll("\\{(uid)\\}", ArrayUtils.encode(uid)));

                    Logger.debug(UIDBindableResolver.this.tag, "Beginning single request for assets (this is a lot slower than doing a multi version): " + requestPath);
                    requests.add(requestAssets(requestPath, group, latch, binder));
                }
            }

            // enqueue all the requests
            NetworkInitializer.enqueueAll(requests);
            Logger.info(UIDBindableResolver.this.tag, "All asset requests created; waiting for completion...");
            // Blocks the calling thread until every request has finished; an interrupt propagates
            // to the caller.
            latch.await();
            Logger.info(UIDBindableResolver.this.tag, "Done requesting all assets");

            // gather the groups of assets if we had to do multiple requests
            if(assetGroups != null)
            {
                for(List<CMSAsset> group : assetGroups)
                {
                    assets.addAll(group);
                }
            }

            // if we preserve order, we can just sort our list by the uids given
            if(preservesOrder())
            {
                // Insertion order is kept so assets that match no uid stay in response order.
                final Map<String, CMSAsset> named = new LinkedHashMap<String, CMSAsset>();
                final List<CMSAsset> nameless = new LinkedList<CMSAsset>();

                for(CMSAsset asset : assets)
                {
                    final String name = asset.getAssetName();

                    if(!TextUtils.isEmpty(name))
                    {
                        // assets with a duplicated name replace the earlier one
                        named.put(name, asset);
                    }
                    else
                    {
                        nameless.add(asset);
                    }
                }

                final List<CMSAsset> finalized = new LinkedList<CMSAsset>();

                for(String uid : uids)
                {
                    // Removing the entry means a repeated uid is placed only once.
                    final CMSAsset ordered = named.remove(uid);

                    if(ordered != null)
                    {
                        finalized.add(ordered);
                    }
                }

                // throw the misses at the end
                finalized.addAll(named.values());
                // assets without a name go last
                finalized.addAll(nameless);

                assets = finalized;
            }

            // if we have a range, cap the asset count
            if(range != null)
            {
                // A response can return more assets than uids were requested, so the tail is
                // trimmed, e.g. count 5 with 7 assets drops the last 2.
                if(assets.size() > range.getCount())
                {
                    while(assets.size() > range.getCount())
                    {
                        assets.remove(assets.size() - 1);
                    }
                }
            }

            return new LinkedList<Bindable>(assets);
        }

        @Override
        public final List<Bindable> call() throws InterruptedException
        {
            return resolve();
        }
    }

    private Request<AssetResponses.AssetResponse> requestAssets(final String url, final List<CMSAsset> container, final CountDownLatch latch, DataBinder dataBinder)
    {
        return AssetRequestFactory.create(url,
                getCollectionPath(),
                getProvider(),
                dataBinder,
                new Response.Listener<AssetResponses.AssetResponse>()
                {
                    @Override
                    public final void onResponse(AssetResponses.AssetResponse response)
                    {
                        // A null or empty response is logged but still counts down, leaving this
                        // request's list empty.
                        if(response != null && response.getAssets().size() > 0)
                        {
                            Logger.info(UIDBindableResolver.this.tag, "Finished request with count (" + response.getAssets().size() + ") for: " + url);

                            // Guards the shared list against additions made at the same time.
                            synchronized(container)
                            {
                                container.addAll(response.getAssets());
                            }
                        }
                        else
                        {
                            Logger.error(UIDBindableResolver.this.tag, "Failed to retrieve any assets for " + url);
                        }

                        latch.countDown();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public final void onErrorResponse(VolleyError error)
                    {
                        Logger.error(UIDBindableResolver.this.tag, "Failed request for: " + url);
                        latch.countDown();
                    }
                });
    }

    protected abstract List<String> getUids(DataBinder binder);
    protected abstract boolean preservesOrder();

    /*
        PARCELABLE BELOW
     */

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeString(this.link);
        // The range is parceled after the link; the parcel constructor reads them back in this
        // order.
        dest.writeParcelable(this.range, flags);
    }

    protected UIDBindableResolver(Parcel source)
    {
        super(source);

        this.link = source.readString();
        this.range = source.readParcelable(BindableResolverRange.class.getClassLoader());
    }
}
