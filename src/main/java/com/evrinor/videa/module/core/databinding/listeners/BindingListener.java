package com.evrinor.videa.module.core.databinding.listeners;

/** Hears that a binding field it watches has changed. */
public interface BindingListener
{
    /**
     * @param event the change
     * @param newSession whether the change came with a new session
     * @param results the current values of the watched fields
     */
    void onBindingChanged(BindingEvent event, boolean newSession, Object[] results);
}
