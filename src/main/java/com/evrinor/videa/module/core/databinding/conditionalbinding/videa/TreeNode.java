package com.evrinor.videa.module.core.databinding.conditionalbinding.videa;

import com.evrinor.videa.module.core.databinding.DataBinder;
import com.evrinor.videa.module.core.databinding.conditionalbinding.ConditionalBindingEvaluationException;

/** A node of a parsed condition: a literal, a model binding, or an operator over its children. */
final class TreeNode
{
    private final TreeNode left;
    private final TreeNode right;
    private final Value value;

    TreeNode(final TreeNode left, final TreeNode right, final Value value)
    {
        if (value == ParenthesisMarker.INSTANCE)
        {
            throw new IllegalStateException("Unbalanced parenthesis");
        }
        this.left = left;
        this.right = right;
        this.value = value;
    }

    /** Evaluates this node as a condition: its text must be "true" or "false". */
    boolean evaluate(final DataBinder binder) throws ConditionalBindingEvaluationException
    {
        return toBoolean(this.text(binder));
    }

    String text(final DataBinder binder) throws ConditionalBindingEvaluationException
    {
        return this.value.text(this.left, this.right, binder);
    }

    static boolean toBoolean(final String text) throws ConditionalBindingEvaluationException
    {
        if ("true".equalsIgnoreCase(text))
        {
            return true;
        }
        if ("false".equalsIgnoreCase(text) || text == null || text.isEmpty())
        {
            return false;
        }
        throw new ConditionalBindingEvaluationException("Not a boolean value: " + text);
    }

    /** What a node holds: it gives the node's text from its children. */
    interface Value
    {
        String text(TreeNode left, TreeNode right, DataBinder binder) throws ConditionalBindingEvaluationException;
    }
}
