package com.evrinor.videa.module.core.activities.screens.holders;

/** What holds a shown screen: its id and title. */
public interface ScreenHolder
{
    String getScreenId();

    String getTitle();
}
