/*
 * Builds the edition-list filter screen. newInstance packs the current filter and the brand names
 * into the arguments, and onCreateView copies that filter into a Filter.Builder. It then adds
 * radio buttons and check boxes whose listeners edit that builder. Filter edits stay in the
 * builder until apply is pressed, which builds the filter, gives it to the activity and pops the
 * back stack. Sort check boxes instead write to SortPreferences at once, on every toggle.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evrinor.videa.module.configselector.R;
import com.evrinor.videa.module.configselector.data.Edition;
import com.evrinor.videa.module.configselector.data.Environment;
import com.evrinor.videa.module.configselector.data.Environments;
import com.evrinor.videa.module.configselector.data.Filter;
import com.evrinor.videa.module.configselector.data.SortPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Changes the filter of the edition list (environment, brand, states, devices) and its sort order. */
public final class FilterFragment extends Fragment
{
    public static final String BACK_STACK_TAG = "FilterFragment";
    /**
     * Argument keys: written by newInstance and read back in onCreateView, so a fragment shown
     * here must be made through newInstance.
     */
    private static final String ARGUMENT_FILTER = "FilterFragment.FILTER";
    private static final String ARGUMENT_BRANDS = "FilterFragment.BRANDS";
    /** The state and device flags that Edition gives, in the order they are offered. */
    private static final int[] STATES = {1, 4, 8, 2};
    /**
     * Offered as check boxes by addFlags with states false, so they go to the builder's device
     * flags rather than its card flags.
     */
    private static final int[] DEVICES = {1, 2, 4};

    /**
     * Made anew from the argument filter in each onCreateView, so edits not yet applied are lost
     * if the view is built again. Listeners edit it and apply builds it.
     */
    private Filter.Builder filter;

    /** Hears the filter that the user applies. */
    public interface FilterChangeListener
    {
        void onFilterChanged(Filter filter);
    }

