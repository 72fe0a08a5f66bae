package com.evrinor.videa.module.core.databinding.conditionalbinding;

/** Parses the text of a condition into a {@link ConditionalBinding}. */
public interface ConditionalBindingParser
{
    ConditionalBinding parse(String expression) throws ConditionalBindingParserException;
}
