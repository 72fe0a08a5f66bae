/*
 * Shows one item from a loaded collection as the current selection and lets the user pick another
 * from a list. The collection loader returns Bindables; each one is rendered off the main thread
 * into a list item, and those items go into a SelectorAdapter. The selected Bindable is rendered
 * again with a separate renderer into the container. Tapping that shown selection opens a
 * PopupWindow list, or a full-screen dialog on television devices, and picking an item closes it
 * and redraws the selection. Shared state (adapter, container, selectedPosition,
 * selectedComponent, dismissAction) is cleared by reset before each repopulation, and any change
 * to a watched expression rebuilds everything through populate.
 */
package com.evrinor.videa.module.core.components.simple;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Space;

import com.evrinor.commonutilities.AppBootstrap;
import com.evrinor.commonutilities.ArrayUtils;
import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.commonutilities.async.HandlerHelper;
import com.evrinor.commonutilities.collections.LookupTable;
import com.evrinor.ui.helpers.DialogHelper;
import com.evrinor.ui.views.ContainerLayout;
import com.evrinor.ui.views.DividerDecoration;
import com.evrinor.ui.views.colorable.ColorableProgressBar;
import com.evrinor.videa.module.core.R;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.ComponentBase;
import com.evrinor.videa.module.core.components.attributes.BindableAttributeResolver;
import com.evrinor.videa.module.core.components.attributes.ComponentAttributes;
import com.evrinor.videa.module.core.components.listeners.ComponentEvent;
import com.evrinor.videa.module.core.components.listeners.actions.Action;
import com.evrinor.videa.module.core.components.listeners.actions.ActionCallback;
import com.evrinor.videa.module.core.components.listeners.actions.ActionHandler;
import com.evrinor.videa.module.core.components.renderers.ComponentRenderer;
import com.evrinor.videa.module.core.components.renderers.JsonComponentRenderer;
import com.evrinor.videa.module.core.components.viewgroups.ComponentViewGroup;
import com.evrinor.videa.module.core.config.ConfigManager;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;
import com.evrinor.videa.module.core.databinding.bindables.generation.BindableCollectionLoader;
import com.evrinor.videa.module.core.delegation.DelegationRegistry;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.evrinor.videa.module.core.expressions.BindableJsonUtils;
import com.evrinor.videa.module.core.views.Background;
import com.evrinor.videa.module.core.views.Backgrounds;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;

/**
 * A basic component which may contain zero or many {@link BindableComponent}s. This component
 * displays icon (or other preview) {@link BindableComponent}s in a popup list on the user's
 * selecting the loaded preview.
 */
public final class Dropdown extends BindableComponent implements BindableJsonUtils.ChangeListener
{
    static
    {
        // Resolvers for the attributes that bindings can read from a Dropdown; each one casts the
        // component and reads its live fields, so values reflect the state at the moment of the
        // call.
        LookupTable attributes = new LookupTable<>();
        attributes.put(ComponentAttributes.SELECTED_INDEX, new BindableComponent.AttributeResolver()
        {
            @Override
            public Object resolve(final BindableComponent component, final @Nullable String expressionPath)
            {
                return getSelectedIndex((Dropdown)component, expressionPath);
            }

            // Gives -1 from the time reset runs until a selection succeeds, including while items
            // are still loading.
            public final Integer getSelectedIndex(final Dropdown component, final @Nullable String expressionPath)
            {
                return component.selectedPosition;
            }
        });
        attributes.put(ComponentAttributes.SELECTED_ITEM, new BindableAttributeResolver()
        {
            @Nullable
            @Override
            protected BindableHolder resolveBindable(final BindableComponent component)
            {
                return getSelectedItem((Dropdown)component);
            }

            @Nullable
            protected final BindableHolder getSelectedItem(final Dropdown component)
            {
                // Null before any selection (position -1) or when there is no adapter;
                // getComponent also gives null for a position past the end of the list.
                return ((component.adapter != null) && (component.selectedPosition >= 0)) ? component.adapter.getComponent(component.selectedPosition) : null;
            }
        });
        attributes.put(ComponentAttributes.CHILD_COUNT, new BindableComponent.AttributeResolver()
        {
            @Override
            public Object resolve(final BindableComponent component, final @Nullable String expressionPath)
            {
                return getChildCount((Dropdown)component, expressionPath);
            }

            public final Integer getChildCount(final Dropdown component, final @Nullable String expressionPath)
            {
                // Counts the list items plus the rendered selection when there is one, matching
                // the size of getChildren; for example 5 loaded items with a shown selection gives
                // 5 + 1 = 6.
                return ((component.adapter != null) ? component.adapter.getItemCount() : 0) + ((component.selectedComponent != null) ? 1 : 0);
            }
        });
        registerAttributes(Dropdown.class, attributes);
    }