    @NonNull
    public static FilterFragment newInstance(final Filter currentFilter, final Set<String> brands)
    {
        final Bundle arguments = new Bundle();
        arguments.putParcelable(ARGUMENT_FILTER, currentFilter);
        // Copied into a list so it can be sorted and stored as a string list. A case-insensitive
        // sort turns "beta", "Alpha", "gamma" into Alpha, beta, gamma, where a plain sort would
        // put every capitalised name first.
        final ArrayList<String> sortedBrands = new ArrayList<>(brands);
        Collections.sort(sortedBrands, String.CASE_INSENSITIVE_ORDER);
        arguments.putStringArrayList(ARGUMENT_BRANDS, sortedBrands);
        final FilterFragment fragment = new FilterFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        final Context context = inflater.getContext();
        final View view = inflater.inflate(R.layout.fragment_filter, container, false);
        // Each control below starts from this builder's current state, so the screen opens showing
        // the filter it was given.
        this.filter = new Filter.Builder(this.getArguments().getParcelable(ARGUMENT_FILTER));

        final RadioGroup environments = view.findViewById(R.id.filter_environments);
        // One radio per environment in a single group, so picking one replaces the previous
        // environment in the builder.
        for (final Environment environment : Environments.environments)
        {
            this.addRadio(environments, environment.getName(), this.filter.hasEnvironment(environment), new Runnable()
            {
                @Override
                public void run()
                {
                    FilterFragment.this.filter.setEnvironment(environment);
                }
            });
        }
        final RadioGroup brands = view.findViewById(R.id.filter_brands);
        // The "all" entry comes first and is checked when the filter matches a null brand; picking
        // it clears the brand.
        this.addRadio(brands, context.getString(R.string.edition_load_brand_all), this.filter.matchesBrand(null), new Runnable()
        {
            @Override
            public void run()
            {
                FilterFragment.this.filter.clearBrand();
            }
        });
        // Brands appear in the order newInstance sorted them.
        for (final String brand : this.getArguments().getStringArrayList(ARGUMENT_BRANDS))
        {
            this.addRadio(brands, brand, this.filter.matchesBrand(brand), new Runnable()
            {
                @Override
                public void run()
                {
                    FilterFragment.this.filter.setBrand(brand);
                }
            });
        }
        // The same helper serves both groups; the boolean picks the labels and the builder
        // methods, card flags for states and device flags for devices.
        this.addFlags(view.findViewById(R.id.filter_states), STATES, true);
        this.addFlags(view.findViewById(R.id.filter_devices), DEVICES, false);
        final ViewGroup sort = view.findViewById(R.id.filter_sort);
        // These are independent check boxes, not radios, each showing its stored preference.
        this.addSort(sort, R.string.edition_sort_state, SortPreferences.BY_STATE, SortPreferences.sortByState(context));
        this.addSort(sort, R.string.edition_sort_brand, SortPreferences.BY_BRAND, SortPreferences.sortByBrand(context));
        this.addSort(sort, R.string.edition_sort_device, SortPreferences.BY_DEVICE, SortPreferences.sortByDevice(context));
        this.addSort(sort, R.string.edition_sort_name, SortPreferences.BY_NAME, SortPreferences.sortByName(context));
        this.addSort(sort, R.string.edition_sort_ascending, SortPreferences.ASCENDING, SortPreferences.ascending(context));

        view.findViewById(R.id.filter_apply).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Where the activity does not implement the listener, the built filter goes
                // nowhere, yet the screen still closes.
                if (FilterFragment.this.getActivity() instanceof FilterChangeListener)
                {
                    ((FilterChangeListener) FilterFragment.this.getActivity()).onFilterChanged(FilterFragment.this.filter.build());
                }
                FilterFragment.this.getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    private void addRadio(final RadioGroup group, final String label, final boolean checked, final Runnable onChecked)
    {
        final RadioButton button = new RadioButton(group.getContext());
        button.setText(label);
        // Added before being checked, so the group can uncheck its earlier radio when this one
        // starts checked.
        group.addView(button);
        button.setChecked(checked);
        // Attached after setChecked, so the initial state never runs onChecked.
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton b, final boolean isChecked)
            {
                // Selecting a radio also fires this for the one it unchecks, with false; only the
                // newly checked radio changes the builder.
                if (isChecked)
                {
                    onChecked.run();
                }
            }
        });
    }

    /** A check box for each state flag, or each device flag, that adds it to the filter or takes it out. */
    private void addFlags(final ViewGroup group, final int[] flags, final boolean states)
    {
        final Context context = group.getContext();
        for (final int flag : flags)
        {
            // Each flag gets its label from Edition and its initial check from the matching
            // has-flags test on the builder.
            final String label = states ? Edition.getStateLabel(context, flag) : Edition.getDeviceLabel(context, flag);
            addCheck(group, label, states ? this.filter.hasCardFlags(flag) : this.filter.hasDeviceFlags(flag), new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(final CompoundButton button, final boolean checked)
                {
                    // Checking adds the flag to the builder and unchecking removes it, so the
                    // builder follows the box.
                    final Filter.Builder filter = FilterFragment.this.filter;
                    if (states)
                    {
                        if (checked)
                        {
                            filter.addCardFlag(flag);
                        }
                        else
                        {
                            filter.removeCardFlag(flag);
                        }
                    }
                    else if (checked)
                    {
                        filter.addDeviceFlag(flag);
                    }
                    else
                    {
                        filter.removeDeviceFlag(flag);
                    }
                }
            });
        }
    }

    private static void addCheck(final ViewGroup group, final String label, final boolean checked, final CompoundButton.OnCheckedChangeListener listener)
    {
        final CheckBox box = new CheckBox(group.getContext());
        box.setText(label);
        // The listener is set after this, so the initial check does not report a change.
        box.setChecked(checked);
        box.setOnCheckedChangeListener(listener);
        group.addView(box);
    }

    private void addSort(final ViewGroup group, final int label, final String key, final boolean checked)
    {
        addCheck(group, group.getContext().getString(label), checked, new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton button, final boolean isChecked)
            {
                // Stored at once under the given key, whether or not the user presses apply.
                SortPreferences.set(button.getContext(), key, isChecked);
            }
        });
    }
}
