package com.bea.workshop.web.project.core;

import org.eclipse.core.runtime.Plugin;

/**
 * Stand-in for the host's web project core plug-in: its one instance.
 */
public class WebProjectCorePlugin
    extends Plugin
{
	private static final WebProjectCorePlugin _plugin = new WebProjectCorePlugin();

	/**
	 * Returns the plug-in's instance.
	 */
	public static WebProjectCorePlugin getDefault()
	{
		return _plugin;
	}
}
