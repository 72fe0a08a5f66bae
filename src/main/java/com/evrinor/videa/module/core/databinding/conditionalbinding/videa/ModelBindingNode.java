package com.evrinor.videa.module.core.databinding.conditionalbinding.videa;

import com.evrinor.videa.module.core.databinding.DataBinder;

/** A binding field of a condition, such as {@code {model.live}}, read through the binder. */
final class ModelBindingNode implements TreeNode.Value
{
    private final String field;

    ModelBindingNode(final String field)
    {
        this.field = field;
    }

    @Override
    public String text(final TreeNode left, final TreeNode right, final DataBinder binder)
    {
        return binder.evaluate(this.field);
    }
}
