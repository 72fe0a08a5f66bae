/*
 * Shows the editions of one account. refresh fetches a JSON array from the filter's environment
 * through HandlerHelper.execute, then posts the result back to be stored, filtered, sorted and
 * turned into one row per edition. The account id and filter travel in the arguments, and
 * setFilter writes the new filter back there so a recreated fragment keeps it. The hosting
 * activity hears row clicks, load failures, reset clicks and filter requests, each only when it
 * implements the matching interface. The view fields are cleared when the view goes, and refresh
 * does nothing while no view exists.
 */
package com.evrinor.videa.module.configselector.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.videa.module.configselector.R;
import com.evrinor.videa.module.configselector.data.Edition;
import com.evrinor.videa.module.configselector.data.Environment;
import com.evrinor.videa.module.configselector.data.Filter;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Lists an account's editions from the filter's environment, filtered and sorted as the user asks. */
public final class EditionListFragment extends Fragment
{
    public static final String BACK_STACK_TAG = "EditionListFragment";
    private static final String ARGUMENT_ACCOUNT_ID = "EditionListFragment.ACCOUNT_ID";
    private static final String ARGUMENT_FILTER = "EditionListFragment.FILTER";

    /**
     * Every loaded edition, unfiltered; show replaces the contents on each load.
     */
    private final List<Edition> editions = new ArrayList<>();
    private Filter filter;
    /**
     * Both are null whenever no view exists; refresh checks filterView and show checks list before
     * touching them.
     */
    @Nullable private ViewGroup list;
    @Nullable private TextView filterView;

    /** Hears what the user does with the list, and when it cannot be loaded. */
    public interface EditionListListener
    {
        void onEditionSelected(Edition edition);

        void onEditionLoadError(Throwable error);

        void resetPreferences();
    }

