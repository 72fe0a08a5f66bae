package com.evrinor.videa.module.core.components.favourites;

/** Favourites, which may be turned off. */
public interface FavouritesFeature
{
    boolean isEnabled();
}
