package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evrinor.commonutilities.ArrayUtils;
import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.videa.module.core.cms.collections.CmsCollection;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.network.AssetRequestFactory;
import com.evrinor.videa.module.core.network.AssetResponses;
import com.evrinor.videa.module.core.network.NetworkRequests;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * RemoteBindableResolver is a CMS compatible resolver that will look to lookup a CMS collection
 *   and attempt to access collection results using the provided bindable set. If a pagination
 *   configuration is supplied, this resolver will be treated as paged and report the results
 *   as full pages as requested; otherwise, this resolver will load the entire collection at once.
 *
 */
public final class RemoteBindableResolver extends CollectionBindableResolver {
    // CONSTANTS

    /**
     * Creator
     */
    @SuppressWarnings("unused")
    public static final Creator<RemoteBindableResolver> CREATOR = new Creator<RemoteBindableResolver>() {
        @Override
        public RemoteBindableResolver createFromParcel(Parcel in) {
            return new RemoteBindableResolver(in);
        }

        @Override
        public RemoteBindableResolver[] newArray(int size) {
            return new RemoteBindableResolver[size];
        }
    };

    // MEMBERS

    @NonNull
    private final String link;

    /**
     * When set, holds {size, offset}: size at index 0 is at least 1, and offset at index 1 is at
     * least 0.
     */
    @Nullable
    private final int[] pagination;

    // CONSTRUCTORS