    @NonNull
    public static EditionListFragment newInstance(final String accountId, final Filter filter)
    {
        final Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_ACCOUNT_ID, accountId);
        // Stored in the arguments, the filter survives the fragment being recreated.
        arguments.putParcelable(ARGUMENT_FILTER, filter);
        final EditionListFragment fragment = new EditionListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Read back from the arguments on each creation, so it picks up a filter that setFilter
        // stored there.
        this.filter = this.getArguments().getParcelable(ARGUMENT_FILTER);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_edition_list, container, false);
        this.list = view.findViewById(R.id.edition_list);
        this.filterView = view.findViewById(R.id.edition_filter);
        // Hands the listener a copy of the editions, so changes it makes do not reach this list.
        this.filterView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (EditionListFragment.this.getActivity() instanceof AccountSelectorFragment.FilterListener)
                {
                    ((AccountSelectorFragment.FilterListener) EditionListFragment.this.getActivity()).onFilterRequested(EditionListFragment.this.filter, new ArrayList<>(EditionListFragment.this.editions));
                }
            }
        });
        view.findViewById(R.id.edition_reset).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                if (EditionListFragment.this.getActivity() instanceof EditionListListener)
                {
                    ((EditionListListener) EditionListFragment.this.getActivity()).resetPreferences();
                }
            }
        });
        // The first load starts here, after filterView is set, since refresh returns early without
        // it.
        this.refresh();
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // With these cleared, a load that finishes after the view is gone stores its data but
        // builds no rows, and refresh starts no new load.
        this.list = null;
        this.filterView = null;
    }

    public void setFilter(final Filter filter)
    {
        this.filter = filter;
        // Written back so onCreate reads this filter, not the first one, when the fragment is
        // recreated.
        this.getArguments().putParcelable(ARGUMENT_FILTER, filter);
        this.refresh();
    }

    /** Loads the account's editions again, off the main thread. */
    public void refresh()
    {
        // Without a view there is nowhere to show the filter, so no load starts; onCreateView
        // calls refresh again.
        if (this.filterView == null)
        {
            return;
        }
        this.filterView.setText(this.filter.describe(this.filterView.getContext()));
        // Environment and account id are read here and captured, so the background work reads no
        // fragment fields.
        final Environment environment = this.filter.getEnvironment();
        final String accountId = this.getArguments().getString(ARGUMENT_ACCOUNT_ID);
        HandlerHelper.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The results reach the fragment only through HandlerHelper.post, where show
                    // or the listener runs.
                    final List<Edition> loaded = load(environment, accountId);
                    HandlerHelper.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            EditionListFragment.this.show(loaded);
                        }
                    });
                }
                catch (final IOException | RuntimeException e)
                {
                    // Runtime failures, such as a body that is not a JSON array or an element that
                    // is not an object, are reported the same way as I/O errors.
                    HandlerHelper.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Checked when the posted task runs, so if the fragment has no
                            // listening activity by then, the error is dropped.
                            if (EditionListFragment.this.getActivity() instanceof EditionListListener)
                            {
                                ((EditionListListener) EditionListFragment.this.getActivity()).onEditionLoadError(e);
                            }
                        }
                    });
                }
            }
        });
    }

    private static List<Edition> load(final Environment environment, final String accountId) throws IOException
    {
        // openConnection does not connect yet; getResponseCode sends the request.
        final HttpURLConnection connection = (HttpURLConnection) new URL(environment.getEditionsUri(accountId).toString()).openConnection();
        try
        {
            // Any status other than 200, such as 204 or 404, fails the whole load, with the code
            // in the message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("HTTP " + connection.getResponseCode() + " loading the editions of " + accountId);
            }
            final List<Edition> editions = new ArrayList<>();
            // The body is read as UTF-8 and must be a JSON array of objects; each object becomes
            // one Edition tied to this environment and account.
            for (final JsonElement edition : new JsonParser().parse(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonArray())
            {
                editions.add(new Edition(environment, accountId, edition.getAsJsonObject()));
            }
            return editions;
        }
        finally
        {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }

    private void show(final List<Edition> loaded)
    {
        // Stored before the view check, so a later filter request still gets the data even when no
        // rows are built.
        this.editions.clear();
        this.editions.addAll(loaded);
        if (this.list == null)
        {
            return;
        }
        final Context context = this.list.getContext();
        final List<Edition> shown = new ArrayList<>();
        for (final Edition edition : loaded)
        {
            // Only matching editions get rows; editions still holds all of them for filter
            // requests.
            if (this.filter.matches(edition))
            {
                shown.add(edition);
            }
        }
        // Sorted after filtering, with a comparator built from the context.
        Collections.sort(shown, Edition.comparator(context));
        // Old rows are removed first, so after each show there is exactly one row per shown
        // edition.
        this.list.removeAllViews();
        for (final Edition edition : shown)
        {
            // Inflated against the list for its layout params but not attached; addView attaches
            // it once it is filled.
            final View row = LayoutInflater.from(context).inflate(R.layout.item_edition, this.list, false);
            ((TextView) row.findViewById(R.id.edition_name)).setText(edition.getName());
            ((TextView) row.findViewById(R.id.edition_brand)).setText(edition.getBrand());
            final TextView state = row.findViewById(R.id.edition_state);
            state.setText(Edition.getStateLabel(context, edition.getState()));
            // The state's label and background colour both come from the edition's state.
            state.setBackgroundColor(Edition.getStateColor(context, edition.getState()));
            ((TextView) row.findViewById(R.id.edition_device)).setText(Edition.getDeviceLabel(context, edition.getDeviceType()));
            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // Each row's listener captures its own edition, so a click reports that
                    // edition.
                    if (EditionListFragment.this.getActivity() instanceof EditionListListener)
                    {
                        ((EditionListListener) EditionListFragment.this.getActivity()).onEditionSelected(edition);
                    }
                }
            });
            this.list.addView(row);
        }
    }
}
