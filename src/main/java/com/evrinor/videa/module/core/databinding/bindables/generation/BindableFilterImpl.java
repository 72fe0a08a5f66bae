/*
 * Builds a filter from a JSON definition by choosing one of two strategies, a field/value match or
 * a conditional-binding test, and delegating to it. The field/value shape is checked first, so
 * JSON with "value" plus "field" or "binding" becomes a field filter even if it also has
 * "condition". Both strategies walk the list with a ListIterator and remove non-matching entries
 * in place. Runtime failures during apply are logged and swallowed, which can leave the list
 * partly filtered. Parceling writes only the chosen strategy, which is rebuilt through its own
 * CREATOR, with the condition parsed again on read.
 */
package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evrinor.commonutilities.JsonUtils;
import com.evrinor.commonutilities.Logger;
import com.evrinor.videa.module.core.components.ComponentBase;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.conditionalbinding.ConditionalBinding;
import com.evrinor.videa.module.core.databinding.conditionalbinding.ConditionalBindingEvaluationException;
import com.evrinor.videa.module.core.databinding.conditionalbinding.ConditionalBindingParserException;
import com.evrinor.videa.module.core.exceptions.InvalidConfigurationException;
import com.google.gson.JsonObject;

import java.util.LinkedList;
import java.util.ListIterator;

public final class BindableFilterImpl implements BindableFilter
{
    private static final String TAG = Logger.getTag(BindableFilterImpl.class);

    /**
     * Common shape of the two strategies. It extends Parcelable so the outer class can write
     * whichever strategy it holds with writeParcelable.
     */
    private interface Strategy extends Parcelable
    {
        void apply(@NonNull ComponentBase component, @NonNull Bindable contextBindable, @NonNull final LinkedList<Bindable> bindableList);
    }

    private final Strategy strategy;

    private static final class FieldValueFilter implements Strategy
    {
        /**
         * Name of a model property. At apply time it is evaluated as a binding expression and
         * prefixed with "model.".
         */
        private final String field;
        /**
         * Full binding path, used as-is when field is empty.
         */
        private final String binding;
        /**
         * Expected value expression, evaluated once per apply call against the context Bindable.
         */
        private final String value;

        private FieldValueFilter(@NonNull final JsonObject json)throws InvalidConfigurationException
        {
            super();

            try
            {
                this.field = JsonUtils.getString(json, "field");
                this.binding = JsonUtils.getString(json, "binding");

                // Either key may be absent, but not both, and an empty string counts as absent.
                // For example, {"field":"","binding":"","value":"x"} is rejected here even though
                // matches() accepted it.
                if(TextUtils.isEmpty(this.field) && TextUtils.isEmpty(this.binding))
                {
                    throw new InvalidConfigurationException("At least one of \"field\" or \"binding\" must be defined.");
                }

                // A missing "value" makes json.get return null, and the resulting
                // NullPointerException is wrapped below as a configuration error.
                this.value = json.get("value").getAsString();
            }
            catch(final RuntimeException e)
            {
                throw new InvalidConfigurationException(e);
            }
        }

        @Override
        public void apply(@NonNull final ComponentBase component, @NonNull final Bindable contextBindable, @NonNull final LinkedList<Bindable> bindableList)
        {
            final ListIterator<Bindable> lit = bindableList.listIterator();
            // Bound to the context Bindable rather than the list items, so the field path and the
            // expected value are resolved once for the whole list.
            final DataBinder contextualBinder = new DataBinder.Builder().withComponent(component).withBindable(contextBindable).build();
            // field takes priority over binding. If field evaluates to "title", the path is
            // "model.title"; otherwise the binding text is used verbatim.
            final String fieldPath = (!TextUtils.isEmpty(this.field)) ? ("model." + contextualBinder.evaluate(this.field)) : this.binding;
            final String fieldValue = contextualBinder.evaluate(this.value);
            while(lit.hasNext())
            {
                // A fresh binder per item, with auto-brace on, so that fieldPath is resolved
                // against that item.
                final DataBinder scopedBinder = new DataBinder.Builder().withComponent(component).withBindable(lit.next()).withAutoBrace(true).build();
                // Compares strings. An item whose path evaluates to null never equals fieldValue,
                // so it is removed.
                if(!fieldValue.equals(scopedBinder.evaluateOrNull(fieldPath, false)))
                {
                    // Removing through the iterator keeps the walk over the LinkedList valid.
                    lit.remove();
                }
            }
        }

        /**
         * Checks only that the keys are present, so it can accept definitions that the constructor
         * then rejects for empty strings.
         */
        private static boolean matches(@NonNull final JsonObject json)
        {
            return json.has("value") && (json.has("field") || json.has("binding"));
        }

        private FieldValueFilter(@NonNull final Parcel source)
        {
            super();

            // Read order must match writeToParcel: field, binding, value.
            this.field = source.readString();
            this.binding = source.readString();
            this.value = source.readString();
        }

        @Override
        public final int describeContents()
        {
            return 0;
        }

        @Override
        public final void writeToParcel(@NonNull final Parcel dest, final int flags)
        {
            dest.writeString(this.field);
            dest.writeString(this.binding);
            dest.writeString(this.value);
        }

