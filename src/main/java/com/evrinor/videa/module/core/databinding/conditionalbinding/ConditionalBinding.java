package com.evrinor.videa.module.core.databinding.conditionalbinding;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrinor.videa.module.core.components.BindableComponent;
import com.evrinor.videa.module.core.components.ComponentBase;
import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;
import com.evrinor.videa.module.core.databinding.bindables.BindableHolder;
import com.evrinor.videa.module.core.databinding.conditionalbinding.videa.VideaConditionalBindingParser;

/**
 * Base class for conditional expressions evaluated against model data at runtime.
 */
public abstract class ConditionalBinding implements Parcelable
{
    /**
     * CREATOR implementation for recreating a {@link ConditionalBinding} from a {@link Parcel}.
     */
    public static final Parcelable.Creator<ConditionalBinding> CREATOR
        = new Parcelable.Creator<ConditionalBinding>()
    {
        // Reads fields in the order writeToParcel writes them: an int flag, then the expression
        // string.
        @Override
        public ConditionalBinding createFromParcel(final Parcel source)
        {
            try
            {
                // Only an exact 1 counts as negated; any other value yields the parsed binding
                // unwrapped.
                final boolean negated = (source.readInt() == 1);
                final String expression = source.readString();
                // Goes through parse with a default of true, so a null or empty string from the
                // parcel becomes the constant "true" and does not fail.
                final ConditionalBinding binding = ConditionalBinding.parse(expression);

                return (negated) ? new NegatedConditionalBinding(binding) : binding;
            }
            catch (final ConditionalBindingParserException e)
            {
                // createFromParcel cannot throw checked exceptions, so a parse failure is wrapped
                // in an unchecked RuntimeException and unmarshalling of the whole parcel fails.
                throw new RuntimeException("Failed to read condition binding from parcel", e);
            }
        }

        @Override
        public ConditionalBinding[] newArray(final int size)
        {
            return new ConditionalBinding[size];
        }
    };

    /**
     * Shared instance of the parser to use.
     */
    private static final ConditionalBindingParser parser = new VideaConditionalBindingParser();

    /**
     * The expression the implementation will use to evaluate a binding at runtime.
     */
    private final String expression;

    /**
     * ConditionalBinding constructor for providing the location for the expression to reside.
     * @param expression The full expression.
     */
    protected ConditionalBinding(final String expression)
    {
        this.expression = expression;
    }

    /**
     * Evaluate the condition at runtime using the passed in component for the datasource.
     * @param component The component with the current data source.
     * @return The truth of the condition.
     * @throws ConditionalBindingEvaluationException If there is an error in the model data.
     */
    public final boolean evaluate(final BindableComponent component)
        throws ConditionalBindingEvaluationException
    {
        // The cast throws ClassCastException unless the component is also a BindableHolder; the
        // component then serves as both component and data source.
        return this.evaluate(
                new DataBinder.Builder()
                        .withComponent(component)
                        .withBindableSource((BindableHolder) component)
                        .build()
        );
    }

    /**
     * Evaluate the condition at runtime using the passed in component and datasource.
     * @param componentBase The component with the current data source.
     * @param bindable The current datasource
     * @return The truth of the condition.
     * @throws ConditionalBindingEvaluationException If there is an error in the model data.
     */
    public final boolean evaluate(final ComponentBase componentBase, final Bindable bindable)
        throws ConditionalBindingEvaluationException
    {
        // The explicit bindable is the data source here, not whatever source the component holds.
        return this.evaluate(
                new DataBinder.Builder()
                        .withComponent(componentBase)
                        .withBindable(bindable)
                        .build()
        );
    }

    /**
     * Evaluate the condition at runtime using the passed in component and datasource.
     * @param component The component with the current data source.
     * @param bindable The current datasource
     * @return The truth of the condition.
     * @throws ConditionalBindingEvaluationException If there is an error in the model data.
     */
    public final boolean evaluate(final BindableComponent component, final Bindable bindable)
            throws ConditionalBindingEvaluationException
    {
        // Same as the ComponentBase form, but the component is passed through withComponent and
        // the explicit bindable is the data source.
        return this.evaluate(
                new DataBinder.Builder()
                        .withComponent(component)
                        .withBindable(bindable)
                        .build()
        );
    }

    /**
     * Evaluate the condition at runtime using the passed in information on current data source.
     * @param dataBinder The DataBinder instance populated with the current data source information.
     * @return The truth of the condition.
     * @throws ConditionalBindingEvaluationException If there is an error in the model data.
     */
    public abstract boolean evaluate(final DataBinder dataBinder)
        throws ConditionalBindingEvaluationException;

    /**
     * Retrieve the conditional expression the binding represents.
     * @return The expression.
     */
    public final String getExpression()
    {
        return this.expression;
    }

    /**
     * No special content.
     * @return {@code 0}.
     */
    @Override
    public final int describeContents()
    {
        return 0;
    }

    /**
     * Negate the conditional. Call evaluate and then negate the result.
     * @return NegatedConditionalBinding instance encapsulating the current binding.
     */
    public ConditionalBinding negate()
    {
        // NegatedConditionalBinding overrides this to return its inner binding, so calling negate
        // twice returns the original instance instead of nesting wrappers.
        return new NegatedConditionalBinding(this);
    }

