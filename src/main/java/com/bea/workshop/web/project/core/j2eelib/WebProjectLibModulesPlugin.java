/*
 * Eclipse UI plugin activator that keeps a static handle to its instance from construction until
 * stop, and serves images and localized strings. Strings come from a resource bundle loaded on
 * first use. A missing bundle or a missing key yields the key itself, and stop clears both the
 * handle and the cached bundle.
 */
package com.bea.workshop.web.project.core.j2eelib;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class WebProjectLibModulesPlugin extends AbstractUIPlugin  
{

	private static WebProjectLibModulesPlugin _plugin;

	/**
	 * The constructor.
	 */
	public WebProjectLibModulesPlugin()
	{
		_plugin = this;
	}

	/**
	 * This method is called upon plug-in shutdown
	 */
	@Override
	public void stop(BundleContext context) throws Exception
	{
		super.stop(context);
		_plugin = null;
		_resourceBundle = null;
	}

	public static WebProjectLibModulesPlugin getDefault()
	{
		return _plugin;
	}

	public static String getResourceString(String key)
	{
		// Valid only while the plugin is running, because getDefault() is null before construction
		// and after stop.
		ResourceBundle bundle = getDefault().getResourceBundle();
		try
		{
			return (bundle != null) ? bundle.getString(key) : key;
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	public ResourceBundle getResourceBundle()
	{
		try
		{
			if (_resourceBundle == null)
				_resourceBundle = ResourceBundle
				    .getBundle("com.bea.workshop.web.project.core.j2eelib.WebProjectLibModulesPluginResources");
		}
		catch (MissingResourceException x)
		{
			// Leaves the cache empty, so the next call tries to load the bundle again instead of
			// remembering the failure.
			_resourceBundle = null;
		}
		return _resourceBundle;
	}

	public static ImageDescriptor getImageDescriptor(String path)
	{
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.bea.workshop.web.project.core.j2eelib",
		    path);
	}
	
  //The resource bundle.
  private ResourceBundle _resourceBundle;
}