    private static final class DropdownStyle extends BindableComponent.Style
    {
        /**
         * Null when the style JSON has no backgroundColor, which makes the default popup
         * background fall back to the primary color.
         */
        @Nullable private final Integer backgroundColor;

        private DropdownStyle(final JsonObject styleJson) throws InvalidConfigurationException
        {
            super(styleJson);
            backgroundColor = JsonUtils.getColor(styleJson, "backgroundColor");
        }

        @Nullable
        public Integer getBackgroundColor()
        {
            return backgroundColor;
        }
    }

    private static final class PopupStyle
    {
        private final Background background;

        /**
         * The popup background comes from the "popupBackgroundColor" object inside popupStyle when
         * the Dropdown JSON has a popupStyle.
         */
        private PopupStyle(final JsonObject styleJson) throws InvalidConfigurationException
        {
            background = Backgrounds.parse(JsonUtils.getJsonObject(styleJson, "popupBackgroundColor"));
        }

        /**
         * Default background, used when no popupStyle is given; the color is looked up again on
         * every call, so it follows the Dropdown's current style and view.
         */
        private PopupStyle(final Dropdown dropdown)
        {
            background = new Background()
            {
                private final Dropdown owner = dropdown;

                @NonNull
                @Override
                public final Drawable getDrawable()
                {
                    return new ColorDrawable(getColor());
                }

                // Order of choice: the style's backgroundColor, then the configured primary color
                // for the view's context, then transparent while the Dropdown has no view.
                @Override
                public final int getColor()
                {
                    Dropdown.DropdownStyle style = (Dropdown.DropdownStyle)owner.getStyle();
                    Integer styleColor = (style != null) ? style.getBackgroundColor() : null;
                    if(styleColor != null)
                    {
                        return styleColor;
                    }
                    else
                    {
                        View containerView = owner.getView();
                        return (containerView != null) ? ConfigManager.getInstance().getPrimaryColor(containerView.getContext()) : Color.TRANSPARENT;
                    }
                }
            };
        }

        @Nullable
        private Background getBackground()
        {
            return background;
        }
    }

    /**
     * SelectorAdapter which manages our preview container {@link BindableComponent}s such that they
     * can be displayed in a {@link RecyclerView}.
     */
    private final class SelectorAdapter extends RecyclerView.Adapter<Dropdown.ItemHolder>
    {
        private final String logTag = Logger.getTag(SelectorAdapter.class);
        private final int itemSize;
        /**
         * Backing list set by setComponents; null until the first successful load.
         */
        @Nullable private List<BindableComponent> components;
        /**
         * Unmodifiable view over components, returned by getComponents so getChildren can copy it
         * without being able to change the adapter's list.
         */
        private List<BindableComponent> visibleComponents = Collections.emptyList();
        private boolean destroyed;
        /**
         * Maps each component whose view is shown in a holder to that holder, so a component is
         * never shown in two holders at once and indexOf can ask the holder for its position.
         */
        private final Map<BindableComponent, Dropdown.ItemHolder> boundHolders = new HashMap<>();

        private SelectorAdapter(final int itemSizePx)
        {
            super();
            itemSize = itemSizePx;
        }

        /**
         * notifyDataSetChanged makes every RecyclerView that uses this adapter rebind its rows.
         */
        private void setComponents(@Nullable final List<BindableComponent> newComponents)
        {
            components = newComponents;
            visibleComponents = ((components != null) ? Collections.unmodifiableList(components) : Collections.<BindableComponent>emptyList());
            notifyDataSetChanged();
        }

        private List<BindableComponent> getComponents()
        {
            return visibleComponents;
        }

        @Nullable
        private BindableComponent getComponent(final int position)
        {
            // Negative positions are not checked here; callers pass either an adapter position or
            // a selection index.
            return ((components != null) && (position < components.size())) ? components.get(position) : null;
        }

        @Override
        public final int getItemCount()
        {
            return (components != null) ? components.size() : 0;
        }

        @Override
        public final Dropdown.ItemHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
        {
            return new Dropdown.ItemHolder(parent.getContext(), itemSize);
        }

        @Override
        public final void onBindViewHolder(final Dropdown.ItemHolder holder, final int position)
        {
            if(destroyed)
            {
                Logger.error(logTag, "Request to bind component after adapter was destroyed");
            }
            else
            {
                BindableComponent toBind = getComponent(position);
                if(toBind != null)
                {
                    // A component can be in only one holder; if it is still attached to an earlier
                    // holder, that holder is unbound first, which releases the component before it
                    // is bound again here.
                    Dropdown.ItemHolder otherHolder = boundHolders.remove(toBind);
                    if(otherHolder != null)
                    {
                        Logger.warn(logTag, "Component was previously bound to another holder; removing prematurely. This may cause a error later when the RecyclerView tries to recycle it");
                        otherHolder.unbind();
                    }
                    holder.bind(toBind);
                    boundHolders.put(toBind, holder);
                }
                else
                {
                    Logger.error(logTag, "Failed to find component to bind at position " + position);
                }
            }
        }

