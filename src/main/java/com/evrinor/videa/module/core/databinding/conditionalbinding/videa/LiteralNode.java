/*
 * A condition leaf whose text is fixed at construction; it ignores its children and the binder.
 */
package com.evrinor.videa.module.core.databinding.conditionalbinding.videa;

import com.evrinor.videa.module.core.databinding.DataBinder;

/** A constant of a condition. */
final class LiteralNode implements TreeNode.Value
{
    private final String constant;

    LiteralNode(final String constant)
    {
        this.constant = constant;
    }

    @Override
    public String text(final TreeNode left, final TreeNode right, final DataBinder binder)
    {
        return this.constant;
    }
}
