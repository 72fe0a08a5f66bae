package com.evrinor.videa.module.core.cms.models.parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.databinding.bindables.Bindable;

import java.util.List;

/**
 * <p>A utility interface that specifies that this is the {@link Bindable} parser for a given type of CMS.</p>
 */
public interface Parser<T extends Bindable, ItemSet, Item>
{
    /**
     * <p>Converts a single {@code Item} into a {@link Bindable}.</p>
     *
     * @param item an {@code Item} retrieved from a CMS
     * @return a {@link Bindable} {@code T} representing the incoming {@code Item}
     */
    @Nullable
    T parseItem(@NonNull final Item item);
    /**
     * <p>Converts an incoming {@code Item} set into a {@link List} of {@link Bindable} items.</p>
     *
     * @param data The raw data to parse the {@link Bindable}s from
     * @param parameters in-effect context parameters
     * @return the list of content {@link Bindable} objects
     * @throws ParserException if an exception occurs while parsing
     */
    @NonNull
    List<T> parseItems(@NonNull final ItemSet data, Object... parameters) throws ParserException;

    /**
     * <p>Parses content that comes from a static JSON String.</p>
     *
     * @param data the static String data to parse the {@link Bindable}s from
     * @return the list of content {@link Bindable} objects
     */
    @NonNull
    List<T> parseJson(@NonNull final String data);

    /**
     * <p>Validates the supplied data.</p>
     *
     * @param data the data to validate
     */
    void validate(@NonNull final ItemSet data);

    /**
     * <p>An exception class used for parser errors.</p>
     */
    public final class ParserException extends Exception
    {
        /**
         * For parse failures that are detected directly and have no underlying exception.
         */
        public ParserException(final String detailMessage)
        {
            super(detailMessage);
        }

        /**
         * Wraps a lower-level failure. Java then uses the cause's own string as the message.
         */
        public ParserException(final Throwable throwable)
        {
            super(throwable);
        }

        /**
         * Adds context to a wrapped failure. This is a checked exception, so parcel readers and
         * parsers that hit it must declare it or handle it.
         */
        public ParserException(final String detailMessage, final Throwable throwable)
        {
            super(detailMessage, throwable);
        }
    }
}