        public static final Creator<FieldValueFilter> CREATOR = new Creator<FieldValueFilter>()
        {
            @Override
            public FieldValueFilter createFromParcel(final Parcel source)
            {
                return new FieldValueFilter(source);
            }

            @Override
            public FieldValueFilter[] newArray(final int size)
            {
                return new FieldValueFilter[size];
            }
        };
    }

    private static final class ConditionalFilter implements Strategy
    {
        /**
         * Source text, kept so the filter can be parceled; the parsed binding is rebuilt from it
         * on read.
         */
        private final String condition;
        private final ConditionalBinding binding;

        private ConditionalFilter(@NonNull final JsonObject json)throws InvalidConfigurationException
        {
            super();

            try
            {
                // A missing "condition" throws here and is wrapped as a configuration error. So a
                // definition matched only by a type of "Condition", without a condition string, is
                // rejected.
                this.condition = json.get("condition").getAsString();
                this.binding = ConditionalBinding.parse(this.condition);
            }
            catch(final RuntimeException | ConditionalBindingParserException e)
            {
                throw new InvalidConfigurationException(e);
            }
        }

        @Override
        public void apply(@NonNull final ComponentBase component, @NonNull final Bindable contextBindable, @NonNull final LinkedList<Bindable> bindableList)
        {
            final ListIterator<Bindable> lit = bindableList.listIterator();
            while(lit.hasNext())
            {
                try
                {
                    final Bindable b = lit.next();
                    // Items whose condition is false are dropped.
                    if(!this.binding.evaluate(component, b))
                    {
                        lit.remove();
                    }
                }
                catch(final ConditionalBindingEvaluationException e)
                {
                    // Evaluation failure keeps the item, so the list can still contain entries the
                    // condition would have removed.
                    Logger.debug(TAG, "Failed to evaluate filter condition for asset; resulting list may not be filtered properly");
                }
            }
        }

        private static boolean matches(@NonNull final JsonObject json)
        {
            // Matches either a "condition" key or an explicit type of "Condition".
            return json.has("condition") || TextUtils.equals(JsonUtils.getString(json, "type"), "Condition");
        }

        private ConditionalFilter(@NonNull final Parcel source)
        {
            super();

            this.condition = source.readString();
            // A parse error on read is rethrown unchecked, because a Creator cannot throw checked
            // exceptions.
            try
            {
                this.binding = ConditionalBinding.parse(this.condition);
            }
            catch(final ConditionalBindingParserException e)
            {
                throw new RuntimeException(e);
            }
        }

        @Override
        public final int describeContents()
        {
            return 0;
        }

        @Override
        public final void writeToParcel(@NonNull final Parcel dest, final int flags)
        {
            dest.writeString(this.condition);
        }

        public static final Creator<ConditionalFilter> CREATOR = new Creator<ConditionalFilter>()
        {
            @Override
            public ConditionalFilter createFromParcel(final Parcel source)
            {
                return new ConditionalFilter(source);
            }

            @Override
            public ConditionalFilter[] newArray(final int size)
            {
                return new ConditionalFilter[size];
            }
        };
    }

    public BindableFilterImpl(@NonNull final JsonObject json)throws InvalidConfigurationException
    {
        super();

        // Order matters: the field/value shape wins when both shapes are present.
        if(FieldValueFilter.matches(json))
        {
            this.strategy = new FieldValueFilter(json);
        }
        else if(ConditionalFilter.matches(json))
        {
            this.strategy = new ConditionalFilter(json);
        }
        else
        {
            // Reached by JSON with none of the checked keys, for example {"type":"Other"}.
            throw new InvalidConfigurationException("Failed to determine filter strategy for definition: " + json);
        }
    }

    @Override
    public final void apply(@NonNull final ComponentBase component, @NonNull final Bindable contextBindable, @NonNull final LinkedList<Bindable> bindableList)
    {
        // Strategy failures, such as an expression throwing during evaluation, are logged and not
        // rethrown, so one bad filter does not abort the caller. Entries already removed stay
        // removed.
        try
        {
            this.strategy.apply(component, contextBindable, bindableList);
        }
        catch(final RuntimeException e)
        {
            Logger.error(TAG, "Failed to apply filter; list may not be fully filtered", e);
        }
    }

    private BindableFilterImpl(@NonNull final Parcel source)
    {
        super();

        // Uses Strategy's class loader to find the concrete strategy class whose name
        // writeParcelable recorded.
        this.strategy = source.readParcelable(Strategy.class.getClassLoader());
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // writeParcelable records the strategy's class name before its fields, which is why each
        // strategy exposes a public CREATOR.
        dest.writeParcelable(this.strategy, flags);
    }

    public static final Creator<BindableFilterImpl> CREATOR = new Creator<BindableFilterImpl>()
    {
        @Override
        public BindableFilterImpl createFromParcel(final Parcel source)
        {
            return new BindableFilterImpl(source);
        }

        @Override
        public BindableFilterImpl[] newArray(final int size)
        {
            return new BindableFilterImpl[size];
        }
    };
}
