package com.evrinor.videa.module.core.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evrinor.commonutilities.AppBootstrap;
import com.evrinor.commonutilities.Logger;
import com.evrinor.ui.utils.ViewUtils;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.activities.screens.ToolbarScreenActivity;
import com.evrinor.videa.module.core.events.SearchListener;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.config.navigation.NavigationState;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.search.SearchProvider;

/**
 * SearchActivity is an Activity used for displaying search results from a query entered by
 * the user.  Search results are linked to a {@link Bindable}.  This Activity also handles ignoring any
 * duplicate queries as well as clearing focus once an explicit search has been executed.
 *
 * Additionally, this Activity requires a valid {@link SearchProvider} to be available from
 * {@link com.evrinor.videa.module.core.config.ConfigManager}.
 *
 */
public final class SearchActivity extends ToolbarScreenActivity
{
  /**
   * Bound to the main looper, so debounced searches run on the UI thread just like submitted ones.
   */
  private final Handler debounceHandler = new Handler(Looper.getMainLooper());
  private Runnable pendingSearch = null;
  private String lastQuery = null;
  private View overlayView = null;

  @Override
  protected final void onPostCreate(@Nullable final Bundle savedInstanceState)
  {
    super.onPostCreate(savedInstanceState);

    this.overlayView = this.findViewById(this.getOverlayViewId());
    // Hidden until the first search runs; executeSearch() makes it visible. That initial
    // empty-query search runs because lastQuery starts as null, and "".equalsIgnoreCase(null) is
    // false.
    this.overlayView.setVisibility(View.INVISIBLE);

    // Initial search execution
    this.executeSearch("", true);
  }

  @Override
  protected final void onDestroy()
  {
    super.onDestroy();
    // Prevents a debounced search from firing after the Activity is destroyed.
    this.cancelPendingSearch();
    this.overlayView = null;
  }

  @Override
  protected final void setupToolbar(@NonNull final Toolbar toolbar)
  {
    super.setupToolbar(toolbar);

    final ActionBar actionBar = this.getSupportActionBar();
    if(actionBar != null)
    {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  @NonNull
  @Override
  protected final NavigationState getNavigationState()
  {
    return NavigationState.SEARCH;
  }

  /**
   * cancelPendingSearch cancels any queued implicit search, if any.
   */
  private void cancelPendingSearch()
  {
    if(this.pendingSearch != null)
    {
      // pendingSearch is never reset to null. Removing a runnable that already ran or was already
      // removed does nothing.
      this.debounceHandler.removeCallbacks(this.pendingSearch);
    }
  }

  /**
   * executeSearch kicks off a search and asks {@link SearchProvider} to produce
   * a {@link Bindable} for creating the search results.
   *
   * @param query the search query to perform.  This may be empty
   * @param explicit {@code true} if the search was executed explicit via the keyboard submit
   * button; {@code false} when implicitly executing the search by listening for characters on as
   * the user types.
   */
  private synchronized void executeSearch(@NonNull final String query, final boolean explicit)
  {
    // overlayView is null after onDestroy().
    if(this.overlayView != null)
    {
      this.overlayView.setVisibility(View.VISIBLE);
    }

    final SearchProvider sp = ConfigManager.getSearchConfig().getSearchProvider();
    if(sp == null)
    {
      Logger.warn(this.TAG, "Failed to execute search because could not locate a valid Search Provider.");
      return;
    }

    //make sure we aren't querying the same thing again and again
    if(query.equalsIgnoreCase(this.lastQuery))
    {
      // The comparison ignores case, so "Cats" after "cats" is skipped, even on an explicit
      // submit.
      Logger.warn(this.TAG, "Ignoring repeat search with query \"" + query + "\"");
      return;
    }
    else
    {
      // log-worthy because we're actually making a new search now in some fashion
      Logger.debug(this.TAG, "Executing " + (explicit ? "explicit" : "implicit") +
          " search with query \"" + query + "\"");
    }

    //we're doing this search now, so set our last known query to match
    this.lastQuery = query;

    // create the bindable for the query and show the results using the SearchProvider's template
    final Bindable bindable = SearchProvider.createQueryBindable(query);
    this.showContent(sp.getResultsTemplate(),
        true, null, bindable, null, false);

    // notify the search listener, if any
    final SearchListener listener = ConfigManager.getSearchConfig().getSearchListener();
    if(listener != null)
    {
      listener.onSearch(this, bindable);
    }

    if(explicit)
    {
      Logger.debug(this.TAG, "Explicit search, hiding keyboard");
      this.hideKeyboard();

      // On television, focus is left where it is after an explicit search.
      if(!AppBootstrap.isTelevision())
      {
        final View currentFocus = this.getCurrentFocus();
        if(currentFocus != null)
        {
          // Focus is cleared on the enclosing SearchView rather than on its inner text field, when
          // one exists.
          final SearchView searchView = ViewUtils.findAncestor(currentFocus, SearchView.class);
          if(searchView != null)
          {
            searchView.clearFocus();
          }
          else
          {
            currentFocus.clearFocus();
          }
        }
      }
    }
  }

  @Override
  public final boolean onCreateOptionsMenu(final Menu menu)
  {
    final SearchProvider sp = ConfigManager.getSearchConfig().getSearchProvider();
    if(sp == null)
    {
      // Unlike executeSearch(), which only logs, a missing provider here throws.
      throw new IllegalStateException("Expected a SearchProvider");
    }

    this.getMenuInflater().inflate(R.menu.menu_search_view, menu);

    // Create the SearchView
    final MenuItem searchMenuItem = menu.findItem(R.id.expanded_search_widget);
    final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

    searchView.setIconified(false);
    searchView.setIconifiedByDefault(false); // we should always been expanded
    // Integer.MAX_VALUE lets the view fill the toolbar width.
    searchView.setMaxWidth(Integer.MAX_VALUE); // expand full width - unrelated to being expanded
    searchView.requestFocus();

    // expand the search action view
    searchMenuItem.expandActionView();

    // set up search...
    final boolean implicitSearch = sp.isImplicitSearchEnabled();
    final int minLength = sp.getMinimumQueryLength();
    final long delayMillis = sp.getImplicitSearchDelay();
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
    {
      @Override
      public final boolean onQueryTextSubmit(final String s)
      {
        // An empty submit does nothing, but it still returns true so SearchView skips its default
        // submit handling.
        if(!TextUtils.isEmpty(s))
        {
          //execute an explicit search if the submit button was clicked
          executeSearch(s, true);
        }

        return true;
      }

      @Override
      public final boolean onQueryTextChange(final String s)
      {
        if(implicitSearch)
        {
          // Every keystroke cancels the previous pending search, so only text left unchanged for
          // delayMillis is searched. With a 500 ms delay, typing "abc" quickly searches only
          // "abc", 500 ms after the last key.
          cancelPendingSearch();

          //create a new implicit search listener if auto-query is enabled and the query is long enough
          if(!TextUtils.isEmpty(s) && s.length() >= minLength)
          {
            pendingSearch = new Runnable()
            {
              @Override
              public final void run()
              {
                executeSearch(s, false);
              }
            };
            debounceHandler.postDelayed(pendingSearch, delayMillis);
          }
          else
          {
            Logger.warn(TAG, "Did not kick off new implicit query because query was too short.  Query must be " + minLength + " or more characters.");
          }
        }

        // Reports the change as handled only when implicit search is enabled.
        return implicitSearch;
      }
    });

    return true;
  }
}
