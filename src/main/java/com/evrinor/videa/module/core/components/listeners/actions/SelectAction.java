/*
 * Holds a list of component ids read from a JSON "components" array and turns them into live
 * components under a given root. Plain ids are looked up with the root's findComponentById, while
 * ids that start with "{" and end with "}" are evaluated as bindings by a DataBinder built on that
 * same root. Resolution keeps the configured order, skips ids that resolve to the same component
 * more than once, and logs and skips ids that cannot be resolved. The id array is parceled after
 * the superclass state and read back in that order.
 */
package com.evrinor.videa.module.core.components.listeners.actions;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrinor.commonutilities.Logger;
import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Action pertaining to selecting one or more components.
 */
public final class SelectAction extends Action {

    // - INSTANCE VARIABLES -
    /** Ids of the components to select */
    private final String[] components;

    public SelectAction(final JsonObject json) throws InvalidConfigurationException {
        super(json);

        try {
            // Gson returns null for a missing key and throws ClassCastException for a non-array
            // value, so both cases end up in the catch below as InvalidConfigurationException.
            final JsonArray componentsArray = json.getAsJsonArray("components");
            final int componentsCount = componentsArray.size();

            // An empty array is only logged, so the action is still built and resolveComponents
            // will return an empty list.
            if(componentsCount == 0) {
                Logger.debug(tag, "At least one component id should be specified for a SelectAction");
            }

            int i = 0;
            this.components = new String[componentsCount];
            for(final JsonElement componentElement: componentsArray) {
                // Elements that cannot be read as a string, such as a nested object, throw here
                // and are rewrapped by the catch.
                this.components[i++] = componentElement.getAsString();
            }
        } catch (final RuntimeException re) {
            throw new InvalidConfigurationException(re);
        }
    }

    // - SELECT ACTION METHODS -
    public final List<BindableComponent> resolveComponents(final BindableComponent findRoot) {
        // The list keeps the first-seen order, and the set gives a quick membership check so a
        // component is added only once.
        final List<BindableComponent> returnList = new ArrayList<>(this.components.length);
        final Set<BindableComponent> lookUpSet = new HashSet<>(this.components.length);
        // Build a binder just for processing any dynamic component IDs
        final DataBinder binder = new DataBinder.Builder().withComponent(findRoot).build();

        // Find the components by id
        for(final String componentId: this.components) {
            final BindableComponent component;

            // Check for a dynamically defined component id
            if(componentId.startsWith("{") && componentId.endsWith("}")) {
                // The binder returns an untyped result, so it has to be cast
                try {
                    // A binding that evaluates to something other than a component is logged and
                    // skipped, while a null result passes the cast and is reported below as not
                    // found.
                    component = (BindableComponent)binder.evaluateObject(componentId);
                } catch (final ClassCastException e) {
                    Logger.error(tag, "Failed to extract component from binding", e);
                    continue;
                }
            } else {
                component = findRoot.findComponentById(componentId);
            }

            if(component != null) {
                // For example, with ids ["a", "{x}"] where "{x}" evaluates to the same component
                // as "a", the list holds it once and the second id is logged at debug level.
                if(!lookUpSet.contains(component)) {
                    lookUpSet.add(component);
                    returnList.add(component);
                } else {
                    Logger.debug(tag, "Attempted to resolve the same component multiple times: " + componentId);
                }
            } else {
                Logger.error(tag, "Could not find component with id: " + componentId);
            }
        }

        // The list never holds null entries and may be empty.
        return returnList;
    }

    // - OVERRIDDEN METHODS -
    @Override
    public String toString() {
        return super.toString() +
                ", ids=" + Arrays.toString(this.components);
    }

    // - PARCELABLE REQUIREMENTS -
    // CONSTRUCTORS
    private SelectAction(final Parcel in) {
        super(in);

        // The array must be read after the superclass state because writeToParcel writes it in
        // that order.
        this.components = in.createStringArray();
    }



    // CREATOR
    public static final Parcelable.Creator<SelectAction> CREATOR = new Parcelable.Creator<SelectAction>() {
        @Override
        public SelectAction createFromParcel(final Parcel source) {
            return new SelectAction(source);
        }

        @Override
        public SelectAction[] newArray(final int size) {
            return new SelectAction[size];
        }
    };

    // OTHERS
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeStringArray(this.components);
    }
}
