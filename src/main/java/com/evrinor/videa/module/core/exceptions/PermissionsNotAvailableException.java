package com.evrinor.videa.module.core.exceptions;

/**
 * Base class for alerting the system that the permission could not be granted or was not available.
 */
public class PermissionsNotAvailableException extends RuntimeException
{
}
