/*
 * Defines the condition operators as singleton node values: each turns its children into a boolean
 * and returns it as the text "true" or "false", so one operator's result can be read by another
 * through TreeNode. Logical operators read their children as booleans, equality operators compare
 * their texts, and ordering operators parse them as numbers. Precedence and associativity are
 * exposed for whatever builds the tree; the parenthesis marker only stands on the operator stack
 * and refuses to apply.
 */
package com.evrinor.videa.module.core.databinding.conditionalbinding.videa;

import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.conditionalbinding.ConditionalBindingEvaluationException;

/**
 * An operator of a condition. It binds tighter the higher its precedence: ! first, then
 * {@code < <= > >=}, then {@code == !=}, then {@code &&}, then {@code ||}.
 */
abstract class Operator implements TreeNode.Value
{
    private final String token;
    /**
     * Higher binds tighter: 0 for the parenthesis marker, 1 for ||, up to 5 for !.
     */
    private final int precedence;

    Operator(final String token, final int precedence)
    {
        this.token = token;
        this.precedence = precedence;
    }

    final String getToken()
    {
        return this.token;
    }

    /** Positive where this operator binds tighter than the other, negative where looser. */
    final int comparePrecedence(final Operator other)
    {
        // Example: AndOperator (2) against OrOperator (1) gives a positive result; == against !=
        // gives 0.
        return Integer.compare(this.precedence, other.precedence);
    }

    /**
     * Binary operators group left to right; UnaryOperator overrides this to true.
     */
    boolean isRightAssociative()
    {
        return false;
    }

    @Override
    public String text(final TreeNode left, final TreeNode right, final DataBinder binder) throws ConditionalBindingEvaluationException
    {
        return Boolean.toString(this.apply(left, right, binder));
    }

    abstract boolean apply(TreeNode left, TreeNode right, DataBinder binder) throws ConditionalBindingEvaluationException;

    static double number(final TreeNode node, final DataBinder binder) throws ConditionalBindingEvaluationException
    {
        final String text = node.text(binder);
        try
        {
            // Whitespace around the text is trimmed first, so " 3.5 " reads as 3.5; a null text
            // raises NullPointerException, which is reported like any unparsable text.
            return Double.parseDouble(text.trim());
        }
        catch (final NumberFormatException | NullPointerException e)
        {
            throw new ConditionalBindingEvaluationException("Not a number: " + text);
        }
    }
}

/** Marks an open parenthesis on the operator stack; it never applies. */
final class ParenthesisMarker extends Operator
{
    static final ParenthesisMarker INSTANCE = new ParenthesisMarker();

    private ParenthesisMarker()
    {
        // Precedence 0 is below every real operator's.
        super("(", 0);
    }

    @Override
    boolean apply(final TreeNode left, final TreeNode right, final DataBinder binder) throws ConditionalBindingEvaluationException
    {
        // Reaching apply means a parenthesis was never closed; TreeNode's constructor also rejects
        // this marker outright.
        throw new ConditionalBindingEvaluationException("Unbalanced parenthesis");
    }
}

final class OrOperator extends Operator
{
    static final OrOperator INSTANCE = new OrOperator();

    private OrOperator()
    {
        super("||", 1);
    }

    @Override
    boolean apply(final TreeNode left, final TreeNode right, final DataBinder binder) throws ConditionalBindingEvaluationException
    {
        // Java's || short-circuits: when the left child is true the right child is never
        // evaluated, so an invalid right operand goes unreported.
        return left.evaluate(binder) || right.evaluate(binder);
    }
}

final class AndOperator extends Operator
{
    static final AndOperator INSTANCE = new AndOperator();

    private AndOperator()
    {
        super("&&", 2);
    }

    @Override
    boolean apply(final TreeNode left, final TreeNode right, final DataBinder binder) throws ConditionalBindingEvaluationException
    {
        // Short-circuits the same way: a false left child skips the right.
        return left.evaluate(binder) && right.evaluate(binder);
    }
}

final class EqualsOperator extends Operator
{
    static final EqualsOperator INSTANCE = new EqualsOperator();

    private EqualsOperator()
    {
        super("==", 3);
    }

    @Override
    boolean apply(final TreeNode left, final TreeNode right, final DataBinder binder) throws ConditionalBindingEvaluationException
    {
        // Compares texts exactly and case-sensitively, not numerically: "1" == "1.0" is false, and
        // so is "true" == "TRUE".
        return left.text(binder).equals(right.text(binder));
    }
}

final class NotEqualsOperator extends Operator
{
    static final NotEqualsOperator INSTANCE = new NotEqualsOperator();

    private NotEqualsOperator()
    {
        super("!=", 3);
    }

    @Override
    boolean apply(final TreeNode left, final TreeNode right, final DataBinder binder) throws ConditionalBindingEvaluationException
    {
        return !left.text(binder).equals(right.text(binder));
    }
}

final class LessThanOperator extends Operator
{
    static final LessThanOperator INSTANCE = new LessThanOperator();

    private LessThanOperator()
    {
        super("<", 4);
    }

    @Override
    boolean apply(final TreeNode left, final TreeNode right, final DataBinder binder) throws ConditionalBindingEvaluationException
    {
        // Both sides must parse as numbers, and either failing throws before any comparison.
        // Example: "2" < "10" is true numerically, unlike a text comparison.
        return number(left, binder) < number(right, binder);
    }
}

final class LessOrEqualOperator extends Operator
{
    static final LessOrEqualOperator INSTANCE = new LessOrEqualOperator();

    private LessOrEqualOperator()
    {
        super("<=", 4);
    }

    @Override
    boolean apply(final TreeNode left, final TreeNode right, final DataBinder binder) throws ConditionalBindingEvaluationException
    {
        return number(left, binder) <= number(right, binder);
    }
}

final class GreaterThanOperator extends Operator
{
    static final GreaterThanOperator INSTANCE = new GreaterThanOperator();

    private GreaterThanOperator()
    {
        super(">", 4);
    }

    @Override
    boolean apply(final TreeNode left, final TreeNode right, final DataBinder binder) throws ConditionalBindingEvaluationException
    {
        return number(left, binder) > number(right, binder);
    }
}

final class GreaterOrEqualOperator extends Operator
{
    static final GreaterOrEqualOperator INSTANCE = new GreaterOrEqualOperator();

    private GreaterOrEqualOperator()
    {
        super(">=", 4);
    }

    @Override
    boolean apply(final TreeNode left, final TreeNode right, final DataBinder binder) throws ConditionalBindingEvaluationException
    {
        return number(left, binder) >= number(right, binder);
    }
}

final class NotOperator extends UnaryOperator
{
    static final NotOperator INSTANCE = new NotOperator();

    private NotOperator()
    {
        // Precedence 5, the highest; right-associative through UnaryOperator.
        super("!", 5);
    }

    @Override
    boolean apply(final TreeNode left, final TreeNode right, final DataBinder binder) throws ConditionalBindingEvaluationException
    {
        // Reads only the left child as the operand; the right child is ignored.
        return !left.evaluate(binder);
    }
}
