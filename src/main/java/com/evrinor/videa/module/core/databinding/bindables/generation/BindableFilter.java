/*
 * Narrows a list of Bindables in place. Implementations remove entries from the given LinkedList,
 * using the component and a context Bindable to evaluate expressions.
 */
package com.evrinor.videa.module.core.databinding.bindables.generation;

import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.evrinor.videa.module.core.components.ComponentBase;
import com.evrinor.videa.module.core.databinding.bindables.Bindable;

import java.util.LinkedList;

public interface BindableFilter extends Parcelable
{
    void apply(@NonNull ComponentBase component, @NonNull Bindable contextBindable, @NonNull final LinkedList<Bindable> bindableList);
}
