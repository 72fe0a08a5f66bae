package com.evrinor.videa.module.core.components.attributes;

/**
 * Names of the attributes that components expose to bindings, read as
 * {@code component.<id>.<attribute>}.
 */
public final class ComponentAttributes
{
    public static final String SELECTED_INDEX = "selectedIndex";
    public static final String SELECTED_ITEM = "selectedItem";
    public static final String CHILD_COUNT = "childCount";

    private ComponentAttributes()
    {
    }
}
