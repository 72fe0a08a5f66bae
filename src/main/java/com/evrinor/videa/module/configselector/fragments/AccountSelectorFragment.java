/*
 * Shows a text field and a select button. On a click it trims the typed account id and, where the
 * result is not empty, hands it to the hosting activity if that activity implements
 * AccountSelectionListener. It also declares FilterListener, through which the edition list asks
 * its activity for a new filter.
 */
package com.evrinor.videa.module.configselector.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evrinor.videa.module.configselector.R;
import com.evrinor.videa.module.configselector.activities.AccountSelectionListener;
import com.evrinor.videa.module.configselector.data.Edition;
import com.evrinor.videa.module.configselector.data.Filter;

import java.util.List;

/** Asks for the account whose editions the selector lists. */
public final class AccountSelectorFragment extends Fragment
{
    /** Hears that the user wants to change the filter of the listed editions. */
    public interface FilterListener
    {
        /**
         * The edition list passes its current filter together with its loaded editions.
         */
        void onFilterRequested(Filter currentFilter, List<Edition> editionList);
    }

    @NonNull
    public static AccountSelectorFragment newInstance()
    {
        return new AccountSelectorFragment();
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_account_selector, container, false);
        // Looked up once and captured by the click listener, which reads its text on each click.
        final EditText accountId = view.findViewById(R.id.account_id);
        view.findViewById(R.id.account_select).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Trimming first means input of only spaces counts as empty and is dropped; "  42
                // " is sent as "42".
                final String account = accountId.getText().toString().trim();
                // With no activity (a detached fragment) or one that does not implement the
                // listener, the click does nothing.
                if (!TextUtils.isEmpty(account) && AccountSelectorFragment.this.getActivity() instanceof AccountSelectionListener)
                {
                    ((AccountSelectionListener) AccountSelectorFragment.this.getActivity()).onAccountSelected(account);
                }
            }
        });
        return view;
    }
}
