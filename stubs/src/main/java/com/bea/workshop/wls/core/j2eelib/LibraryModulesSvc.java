package com.bea.workshop.wls.core.j2eelib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stand-in for the host's library module service: reads a web project's library references from
 * its weblogic.xml and finds the modules in the folder that the system property
 * library.modules.dir names.
 */
public final class LibraryModulesSvc
{
	private static final String PLUGIN_ID = "com.bea.workshop.wls.core";

	/**
	 * Returns the library-ref elements of the project's WEB-INF/weblogic.xml; none without one.
	 */
	public static List<LibraryModuleRef> getClasspathReferences(IProject project) throws CoreException
	{
		File file = project.getLocation().append("WebContent/WEB-INF/weblogic.xml").toFile();
		List<LibraryModuleRef> refs = new ArrayList<LibraryModuleRef>();
		if (!file.isFile())
			return refs;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			NodeList elements = factory.newDocumentBuilder().parse(file).getElementsByTagNameNS("*",
			    "library-ref");
			for (int i = 0; i < elements.getLength(); i++)
			{
				Element element = (Element) elements.item(i);
				String specification = childText(element, "specification-version");
				String implementation = childText(element, "implementation-version");
				refs.add(new LibraryModuleRef(childText(element, "library-name"),
				    (specification == null) ? null : new Version(specification),
				    (implementation == null) ? null : new Version(implementation)));
			}
		}
		catch (ParserConfigurationException | SAXException | IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, file + ": " + e.getMessage(), e));
		}
		return refs;
	}

	/**
	 * Returns the text of an element's first child element of that name, or null.
	 */
	private static String childText(Element element, String name)
	{
		NodeList children = element.getElementsByTagNameNS("*", name);
		return (children.getLength() == 0) ? null : children.item(0).getTextContent().trim();
	}

	/**
	 * Finds the module that a reference names: name.war, name.jar or folder name.
	 */
	public static LibraryModule resolve(LibraryModuleRef ref) throws CoreException
	{
		String modulesDir = System.getProperty("library.modules.dir");
		if (modulesDir == null)
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "library.modules.dir is not set"));
		File war = new File(modulesDir, ref.getName() + ".war");
		File jar = new File(modulesDir, ref.getName() + ".jar");
		File folder = new File(modulesDir, ref.getName());
		if (war.isFile())
			return new LibraryModule(war, LibraryModule.Type.WAR);
		if (jar.isFile())
		{
			try (ZipFile zip = new ZipFile(jar))
			{
				return new LibraryModule(jar, (zip.getEntry("META-INF/ejb-jar.xml") != null)
				    ? LibraryModule.Type.EJB : LibraryModule.Type.JAR);
			}
			catch (IOException e)
			{
				throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, jar + ": " + e.getMessage(), e));
			}
		}
		if (folder.isDirectory())
			return new LibraryModule(folder, LibraryModule.Type.WAR);
		throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "No library module " + ref.getName()
		    + " in " + modulesDir));
	}
}