    /**
     * Output the expression in String form.
     * @return The expression.
     */
    @Override
    public String toString()
    {
        // Same string as getExpression; for a negated binding this is the wrapped "!(...)" form.
        return this.expression;
    }

    /**
     * Write the binding to the parcel.
     * @param dest The Parcel to write into.
     * @param flags Parcelable flags. Not used.
     */
    @Override
    public final void writeToParcel(final Parcel dest, final int flags)
    {
        // The int must come before the string to match CREATOR, which reads the flag first.
        dest.writeInt((this instanceof NegatedConditionalBinding) ? 1 : 0);
        // A negation writes the expression it negates; the creator negates it again.
        dest.writeString((this instanceof NegatedConditionalBinding) ? ((NegatedConditionalBinding) this).inner.getExpression() : this.expression);
    }

    /**
     * Parse the passed in conditional expression and return the ConditionalBinding instance or
     * throw an exception if the parsing was unsuccessful.
     * @param expression The expression to parse.
     * @return The ConditionalBinding instance resulting from the parsing of the passed in
     * expression.
     * @throws ConditionalBindingParserException If there is a problem parsing the passed in
     * expression string.
     */
    public static ConditionalBinding parse(final String expression)
            throws ConditionalBindingParserException
    {
        // A null or empty expression parses as the constant "true".
        return ConditionalBinding.parse(expression, true);
    }

    /**
     * Parse the passed in conditional expression and return the ConditionalBinding instance or
     * throw an exception if the parsing was unsuccessful. If the {@code expression} is
     * {@code null} or empty, result will be based on the {@code defaultValue}.
     *
     * @param expression The expression to parse.
     * @param defaultValue The value to use if the expression is {@code null} or empty.
     * @return The ConditionalBinding instance resulting from the parsing of the passed in
     * expression.
     * @throws ConditionalBindingParserException If there is a problem parsing the passed in
     * expression string.
     */
    public static ConditionalBinding parse(final String expression, final boolean defaultValue)
            throws ConditionalBindingParserException
    {
        // The default is turned into text and parsed, so parse(null, false) parses "false" and
        // parse("", true) parses "true".
        return ConditionalBinding.parser.parse(TextUtils.isEmpty(expression) ? Boolean.toString(defaultValue) : expression);
    }

    /**
     * Parse the passed in conditional expression and return the ConditionalBinding instance. If
     * the expression is {@code null} or empty, return the default value.
     *
     * @param expression The expression to parse.
     * @param defaultValue The value to use if the expression is {@code null} or empty.
     * @return The ConditionalBinding instance resulting from the parsing of the passed in
     * expression.
     * @throws ConditionalBindingParserException If there is a problem parsing the passed in
     * expression string.
     */
    public static ConditionalBinding parseOrDefault(final String expression,
            final ConditionalBinding defaultValue)
            throws ConditionalBindingParserException
    {
        // Unlike parse, the default is returned as given, not parsed, so a null default is
        // returned as null.
        return (!TextUtils.isEmpty(expression)) ?
                ConditionalBinding.parser.parse(expression) :
                defaultValue;
    }

    /**
     * An internal implementation of ConditionalBinding for negating the result of another
     * ConditionalBinding instance.
     */
    private static final class NegatedConditionalBinding extends ConditionalBinding
    {
        /**
         * The encapsulated ConditionalBinding instance that will be used for evaluating the value to
         * be negated.
         */
        private final ConditionalBinding inner;

        /**
         * Constructor used by the parent {@link ConditionalBinding} when constructing a negated
         * instance. Using this implementation passes the surrounding expression to
         * {@link ConditionalBinding#ConditionalBinding(String)} (i.e. "!(...)") and then reports the
         * opposite boolean result when {@link #evaluate(DataBinder)} is called.
         * @param inner The ConditionalBinding instance that will be used to evaluate the condition
         * before negating the result.
         */
        private NegatedConditionalBinding(final ConditionalBinding inner)
        {
            // Example: an inner expression "{a}==1" gives this binding the expression "!({a}==1)".
            super("!(" + inner.getExpression() + ")");

            this.inner = inner;
        }

        /**
         * Evaluate the encapsulated binding instance and negate the result.
         * @param dataBinder The DataBinder instance populated with the current data source information.
         * @return The negated truth of the encapsulated binding.
         * @throws ConditionalBindingEvaluationException If there is an error in the model data.
         */
        @Override
        public final boolean evaluate(final DataBinder dataBinder) throws ConditionalBindingEvaluationException
        {
            // Evaluation exceptions from the inner binding propagate unchanged.
            return (!this.inner.evaluate(dataBinder));
        }

        /**
         * Just return the encapsulated binding since it is already negated.
         * @return The encapsulated ConditionalBinding.
         */
        @Override
        public final ConditionalBinding negate()
        {
            // Returns the same inner instance, so no "!(!(...))" chain builds up.
            return this.inner;
        }
    }
}
