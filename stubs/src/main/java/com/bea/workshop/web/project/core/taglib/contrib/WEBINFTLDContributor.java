package com.bea.workshop.web.project.core.taglib.contrib;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;
import com.bea.workshop.web.project.core.taglib.model.ITaglib;
import com.bea.workshop.web.project.core.util.IWebProjectDelta;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stand-in for the host's base of the contributors of WEB-INF TLDs: finds the web project of a
 * path, reads resource deltas and turns TLD files into taglibs.
 */
public abstract class WEBINFTLDContributor
{
	private final WebProjectManager _webProjectManager;

	/**
	 * Creates a contributor; the name, id and priority only matter to the host's registry.
	 */
	public WEBINFTLDContributor(String name, String id, int priority,
	    WebProjectManager webProjectManager)
	{
		_webProjectManager = webProjectManager;
	}

	/**
	 * Contributes the taglibs of the web project that holds a resource, when the project opens.
	 */
	public abstract void getInitialContributions(IPath resourcePath);

	/**
	 * Contributes anew the taglibs of the web project that holds a resource.
	 */
	public abstract IWebProjectDelta getUpdatedContributions(IPath resourcePath);

	/**
	 * Returns the deltas, of the workspace's changed files, that need a refresh.
	 */
	public abstract Collection<IResourceDelta> getApplicableDeltas(Collection<IResourceDelta> leafDeltas);

	/**
	 * Returns the web project whose project is the path's first segment, or null.
	 */
	protected WebProject getResourceWebProject(IPath path)
	{
		IProject project = WebProject.getResourceProject(path);
		return (project == null) ? null : _webProjectManager.getWebProject(project);
	}

	/**
	 * Returns true if the delta's resource is a file.
	 */
	protected boolean isTypeFile(IResourceDelta delta)
	{
		return delta.getResource().getType() == IResource.FILE;
	}

	/**
	 * Returns true if the delta's flags hold a content change.
	 */
	protected boolean isFlagContent(IResourceDelta delta)
	{
		return (delta.getFlags() & IResourceDelta.CONTENT) != 0;
	}

	/**
	 * Returns true if the delta's kind is CHANGED.
	 */
	protected boolean isKindChanged(IResourceDelta delta)
	{
		return delta.getKind() == IResourceDelta.CHANGED;
	}

	/**
	 * Returns the part of the file's name after its last dot, or null when it has none.
	 */
	protected String getExtension(File file)
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return (dot < 0) ? null : name.substring(dot + 1);
	}

	/**
	 * Returns the taglib of a TLD file at the given path, or null when the file is no TLD.
	 */
	protected ITaglib refreshTLDFile(File file, IPath path)
	{
		try (InputStream in = new FileInputStream(file))
		{
			return readTaglib(in, path);
		}
		catch (IOException e)
		{
			LoggingService.logDebug(WebProjectCorePlugin.getDefault(), e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the taglib of a TLD read from a stream, or null when it is no TLD.
	 */
	static ITaglib readTaglib(InputStream in, IPath path)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// A TLD's DOCTYPE names a DTD on the web; it is not needed to read the uri.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
			if (!"taglib".equals(root.getLocalName()))
				return null;
			NodeList uris = root.getElementsByTagNameNS("*", "uri");
			String uri = (uris.getLength() == 0) ? null : uris.item(0).getTextContent().trim();
			return new Taglib(uri, path);
		}
		catch (ParserConfigurationException | SAXException | IOException e)
		{
			LoggingService.logDebug(WebProjectCorePlugin.getDefault(), path + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * A taglib read from a TLD.
	 */
	private record Taglib(String uri, IPath path)
	    implements ITaglib
	{
		/**
		 * Returns the TLD's URI.
		 */
		public String getURI()
		{
			return uri;
		}

		/**
		 * Returns the TLD's path.
		 */
		public IPath getPath()
		{
			return path;
		}
	}
}
