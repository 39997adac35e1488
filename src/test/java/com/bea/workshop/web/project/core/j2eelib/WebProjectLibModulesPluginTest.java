package com.bea.workshop.web.project.core.j2eelib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.Mockito.mockStatic;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.jar.Manifest;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

/**
 * Tests the plug-in's lifecycle, resource strings and images.
 */
class WebProjectLibModulesPluginTest
{
	/**
	 * The constructed plug-in is the default one until it stops.
	 */
	@Test
	void lifecycle() throws Exception
	{
		WebProjectLibModulesPlugin plugin = new WebProjectLibModulesPlugin();
		assertSame(plugin, WebProjectLibModulesPlugin.getDefault());
		plugin.stop(null);
		assertNull(WebProjectLibModulesPlugin.getDefault());
	}

	/**
	 * A key gives its text from the bundle, or itself when the bundle lacks it.
	 */
	@Test
	void resourceStrings()
	{
		new WebProjectLibModulesPlugin();
		assertEquals("Web Project Library Modules", WebProjectLibModulesPlugin.getResourceString("pluginName"));
		assertEquals("no.such.key", WebProjectLibModulesPlugin.getResourceString("no.such.key"));
	}

	/**
	 * Images are asked of the workbench under the bundle's symbolic name.
	 */
	@Test
	void imagesUseBundleSymbolicName() throws Exception
	{
		String id;
		try (InputStream in = new FileInputStream("META-INF/MANIFEST.MF"))
		{
			id = new Manifest(in).getMainAttributes().getValue("Bundle-SymbolicName");
		}
		try (MockedStatic<AbstractUIPlugin> workbench = mockStatic(AbstractUIPlugin.class))
		{
			WebProjectLibModulesPlugin.getImageDescriptor("icons/lib.gif");
			workbench.verify(() -> AbstractUIPlugin.imageDescriptorFromPlugin(id, "icons/lib.gif"));
		}
	}
}
