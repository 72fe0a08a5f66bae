/*
 * Holds a title, a message and a priority, and passes them between Android components as a
 * Parcelable. Equality and hashing use only title and message, while ordering through compareTo
 * and comparePriority uses only priority, so two equal explanations can still compare as unequal.
 * createDefault builds one from string resources with priority 0.
 */
package com.evrinor.videa.module.core.permissions;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrinor.videa.module.core.R;

public final class Explanation implements Parcelable, Comparable {

    private final String title;
    private final String message;
    /**
     * Ordering key: under compareTo, lower values sort before higher ones.
     */
    private final int priority;

    public Explanation(@NonNull final String title, @NonNull final String message, final int priority) {
        this.title = title;
        this.message = message;
        this.priority = priority;
    }

    protected Explanation(@NonNull final Parcel parcel) {
        this(parcel.readString(), parcel.readString(), parcel.readInt());
    }

    @NonNull
    public final String getTitle() {
        return this.title;
    }

    @NonNull
    public final String getMessage() {
        return this.message;
    }

    public final int getPriority() {
        return this.priority;
    }

    /**
     * Returns the priority difference; for example, 5 against 2 gives 3. A null argument counts as
     * priority 0, so the result is then this object's own priority.
     */
    public final int comparePriority(@Nullable final Explanation explanation) {
        return explanation == null ? this.priority : (this.priority - explanation.getPriority());
    }

    @Override
    public final int compareTo(@NonNull final Object another) {
        // Casts without a check, so an argument that is not an Explanation throws
        // ClassCastException, and a null one goes to comparePriority's null branch.
        return comparePriority((Explanation)another);
    }

    @Override
    public final boolean equals(@Nullable final Object obj) {
        if (obj instanceof Explanation) {
            final Explanation other = (Explanation)obj;

            return (other.title.equals(this.title) && other.message.equals(this.message));
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Combines the same two fields that equals compares, so equal objects get equal hashes.
        return this.title.hashCode() * 31 + this.message.hashCode();
    }

    @NonNull
    @Override
    public final String toString() {
        return "[{" + this.title + "},{" + this.message + "},{" + this.priority + "}]";
    }

    @NonNull
    public static Explanation createDefault(@NonNull final Context context) {
        // The default title resource is used as a format pattern, with the app name as its
        // argument.
        return new Explanation(
            String.format(
                context.getResources().getString(R.string.permissions_explanation_title_default),
                context.getResources().getString(R.string.app_name)
            ),
            context.getResources().getString(R.string.permissions_explanation_message_default),
            0
        );
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // This write order (title, message, priority) must match the read order in the Parcel
        // constructor.
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeInt(this.priority);
    }

    @Override
    public final int describeContents() {
        return 0;
    }
    public static final Creator<Explanation> CREATOR = new Creator<Explanation>() {

        @Override
        public Explanation createFromParcel(final Parcel in) {
            return new Explanation(in);
        }

        @Override
        public Explanation[] newArray(final int size) {
            return new Explanation[size];
        }
    };

}
