package com.evrinor.videa.module.core.databinding.conditionalbinding.videa;

/** An operator on one operand, its left child. */
abstract class UnaryOperator extends Operator
{
    UnaryOperator(final String token, final int precedence)
    {
        super(token, precedence);
    }

    @Override
    final boolean isRightAssociative()
    {
        return true;
    }
}
