package com.evrinor.videa.module.core.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.commonutilities.DisplayUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.config.update.UpdateInfo;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.identity.authentication.AuthenticationState;

/**
 * StartActivity is the standard {@link android.app.Activity} executed when starting the application.
 * When executed, this Activity routes to the proper initialization flow for the application based on
 * {@link ConfigManager} and the configured authentication state.
 *
 */
public final class StartActivity extends BaseActivity
{
  /* INTENT API */

  /**
   * This is a special value that is placed into the {@link Intent} {@link Bundle} extras for
   * {@link StartActivity} when {@link #createStartExtras()} is used.
   */
  private static final String INTENT_FROM_START_ACTIVITY = "StartActivity.INTENT_FROM_START_ACTIVITY";

  /**
   * createStartExtras generates a pre-configured {@link Bundle} for usage as the extras that
   * identify a {@link StartActivity} intent.
   *
   * @return the extras identifying a {@link StartActivity} intent
   */
  @NonNull
  public static Bundle createStartExtras()
  {
    final Bundle extras = new Bundle();
    // This marker is what isFromStartActivity() checks for.
    extras.putBoolean(INTENT_FROM_START_ACTIVITY, true);
    return extras;
  }

  /**
   * isFromStartActivity returns {@code true} if the given {@link Intent} is identified as having
   * been launched via a {@link StartActivity}.
   *
   * @param intent the {@link Intent} to check
   *
   * @return {@code true} if identified; {@code false} if not
   */
  public static boolean isFromStartActivity(@Nullable final Intent intent)
  {
    if(intent == null)
    {
      return false;
    }

    final Bundle extras = intent.getExtras();
    if(extras == null)
    {
      return false;
    }
    else if(extras.containsKey(INTENT_FROM_START_ACTIVITY))
    {
      // A key that is present but set to false counts as not from StartActivity.
      return extras.getBoolean(INTENT_FROM_START_ACTIVITY, false);
    }
    else
    {
      // Without a top-level marker, the marker is looked for in the bundle the intent delegate
      // stores under its own extras key.
      final Bundle nestedExtras = extras.getBundle(DelegationRegistry.getInstance().getIntentDelegate().getExtrasKey());
      return nestedExtras != null && nestedExtras.getBoolean(INTENT_FROM_START_ACTIVITY, false);
    }
  }

  @Override
  protected final boolean isEntryActivity()
  {
    return true;
  }

  @Override
  protected final void onCreate(@Nullable final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);


    Logger.debug(this.TAG, "Entered StartActivity");
    //if the delegation handled our launch, we're done
    if(DelegationRegistry.getInstance().handleIntent(this))
    {
      // The delegate started its own flow, so no routing happens here.
      this.finish();
      return; //we're done; do not do anything else
    }

    /*
     * If we were in offline mode and have a network connection again, reset the config manager to go through the init flow
     */
    if(ConfigManager.getOfflineState().isOffline() && DisplayUtils.isNetworkConnected(this))
    {
      Logger.warn(this.TAG, "Looks like we got a network connection back after being in offline mode; resetting config manager to go through init flow");
      // Forces the full init flow again once the network returns after offline mode.
      ConfigManager.getInstance().reset(this.getApplication());
    }

    final UpdateInfo updateInfo = ConfigManager.getConfig().getUpdateInfo();
    // Missing update info is treated as UPDATE_NONE, the only status that allows the configured
    // route below.
    final int updateCode = updateInfo != null ? updateInfo.getUpdateType() : UpdateInfo.UPDATE_NONE;

    if(ConfigManager.getInstance().isConfigured() && updateCode == UpdateInfo.UPDATE_NONE)
    {
      final AuthenticationState authenticationState = ConfigManager.getConfig().getAuthenticationState();

      // A present state that fails validation leaves routing to the authentication provider; no
      // intent is started here.
      if(authenticationState != null && !authenticationState.validate(true, false))
      {
        //the authentication provider handles continuing from here
        Logger.warn(this.TAG, "Our configured authentication state was not valid for normal splash completion - authentication provider handled it; check authentication provider logs for details.");
      }
      else
      {
        final Intent startActivityIntent = prepareIntent(DelegationRegistry.getInstance().getIntentDelegate().createEntryIntent(this, createStartExtras()));
        this.startActivity(startActivityIntent);
      }
    }
    else
    {
      // Taken when the app is not configured yet or the update status is anything but UPDATE_NONE.
      final Intent startActivityIntent = prepareIntent(DelegationRegistry.getInstance().getIntentDelegate().createStartupIntent(this, createStartExtras()));
      this.startActivity(startActivityIntent);
    }


    Logger.debug(this.TAG, "Finished routing StartActivity");
    // Finishes in every path, so StartActivity never stays in the back stack.
    this.finish();
  }
}
