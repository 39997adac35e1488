package com.bea.workshop.common.util.logging;

import org.eclipse.core.runtime.Plugin;

/**
 * Stand-in for the host's common logging service: writes debug messages to standard error.
 */
public final class LoggingService
{
	/**
	 * Writes a plug-in's debug message to standard error.
	 */
	public static void logDebug(Plugin plugin, String message)
	{
		System.err.println(((plugin == null) ? "" : plugin.getClass().getSimpleName() + ": ") + message);
	}
}