        @Override
        public final void onViewRecycled(final Dropdown.ItemHolder holder)
        {
            // Called by RecyclerView when a row goes back to the pool, including when a list
            // detaches, since createList turns on recycling on detach; the mapping is removed so
            // indexOf stops trusting that holder.
            BindableComponent unbound = holder.unbind();
            if(unbound != null)
            {
                boundHolders.remove(unbound);
            }
            else
            {
                Logger.error(logTag, "Failed to find unbind component from holder at position " + holder.getAdapterPosition());
            }
        }

        @Override
        public final void onDetachedFromRecyclerView(final RecyclerView recyclerView)
        {
            // Runs when a list that uses this adapter is detached, so every component still bound
            // is released.
            unbindAll(recyclerView.getContext());
        }

        /**
         * Tries the holder that shows the component first and falls back to an identity search in
         * the backing list; gives -1 when the component is in neither.
         */
        private int indexOf(final BindableComponent component)
        {
            Dropdown.ItemHolder boundHolder = boundHolders.get(component);
            if(boundHolder != null)
            {
                return boundHolder.getAdapterPosition();
            }

            // The search uses ==, not equals, because the action callback passes the very
            // component instance that was rendered into the list.
            if(components != null)
            {
                int i = 0;
                for(BindableComponent c : components)
                {
                    if(c == component)
                    {
                        return i;
                    }
                    i++;
                }
            }

            return -1;
        }

        /**
         * Releases each component that is still shown and clears the map; the holders themselves
         * are not changed here.
         */
        private void unbindAll(final Context context)
        {
            for(BindableComponent c : boundHolders.keySet())
            {
                c.release(context);
            }
            boundHolders.clear();
        }

        private void destroy(final Context context)
        {
            // Set before unbinding so any bind request that arrives afterwards is logged and
            // ignored instead of rendering into a discarded adapter.
            destroyed = true;
            unbindAll(context);
        }
    }

    /**
     * ViewHolder used to display one of our preview {@link BindableComponent}s.
     */
    private final class ItemHolder extends RecyclerView.ViewHolder
    {
        private final String logTag = Logger.getTag(ItemHolder.class);
        private final ContainerLayout itemContainer;
        @Nullable private BindableComponent boundComponent;