    /**
     * Constructor
     * @param json The JsonObject representing the configuration of this BindableResolver
     * @param primaryFilter The primary bindable filter
     * @param secondaryFilter The secondary bindable filter
     */
    public RemoteBindableResolver(JsonObject json, BindableFilter primaryFilter, BindableFilter secondaryFilter) throws InvalidConfigurationException {
        super(json, primaryFilter, secondaryFilter);

        try {
            this.link = json.get("link").getAsString();

            // Without a pagination object the whole collection is loaded in one request.
            final JsonObject paginationJson = JsonUtils.getJsonObject(json, "pagination");
            if(paginationJson != null) {
                this.pagination = new int[2];

                // A missing or non-integer size or offset throws a RuntimeException, which is
                // reported as an invalid configuration.
                final int size = paginationJson.get("size").getAsInt();
                final int offset = paginationJson.get("offset").getAsInt();

                if(size < 1) {
                    throw new InvalidConfigurationException("size cannot be less than 1");
                }

                if(offset < 0) {
                    throw new InvalidConfigurationException("offset cannot be less than 0");
                }

                this.pagination[0] = size;
                this.pagination[1] = offset;
            } else {
                this.pagination = null;
            }
        } catch(final RuntimeException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    /**
     * Unparcelling constructor
     * @param source The Parcel from which this RemoteBindableResolver will be reconstructed
     */
    private RemoteBindableResolver(Parcel source) {
        super(source);

        // Read order matches writeToParcel: base state, link, pagination. A null array written by
        // writeIntArray comes back as null from createIntArray, so an absent pagination survives
        // the round trip.
        this.link = source.readString();

        //noinspection ConstantConditions
        this.pagination = source.createIntArray();
    }

    // PUBLIC STATICS

    /**
     * Removes the query parameters of a URL whose values are empty or "null". A URL without
     *   query parameters is returned unchanged.
     * @param pUrl The base provider URL
     * @return The re-written URL
     */
    public static String removeEmptyQueryParameters(String pUrl) {
        // Only the first value of each parameter name is kept. Example: "a?x=1&x=2&y=&z=null"
        // becomes "a?x=1".
        final Uri uri = Uri.parse(pUrl);
        final Set<String> queryParams = uri.getQueryParameterNames();

        if(queryParams.size() == 0) {
            return pUrl;
        } else {
            final Uri.Builder builder = uri.buildUpon();
            builder.clearQuery();

            for(final String param : queryParams) {
                final String queryValue = uri.getQueryParameter(param);

                if(!TextUtils.isEmpty(queryValue) && !"null".equalsIgnoreCase(queryValue)) {
                    builder.appendQueryParameter(param, queryValue);
                }
            }

            return builder.build().toString();
        }
    }

    // PRIVATE

    /**
     * Builds a Uri object from a DataBinder. If the link performing the data binding
     *   ends up being blank, then this will return the unedited link value.
     * @param pSource The DataBinder to use to evaluate the link
     * @return The correctly evaluated URI object
     */
    private Uri buildUri(DataBinder pSource) {
        final String link = getLink();
        final String evaluated = pSource.evaluate(link);
        // An empty evaluation falls back to the raw link.
        return Uri.parse(TextUtils.isEmpty(evaluated) ? link : evaluated);
    }

    // OVERRIDDEN

    /**
     * @see BaseBindableResolver#fetchPage(Context, BindableComponent, Bindable, List) 
     */
    @Override
    protected ResultPage fetchPage(Context pContext, BindableComponent pSourceComponent, Bindable pSourceBindable, List<ResolverChain> pFallbackChain) {
        // Paging only applies when the provider exposes a CMS collection. Otherwise this falls
        // through to a single full fetch, even if pagination is configured.
        if(this.pagination != null) {
            final CmsCollection collection = getProvider().getCollection();
            if(collection != null) {
                return new PaginatedBindables(collection, this.pagination[0], this.pagination[1], pSourceComponent, pSourceBindable);
            }
        }

        // The fetch runs synchronously on the calling thread, and its items are copied into a new
        // list.
        final List<Bindable> bindables = new ArrayList<>(new PageFetcher(pSourceComponent, pSourceBindable).fetchPage().getAssets());
        return new ResolvedBindables(bindables, pSourceComponent, pSourceBindable, pFallbackChain);
    }

    @Override
    @NonNull
    public String[] getRequiredKeys() {
        // The raw, unevaluated link string is reported as a required key.
        return ArrayUtils.concat(super.getRequiredKeys(), new String[] {this.link});
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeString(this.link);
        out.writeIntArray(this.pagination);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isPaged() {
        return this.pagination != null;
    }

    @CallSuper
    protected String getLink() {
        return this.link;
    }

    // INNER CLASSES

    /**
     * PageFetcher is a Callable that will take a DataBinder, and a path. Using this information,
     *   this Callable will generate an AssetRequest and perform it, returning the resulting AssetResponse
     *   on the thread that invoked the Callable.
     *
     */
    private final class PageFetcher implements Callable<AssetResponses.AssetResponse> {
        @NonNull
        private final NetworkRequests.NetworkListener<AssetResponses.AssetResponse> listener;

        private PageFetcher(BindableComponent pSourceComponent, Bindable pSourceBindable) {
            // The binder covers both the component and the bindable, and the link is evaluated
            // against it each time a request is created.
            this(new DataBinder.Builder().withComponent(pSourceComponent).withBindable(pSourceBindable).build(), getLink());
        }

        private PageFetcher(DataBinder pSource, String pLink) {
            this.listener = new NetworkRequests.NetworkListener<AssetResponses.AssetResponse>() {
                @Override
                public Request<AssetResponses.AssetResponse> createRequest(Response.Listener<AssetResponses.AssetResponse> pListener, Response.ErrorListener pErrorListener) {
                    // Empty and "null" query values are stripped from the evaluated link before
                    // the request is built.
                    return AssetRequestFactory.create(RemoteBindableResolver.removeEmptyQueryParameters(pSource.evaluate(pLink)), getCollectionPath(), getProvider(), pSource, pListener, pErrorListener);
                }
            };
        }

        @Override
        public AssetResponses.AssetResponse call() {
            return fetchPage();
        }

        /**
         * The request is network only, and it blocks until the response arrives.
         */
        public AssetResponses.AssetResponse fetchPage() {
            //noinspection unchecked
            return NetworkRequests.request(this.listener, NetworkRequests.RequestMode.NETWORK_ONLY, true);
        }
    }

    /**
     * PaginatedBindables represents a single page's set of Bindables for this parent
     *   RemoteBindableResolver. It carries its own member of the pagination information so
     *   that it may fetch and retrieve the next FutureTask for the next page. If there is no next
     *   page, then this object will return a null future task.
     *
     */
    private final class PaginatedBindables implements BindableResolver.ResultPage {
        // MEMBERS

        @Nullable
        private final List<Bindable> bindables;

        @Nullable
        private final FutureTask<BindableResolver.ResultPage> nextPage;

        // CONSTRUCTORS

        private PaginatedBindables(CmsCollection pCollection, int pPageSize, int pOffset, BindableComponent pSourceComponent, Bindable pSourceBindable) {
            this(pCollection, pPageSize, pOffset, new DataBinder.Builder().withComponent(pSourceComponent).withBindable(pSourceBindable).build());
        }

        private PaginatedBindables(final CmsCollection pCollection, int pPageSize, int pOffset, final DataBinder pSource) {
            // No response exists yet for the first page, so nextPageUri is given null to obtain
            // the URI of the page at the configured size and offset.
            this(pCollection.getPage(buildUri(pSource), pPageSize, pOffset), (AssetResponses.AssetResponse) null, pSource);
        }

        private PaginatedBindables(CmsCollection.CmsPage pPage, AssetResponses.AssetResponse pContainer, DataBinder pSource) {
            this(pPage, pPage.nextPageUri(pContainer), pSource);
        }

        private PaginatedBindables(final CmsCollection.CmsPage pPage, final Uri pPageUri, final DataBinder pSource) {
            super();

            // Each page fetches its items synchronously while it is being constructed. A null URI
            // skips the fetch and leaves the bindables null.
            final AssetResponses.AssetResponse container = (pPageUri != null) ? new PageFetcher(pSource, pPageUri.toString()).fetchPage() : null;

            // Each page goes through the configured filter and range, as a page of the unpaged branch does.
            this.bindables = container != null ? applyFilters(new ArrayList<Bindable>(container.getAssets()),
                    (BindableComponent) pSource.getState().getComponent(), pSource.getState().getBindable()) : null;
            // The following page's URI is derived from the response just fetched.
            final Uri pageUri = pPage.nextPageUri(container);

            if(pageUri != null) {
                if(this.bindables == null || this.bindables.isEmpty()) {
                    Logger.debug(tag, "Encountered empty page with a subsequent page; this may be an error within the Paginator implementation");
                }

                // The next page is only fetched when this task runs. Each run builds a new
                // PaginatedBindables, which fetches its own items and sets up its successor.
                this.nextPage = new FutureTask<>(new Callable<ResultPage>() {
                    @Override
                    @SuppressLint("WrongThread")
                    public ResultPage call() {
                        return fetchNextPage();
                    }

                    @SuppressLint("WrongThread")
                    public ResultPage fetchNextPage() {
                        // Building a page performs a network fetch, so running this task on the
                        // main thread throws instead.
                        if(!HandlerHelper.isOnMainThread()) {
                            return new PaginatedBindables(pPage, pageUri, pSource);
                        }

                        throw new RuntimeException("Cannot call this pagination task on the UIThread");
                    }
                });
            } else {
                // A null next page marks this as the last page.
                this.nextPage = null;
            }
        }

        // IMPLEMENTED

        /**
         * @see ResultPage#getBindables()
         */
        @Override
        @Nullable
        public List<Bindable> getBindables() {
            return this.bindables;
        }

        /**
         * @see ResultPage#getNextPage()
         */
        @Override
        @Nullable
        public FutureTask<BindableResolver.ResultPage> getNextPage() {
            return this.nextPage;
        }
    }
}
