package com.evrinor.videa.module.configselector.activities;

/** Hears the account that the user picks. */
public interface AccountSelectionListener
{
    void onAccountSelected(String accountId);
}