        private ItemHolder(final Context context, final int itemMargin)
        {
            // The item size from the adapter (10dp converted to pixels in populate) is passed as
            // the second withSpacing argument of the row container.
            super(new ContainerLayout(context).withSpacing(0, itemMargin));
            itemContainer = (ContainerLayout)itemView;
            itemContainer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            itemContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public final void onClick(final View v)
                {
                    // NO_POSITION is logged and the click ignored. Otherwise the item is
                    // selected directly, without going through the SELECT action.
                    int p = getAdapterPosition();
                    if(p != RecyclerView.NO_POSITION)
                    {
                        Dropdown.this.selectPosition(p);
                    }
                    else
                    {
                        Logger.warn(logTag, "User selected an item but we couldn't determine its position in the adapter: " + p);
                    }
                }
            });
        }

        private void bind(final BindableComponent component)
        {
            // Binding the same instance twice would add its view a second time, so that case is
            // ignored.
            if(boundComponent == component)
            {
                Logger.warn(logTag, "Request to bind the same Component more than once; ignoring");
            }
            else
            {
                if(boundComponent != null)
                {
                    Logger.error(logTag, "Call to bind without call to unbind");
                    unbind();
                }

                boundComponent = component;

                Context context = itemContainer.getContext();
                final DimensionSpec componentDimensions = boundComponent.getDimensions();
                int widthPx = componentDimensions.getWidth(context);
                int heightPx = componentDimensions.getHeight(context);
                itemContainer.addView(boundComponent.createView(context, new FrameLayout.LayoutParams(widthPx, heightPx)));
                // Negative dimensions, which FrameLayout.LayoutParams reads as MATCH_PARENT (-1)
                // or WRAP_CONTENT (-2), become 0 content size here, while the child's layout
                // params keep the original values.
                itemContainer.setContentSize(Math.max(widthPx, 0), Math.max(heightPx, 0));
            }
        }

        @Nullable
        private BindableComponent unbind()
        {
            if(boundComponent == null)
            {
                Logger.error(logTag, "Call to unbind without call to bind");
            }
            else
            {
                // The field is cleared before release so the holder no longer points at a released
                // component, and the component is returned so the adapter can remove its mapping.
                BindableComponent unbound = boundComponent;
                boundComponent = null;
                unbound.release(itemContainer.getContext());
                itemContainer.removeAllViews();

                return unbound;
            }

            return null;
        }
    }

    /**
     * {@link Action} attached to the Dropdown's components: 0 for the shown selection (opens the
     * selector), 1 for an item in the list (selects it).
     */
    private static final class DropdownSelectAction extends Action
    {
        public static final Parcelable.Creator<DropdownSelectAction> CREATOR = new Parcelable.Creator<DropdownSelectAction>()
        {
            public DropdownSelectAction createFromParcel(final Parcel in)
            {
                return new DropdownSelectAction(in);
            }

            public DropdownSelectAction[] newArray(final int size)
            {
                return new DropdownSelectAction[size];
            }
        };

        /**
         * The action callback only tests whether this equals 0; any other value is treated as a
         * list item selection.
         */
        private final int position;

        private DropdownSelectAction(final int forPosition)
        {
            super("DropdownSelectAction", null, null);
            position = forPosition;
        }

        /**
         * Reads fields in the same order writeToParcel writes them: the base Action fields first,
         * then position.
         */
        private DropdownSelectAction(final Parcel in)
        {
            super(in);
            position = in.readInt();
        }

        @Override
        public final void writeToParcel(final Parcel dest, final int flags)
        {
            // The base class writes first so a parcel read by the Parcel constructor finds
            // position last.
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
        }
    }

    private final boolean showSpinner;
    private final BindableJsonUtils expressionObserver;
    private final ComponentRenderer selectedRenderer;
    private final ComponentRenderer itemRenderer;
    private final BindableCollectionLoader collection;
    private final Dropdown.PopupStyle popupStyle;

    /**
     * One permit, so at most one render of the shown selection runs between the acquire in
     * selectPosition and its release once the render is done. A second acquire blocks the calling
     * thread until the earlier render has released it.
     */
    private final Semaphore drawLock = new Semaphore(1);
    @Nullable private ContainerLayout container;
    @Nullable private SelectorAdapter adapter;
    @Nullable private FutureTask<List<Bindable>> bindablesTask;
    private int selectedPosition;
    @Nullable private BindableComponent selectedComponent;
    @Nullable private Runnable dismissAction;

    public Dropdown(final JsonObject dropdownJson, final ComponentBase parent, final Bindable bindableParent) throws InvalidConfigurationException
    {
        super(dropdownJson, parent, bindableParent);

        // With a popupStyle object the popup background is parsed from JSON; without one it
        // follows the Dropdown's own style color.
        JsonObject popupStyleJson = JsonUtils.getJsonObject(dropdownJson, "popupStyle");
        if(popupStyleJson != null)
        {
            popupStyle = new Dropdown.PopupStyle(popupStyleJson);
        }
        else
        {
            popupStyle = new Dropdown.PopupStyle(this);
        }

        // The loading spinner is shown unless the JSON sets showSpinner to false.
        showSpinner = JsonUtils.optBoolean(dropdownJson, "showSpinner", true);
        selectedRenderer = new JsonComponentRenderer(dropdownJson.getAsJsonObject("selectedRenderer"));
        itemRenderer = new JsonComponentRenderer(dropdownJson.getAsJsonObject("itemRenderer"));
        collection = new BindableCollectionLoader(DelegationRegistry.getInstance().createDelegate(dropdownJson.getAsJsonObject("collection")));

        // Gathers every expression used by both renderers and by the collection, so a change in
        // any of them triggers a rebuild through onBindablesChanged.
        String[] selectedPaths = ArrayUtils.concat(BindableJsonUtils.getExpressions(dropdownJson.getAsJsonObject("selectedRenderer")),
                BindableJsonUtils.getExpressions(dropdownJson.getAsJsonObject("itemRenderer")));
        String[] collectionPaths = collection.getExpressions();
        if(collectionPaths != null)
        {
            selectedPaths = ArrayUtils.concat(selectedPaths, collectionPaths);
        }

        // The observer exists only when at least one expression path was found, which is why
        // attachContent and release check it for null.
        if(selectedPaths.length > 0)
        {
            expressionObserver = new BindableJsonUtils(selectedPaths, this, this, this, false, 500L);
        }
        else
        {
            expressionObserver = null;
        }

        // Handles the SELECT actions that populate and selectPosition attach to rendered
        // components; the work is posted to the main thread because it touches views and the
        // adapter.
        addActionHandler(new ActionHandler(parent.getActionManager())
        {
            private final ActionCallback<DropdownSelectAction> selectCallback = new ActionCallback<DropdownSelectAction>()
            {
                @Override
                public final void onEvent(@NonNull final ActionCallback.ActionEvent<? extends DropdownSelectAction> event)
                {
                    final DropdownSelectAction action = event.getAction();
                    final BindableComponent component = event.getComponent();
                    HandlerHelper.post(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            final boolean handled;
                            // The shown selection opens the selector: a dialog on television
                            // devices, a popup elsewhere.
                            if(action.position == 0)
                            {
                                handled = AppBootstrap.isTelevision() ? Dropdown.this.showDialogSelector() : Dropdown.this.showPopupSelector();
                            }
                            else if(adapter != null)
                            {
                                // A list item is found by the component that raised the event, not
                                // by the action's stored value, because every list item carries
                                // the same action value.
                                final int position = ((component != null) ? adapter.indexOf(component) : -1);
                                if(position >= 0)
                                {
                                    Logger.debug(Dropdown.this.logTag, "User has selected item at position " + position);
                                    selectPosition(position);
                                    handled = true;
                                }
                                else
                                {
                                    Logger.error(Dropdown.this.logTag, "Failed to determine position of component in adapter; cannot select item");
                                    handled = false;
                                }
                            }
                            else
                            {
                                Logger.error(Dropdown.this.logTag, "Request to select item without an adapter");
                                handled = false;
                            }
                            ActionCallback.Results.complete(event, handled);
                        }
                    });
                }
            };

            @Nullable
            @Override
            protected final <T extends Action> ActionCallback<? super T> getCallback(final T action)
            {
                // Only DropdownSelectAction is handled here; returning null leaves other actions
                // to other handlers.
                if(action instanceof DropdownSelectAction)
                {
                    //noinspection unchecked
                    return (ActionCallback<? super T>)(ActionCallback)selectCallback;
                }
                return null;
            }
        });
    }

    @Override
    protected final Style createStyle(final JsonObject styleJson) throws InvalidConfigurationException
    {
        return new Dropdown.DropdownStyle(styleJson);
    }

    @Override
    protected final boolean allowsInteraction()
    {
        return false;
    }

    @Override
    protected final boolean isSelectionEnabled()
    {
        return true;
    }

    @NonNull
    @Override
    public final List<BindableComponent> getChildren()
    {
        // The fields are read once into locals so the size estimate and the copied contents come
        // from the same adapter and selection.
        BindableComponent selected = selectedComponent;
        final List<BindableComponent> result;
        final SelectorAdapter adapter = this.adapter;
        if(adapter != null)
        {
            // The list items come first and the rendered selection last; for 3 items and a
            // selection the result has 4 entries.
            result = new ArrayList<>(adapter.getComponents().size() + ((selected != null) ? 1 : 0));
            result.addAll(adapter.getComponents());
        }
        else
        {
            result = new ArrayList<>((selected != null) ? 1 : 0);
        }

        if(selected != null)
        {
            result.add(selected);
        }

        return result;
    }

    @Override
    protected final void attachContent(final Context context, final ComponentViewGroup componentGroup)
    {
        // A new container is made on every attach, and populate draws into it.
        container = new ContainerLayout(context);
        componentGroup.setContentView(container);
        if(expressionObserver != null)
        {
            expressionObserver.start();
        }
        populate(context);
    }

    /**
     * Rebuilds the Dropdown: tears down the old state, shows the spinner, creates a new adapter
     * and starts loading the collection. It must run on the main thread because it changes views.
     */
    private void populate(final Context context)
    {
        // reset sets selectedPosition to -1, so the selectPosition(0) call after loading counts as
        // a change and draws the first item.
        reset(context);

        if(container == null)
        {
            Logger.error(logTag, "Requested a draw while the view was destroyed");
            return;
        }

        // The spinner stays until selectPosition clears the container; if loading fails or returns
        // nothing, it stays in place.
        if(showSpinner)
        {
            final ColorableProgressBar loadingSpinner = new ColorableProgressBar(context);
            loadingSpinner.setColor(ConfigManager.getInstance().getPrimaryColor(context));
            FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            spinnerParams.gravity = Gravity.CENTER;
            container.addView(loadingSpinner, spinnerParams);
        }

        final SelectorAdapter currentAdapter;
        // The new adapter is also kept in a local so the load callback can tell whether a later
        // populate has replaced it.
        adapter = (currentAdapter = new SelectorAdapter(ArrayUtils.dpToPx(context, 10.0f)));
        // The returned FutureTask is kept so reset can cancel the load if populate runs again or
        // the Dropdown is released.
        bindablesTask = collection.load(container.getContext(), this, getBindable(),
                new ValueCallback<List<Bindable>>()
                {
                    @Override
                    public void onReceiveValue(List<Bindable> value)
                    {
                        handleBindables(value);
                    }

                    public final void handleBindables(@Nullable final List<Bindable> selectors)
                    {
                        if((selectors != null) && (!selectors.isEmpty()))
                        {
                            // Generate the Components off the main thread, then hand them to the
                            // adapter on the main thread.
                            HandlerHelper.execute(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    // Items whose render throws InvalidConfigurationException are
                                    // skipped, so the list can be shorter than the loaded
                                    // Bindables; for 4 Bindables with one failure the adapter gets
                                    // 3 items.
                                    final List<BindableComponent> childComponents = new ArrayList<>(selectors.size());
                                    for(final Bindable choice : selectors)
                                    {
                                        try
                                        {
                                            final BindableComponent component = itemRenderer.render(Dropdown.this,
                                                                                                    choice);
                                            childComponents.add(component);
                                            // Each list item gets a SELECT action, which the
                                            // action handler turns into a selection of that item's
                                            // position.
                                            component.addAction(ComponentEvent.SELECT, new DropdownSelectAction(1));
                                        }
                                        catch(InvalidConfigurationException e)
                                        {
                                            Logger.error(Dropdown.this.logTag, "Failed to generated Component for Dropdown", e);
                                        }
                                    }

                                    HandlerHelper.post(new Runnable()
                                    {
                                        @Override
                                        public final void run()
                                        {
                                            // Results from a load started before the last populate
                                            // or reset are thrown away, because the adapter they
                                            // were meant for has been destroyed.
                                            if(currentAdapter != Dropdown.this.adapter)
                                            {
                                                Logger.error(Dropdown.this.logTag,
                                                             "Child components request completed but our adapter was replaced; ignoring result");
                                                return;
                                            }

                                            Logger.debug(Dropdown.this.logTag,
                                                         "Loading " + childComponents.size() + " assets into Dropdown");
                                            currentAdapter.setComponents(childComponents);
                                            Dropdown.this.notifyAttributeChanged(ComponentAttributes.CHILD_COUNT);
                                            // The first item is selected once items arrive; if
                                            // that fails, the children are invalidated anyway
                                            // because the child list has changed.
                                            if(!Dropdown.this.selectPosition(0))
                                            {
                                                Dropdown.this.invalidateChildren();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                        else
                        {
                            // No items are loaded here, so the adapter stays empty and no
                            // selection is made.
                            Logger.error(Dropdown.this.logTag, "Got null or empty response from Bindables request");
                        }
                    }
                },
                new ValueCallback<Throwable>()
                {
                    @Override
                    public void onReceiveValue(Throwable value)
                    {
                        handleError(value);
                    }

                    public final void handleError(final Throwable t)
                    {
                        Logger.error(Dropdown.this.logTag, "Encountered error while resolving Bindables", t);
                    }
                });
        // The task is only created by collection.load; it runs once it is handed to
        // HandlerHelper.execute.
        HandlerHelper.execute(bindablesTask);
    }

    private boolean showPopupSelector()
    {
        if((container != null) && (adapter != null))
        {
            final Context context = container.getContext();
            final PopupWindow popupMenu = new PopupWindow(context);
            // Dismissing the popup, by outside touch or by dismissAction, releases every item
            // component still bound to its rows.
            popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public final void onDismiss()
                {
                    if(adapter != null)
                    {
                        adapter.unbindAll(context);
                    }
                }
            });
            popupMenu.setOutsideTouchable(true);
            popupMenu.setTouchable(true);
            popupMenu.setFocusable(true);

            Background popupBackground = popupStyle.getBackground();
            if(popupBackground != null)
            {
                popupMenu.setBackgroundDrawable(popupBackground.getDrawable());
            }
            // Offset 0 keeps the default extra layout space for the popup list.
            popupMenu.setContentView(createList(context, 0));

            // Below API 23 the popup is sized through setWindowLayoutMode with WRAP_CONTENT, with
            // a width and height of 1 set alongside.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                popupMenu.setWidth(1);
                popupMenu.setHeight(1);
                popupMenu.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                                              ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            dismissAction = new Runnable()
            {
                @Override
                public final void run()
                {
                    popupMenu.dismiss();
                }
            };

            // showAsDropDown places the popup below its anchor, so a y offset of minus the
            // container height lines it up with the anchor's top; with a 120px container the
            // offset is -120. The overload with gravity needs API 19.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                popupMenu.showAsDropDown(container, 0, -container.getHeight());
            }
            else
            {
                popupMenu.showAsDropDown(container, 0, -container.getHeight(),
                                         Gravity.START | Gravity.TOP);
            }

            return true;
        }
        Logger.error(logTag, "Request to show selector after view has been destroyed");
        return false;
    }

    private boolean showDialogSelector()
    {
        if((container != null) && (adapter != null))
        {
            final Context context = container.getContext();

            // Create a container we use to center.
            final LinearLayout alignmentContainer = new LinearLayout(context);
            alignmentContainer.setClipToPadding(false);
            alignmentContainer.setClipChildren(false);
            alignmentContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                            ViewGroup.LayoutParams.MATCH_PARENT));
            final int padding = ArrayUtils.dpToPx(context, 20.0f);
            alignmentContainer.setPadding(0, padding, 0, padding);

            // The row is horizontal with weights 1:2:1, so the list column takes half the width;
            // on a 1920px wide screen that is 480, 960 and 480px. The spacers get the dialog
            // height from DialogHelper.
            final LinearLayout.LayoutParams vertPadding = new LinearLayout.LayoutParams(0,
                                                                                        DialogHelper.getDialogHeight(context,
                                                                                                                     true));
            vertPadding.weight = 1.0f;

            // The middle column wraps its height and is centered, so the list sits in the middle
            // of the padded row.
            final LinearLayout.LayoutParams horPadding = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            horPadding.weight = 2.0f;
            horPadding.gravity = Gravity.CENTER;
            final FrameLayout contentContainer = new FrameLayout(context);
            final FrameLayout.LayoutParams contentPadding = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                         ViewGroup.LayoutParams.WRAP_CONTENT);
            contentPadding.gravity = Gravity.CENTER;
            final RecyclerView recyclerView = createList(context, padding);
            recyclerView.setClipChildren(false);
            recyclerView.setClipToPadding(false);
            contentContainer.addView(recyclerView, contentPadding);

            alignmentContainer.addView(new Space(context), vertPadding);
            alignmentContainer.addView(contentContainer, horPadding);
            alignmentContainer.addView(new Space(context), vertPadding);

            Background popupBackground = popupStyle.getBackground();
            final boolean transparentBackground;
            if(popupBackground != null)
            {
                final Drawable dialogBackground = popupBackground.getDrawable();
                alignmentContainer.setBackground(dialogBackground);
                // Only a ColorDrawable with alpha 0 counts as transparent; any other drawable,
                // such as a non-color background, counts as opaque.
                transparentBackground = ((dialogBackground instanceof ColorDrawable) && ((((ColorDrawable)dialogBackground).getAlpha()) == 0));
            }
            else
            {
                transparentBackground = true;
            }
            // Dismissing the dialog, whether by the user or by dismissAction, releases every item
            // component still bound to its rows.
            final AlertDialog alert = new AlertDialog.Builder(context).setView(alignmentContainer).setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public final void onDismiss(DialogInterface dialog)
                {
                    if(adapter != null)
                    {
                        adapter.unbindAll(context);
                    }
                }
            }).create();

            dismissAction = new Runnable()
            {
                @Override
                public final void run()
                {
                    alert.dismiss();
                }
            };

            alert.show();
            // The window changes are made after show(); its own background is made transparent and
            // its size set to match the parent, so alignmentContainer and its background fill the
            // screen.
            final Window w = alert.getWindow();
            if(w != null)
            {
                w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                // Only an opaque background drops the dimming behind the dialog.
                if(!transparentBackground)
                {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }

            return true;
        }
        Logger.error(logTag, "Request to show selector after view has been destroyed");
        return false;
    }

    /**
     * Builds a vertical list over the shared adapter; each call makes a new RecyclerView, so every
     * popup or dialog gets its own rows while the adapter and its components stay the same.
     */
    private RecyclerView createList(final Context context, final int verticalPadding)
    {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context,
                                                                    LinearLayoutManager.VERTICAL,
                                                                    false)
        {
            @Override
            protected final int getExtraLayoutSpace(final RecyclerView.State state)
            {
                // A positive padding (20dp in the dialog) is used as the extra layout space, so
                // rows just outside the visible area are laid out too; 0 keeps the default
                // behavior.
                return (verticalPadding > 0) ? verticalPadding : super.getExtraLayoutSpace(state);
            }
        };
        // Recycling on detach sends every row through onViewRecycled when the list leaves the
        // window, so bound components are unbound and released.
        layoutManager.setRecycleChildrenOnDetach(true);

        recyclerView.setLayoutManager(layoutManager);
        // Opens the list at the current selection; at -1 (nothing selected) the list starts at the
        // top.
        if(selectedPosition >= 0)
        {
            layoutManager.scrollToPosition(selectedPosition);
        }

        if(!AppBootstrap.isTelevision())
        {
            // Dividers are only drawn on non-television devices; the 1 is passed as
            // DividerDecoration's second argument.
            recyclerView.addItemDecoration(new DividerDecoration(context.getResources().getColor(R.color.transparent_gray), 1));
        }
        recyclerView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                      ViewGroup.LayoutParams.WRAP_CONTENT));

        return recyclerView;
    }

    private boolean selectPosition(final int position)
    {
        // Any open selector is closed first, even when the selection ends up unchanged or fails.
        if(dismissAction != null)
        {
            dismissAction.run();
            dismissAction = null;
        }

        if((adapter != null) && (container != null))
        {
            // Picking the item that is already selected does nothing and returns false, so the
            // same item is not rendered again.
            if(selectedPosition == position)
            {
                return false;
            }
            else
            {
                selectedPosition = position;
                notifyAttributeChanged(ComponentAttributes.SELECTED_INDEX, selectedPosition);
                notifyAttributeChanged(ComponentAttributes.SELECTED_ITEM);
            }

            final Context c = container.getContext();
            // The old selection is released and the container emptied before the new one renders,
            // which also removes the loading spinner; the container stays empty until the render
            // is posted back.
            if(selectedComponent != null)
            {
                selectedComponent.release(c);
            }
            container.removeAllViews();

            // An out-of-range position gives no component and so no Bindable, and the error branch
            // below is taken; selectedPosition has already been changed by then.
            BindableComponent component = adapter.getComponent(position);
            Bindable bindable = (component != null) ? component.getBindable() : null;
            if(bindable != null)
            {
                try
                {
                    drawLock.acquire();
                    final Bindable selectedBindable = bindable;
                    HandlerHelper.execute(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            final BindableComponent rendered;
                            try
                            {
                                rendered = selectedRenderer.render(Dropdown.this, selectedBindable);
                                rendered.addAction(ComponentEvent.SELECT, new DropdownSelectAction(0));
                            }
                            catch(InvalidConfigurationException e)
                            {
                                Logger.error(Dropdown.this.logTag,
                                             "Failed to generated component for selection request: " + e);
                                drawLock.release();
                                return;
                            }
                            // Released here, not on the main thread, which may itself be waiting
                            // in acquire for a later selection.
                            drawLock.release();

                            HandlerHelper.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    final ContainerLayout container = Dropdown.this.container;
                                    // Stale renders are dropped: if item 2 is picked and then item
                                    // 3 before 2 finishes, selectedPosition is 3 when 2's result
                                    // arrives, so it is discarded, as it is when the view is gone
                                    // or detached.
                                    if((container != null) && isAttached() && (selectedPosition == position))
                                    {
                                        selectedComponent = rendered;
                                        notifyAttributeChanged(ComponentAttributes.CHILD_COUNT);
                                        invalidateChildren();
                                        final DimensionSpec componentDimensions = rendered.getDimensions();
                                        container.addView(rendered.createView(c,
                                                                              new FrameLayout.LayoutParams(componentDimensions.getWidth(c),
                                                                                                           componentDimensions.getHeight(c))));

                                    }
                                    else
                                    {
                                        Logger.error(Dropdown.this.logTag,
                                                     "Encountered race between selecting an item, its Component being ready, and the host Component being destroyed");
                                    }
                                }
                            });
                        }
                    });

                    // True means the render was scheduled, not that it finished; the view is added
                    // later on the main thread.
                    return true;
                }
                catch(InterruptedException e)
                {
                    Logger.error(logTag, "Failed to acquire draw lock", e);
                }
            }
            else
            {
                Logger.error(logTag, "Request to select item outside of available range: Requested=" + position + ", Max=" + adapter.getItemCount());
            }
        }
        else
        {
            Logger.error(logTag, "Request to set selected position while view was destroyed");
        }

        return false;
    }

    /**
     * Tears down all per-population state. The order matters: the open selector is closed before
     * the adapter it shows is destroyed, and the pending load is cancelled so its result can't
     * reach a new adapter.
     */
    private void reset(final Context context)
    {
        if(dismissAction != null)
        {
            dismissAction.run();
            dismissAction = null;
        }

        if(bindablesTask != null)
        {
            // cancel(true) may interrupt the loading thread; a load that finishes anyway is
            // dropped by the adapter check in populate.
            bindablesTask.cancel(true);
            bindablesTask = null;
        }
        if(selectedComponent != null)
        {
            selectedComponent.release(context);
            selectedComponent = null;
        }
        if(container != null)
        {
            container.removeAllViews();
        }
        if(adapter != null)
        {
            adapter.destroy(context);
            adapter = null;
        }
        // Back to "nothing selected", which also makes the next selectPosition(0) count as a
        // change.
        selectedPosition = -1;
        invalidateChildren();
    }

    @Override
    public final void release(final Context context)
    {
        super.release(context);

        // The observer is stopped first so no expression change can call populate while the
        // Dropdown is being taken apart.
        if(expressionObserver != null)
        {
            expressionObserver.stop();
        }

        reset(context);

        if(container != null)
        {
            container.removeAllViews();
            container.setOnClickListener(null);
            container = null;
        }
    }

    @Override
    public final void onBindablesChanged(final @NonNull String[] resolvedExpressions, final @NonNull String[] validExpressions, final @NonNull String[] invalidExpressions)
    {
        // Any change to a watched expression rebuilds the whole Dropdown, which reloads the
        // collection and selects the first item again; this needs the Dropdown to still have a
        // view to get a context.
        final View containerView = getView();
        if(containerView != null)
        {
            populate(containerView.getContext());
        }
        else
        {
            Logger.error(logTag, "Got expression changed callback after view was destroyed");
        }
    }
}
