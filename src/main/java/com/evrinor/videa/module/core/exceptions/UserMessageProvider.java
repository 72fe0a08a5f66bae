package com.evrinor.videa.module.core.exceptions;

/** An error that carries a message written for the app's user. */
public interface UserMessageProvider
{
    String getUserMessage();
}
