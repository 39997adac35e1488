package com.bea.workshop.web.project.core.taglib.contrib;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;
import com.bea.workshop.web.project.core.taglib.model.ITaglib;
import com.bea.workshop.web.project.core.util.WebProjectManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.Path;

/**
 * Stand-in for the host's base of the contributors of the TLDs inside the JARs of WEB-INF/lib.
 */
public abstract class WEBINFJARTLDContributor
    extends WEBINFTLDContributor
{
	/**
	 * Creates a contributor; the name, id and priority only matter to the host's registry.
	 */
	public WEBINFJARTLDContributor(String name, String id, int priority,
	    WebProjectManager webProjectManager)
	{
		super(name, id, priority, webProjectManager);
	}

	/**
	 * Returns the taglibs of the TLDs under META-INF/ of every JAR in a folder, and in its
	 * subfolders when asked.
	 */
	protected List<ITaglib> refreshContainerJARTagLibs(File folder, boolean subfolders)
	{
		List<ITaglib> taglibs = new ArrayList<ITaglib>();
		File[] members = folder.listFiles();
		if (members == null)
			return taglibs;
		for (File member : members)
		{
			if (member.isDirectory() && subfolders)
				taglibs.addAll(refreshContainerJARTagLibs(member, true));
			else if (member.isFile() && "jar".equalsIgnoreCase(getExtension(member)))
				taglibs.addAll(refreshJARTagLibs(member));
		}
		return taglibs;
	}

	/**
	 * Returns the taglibs of the TLDs under META-INF/ of a JAR; each path is the JAR's, then the
	 * entry's.
	 */
	private List<ITaglib> refreshJARTagLibs(File jar)
	{
		List<ITaglib> taglibs = new ArrayList<ITaglib>();
		try (ZipFile zip = new ZipFile(jar))
		{
			for (ZipEntry entry : Collections.list(zip.entries()))
			{
				String name = entry.getName();
				if (!name.startsWith("META-INF/") || !name.toLowerCase().endsWith(".tld"))
					continue;
				try (InputStream in = zip.getInputStream(entry))
				{
					ITaglib taglib = readTaglib(in, new Path(jar.getAbsolutePath()).append(name));
					if (taglib != null)
						taglibs.add(taglib);
				}
			}
		}
		catch (IOException e)
		{
			LoggingService.logDebug(WebProjectCorePlugin.getDefault(), jar + ": " + e.getMessage());
		}
		return taglibs;
	}
}
