/*
 * Contributes the taglibs defined by TLD files anywhere under the WEB-INF folder of each library
 * module that a web project's classpath references. Deltas on changed .classpath files or
 * weblogic.xml files pass through getApplicableDeltas only when this instance's tracker sees a
 * changed module set. getUpdatedContributions then resolves each qualifying module, unpacks it,
 * walks its WEB-INF tree recursively, parses each .tld file into a taglib with a path relative to
 * the module root, and hands the combined list to the web project for this contributor. The
 * file-name constants are shared with the JAR contributor.
 */
package com.bea.workshop.web.project.core.j2eelib.tldcontrib;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.WebProjectCorePlugin;
import com.bea.workshop.web.project.core.j2eelib.WebProjectLibModulesPlugin;
import com.bea.workshop.web.project.core.taglib.contrib.WEBINFTLDContributor;
import com.bea.workshop.web.project.core.taglib.model.ITaglib;
import com.bea.workshop.web.project.core.util.IWebProjectDelta;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.web.project.core.util.WebProjectDeltaAdapter;
import com.bea.workshop.web.project.core.util.WebProjectManager;
import com.bea.workshop.wls.core.j2eelib.LibraryModule;
import com.bea.workshop.wls.core.j2eelib.LibraryModuleRef;
import com.bea.workshop.wls.core.j2eelib.LibraryModulesSvc;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class WebAppLibWEBINFTLDContributor
    extends WEBINFTLDContributor
{
	private static final WEBINFFileFilter WEBINF_FILE_FILTER = new WEBINFFileFilter();
	/**
	 * Matched against the exact resource name, so the file counts wherever it sits in the project.
	 */
	public static final String WEBLOGIC_XML_FILE = "weblogic.xml";
	/**
	 * Compared with IResource.getFileExtension(), which for .classpath returns "classpath" without
	 * the dot.
	 */
	public static final String CLASSPATH_EXTENSION = "classpath";

	/**
	 * This tracker's baseline is independent of the JAR contributor's, so both contributors react
	 * to the same change.
	 */
	private final WebAppLibModuleTracker _tracker = new WebAppLibModuleTracker();

	/**
	 * Create a new WebAppLibWEBINFTLDContributor
	 */
	public WebAppLibWEBINFTLDContributor(String name, String id, int priority,
	    WebProjectManager webProjectManager)
	{
		super(name, id, priority, webProjectManager);
	}

	/**
	 * The initial load runs the same full refresh as an update; the resulting delta is not used
	 * here.
	 */
	public void getInitialContributions(IPath resourcePath)
	{
		getUpdatedContributions(resourcePath);
	}

	/**
	 * Replaces the project's full taglib list for this contributor on each call. Returns null if
	 * no web project is found or the classpath cannot be read, and otherwise returns a delta for
	 * the parent project.
	 */
	public IWebProjectDelta getUpdatedContributions(IPath resourcePath)
	{
		IWebProjectDelta delta = null;
		WebProject webProject = getResourceWebProject(resourcePath);
		if (webProject != null)
		{
			IProject project = webProject.getParentProject();
			List<LibraryModuleRef> modules;
			try
			{
				modules = LibraryModulesSvc.getClasspathReferences(project);
			}
			catch (CoreException e)
			{
				LoggingService.logDebug(WebProjectLibModulesPlugin.getDefault(), e.getMessage());
				return delta;
			}
			LoggingService.logDebug(WebProjectLibModulesPlugin.getDefault(),
			    "REFRESHING (" + modules.size() + ") LIB MODULE TLDS FOR PROJECT: "
			        + project.getName());
			List<ITaglib> totalLibs = new ArrayList<ITaglib>();
			for (LibraryModuleRef nextModule : modules)
			{
				LibraryModule.Type type;
				try
				{
					LibraryModule module = LibraryModulesSvc.resolve(nextModule);
					if (module == null)
						continue;
					type = module.getType();
				}
				catch (CoreException e)
				{
					LoggingService.logDebug(WebProjectLibModulesPlugin.getDefault(), e.getMessage());
					continue;
				}
				// Only modules that are neither JAR nor EJB are scanned; the tracker applies the
				// same filter.
				if (!type.equals(LibraryModule.Type.JAR) && !type.equals(LibraryModule.Type.EJB))
					totalLibs.addAll(refreshLibraryModuleWEBINFTLDs(nextModule, webProject));
			}
			// The list may be empty when no module qualifies or none has a usable WEB-INF folder.
			webProject.refreshContributorTaglibs(this, totalLibs);
			delta = new WebProjectDeltaAdapter(project, 2);
		}
		else
			LoggingService.logDebug(WebProjectLibModulesPlugin.getDefault(),
			    "COULD NOT FIND A WEB PROJECT FOR: " + resourcePath);
		LoggingService.logDebug(WebProjectLibModulesPlugin.getDefault(),
		    "END REFRESH OF LIB MODULE TLDS FOR: " + resourcePath);
		return delta;
	}

	public Collection<IResourceDelta> getApplicableDeltas(Collection<IResourceDelta> leafDeltas)
	{
		ArrayList<IResourceDelta> applicableDeltas = new ArrayList<IResourceDelta>();
		for (IResourceDelta nextDelta : leafDeltas)
		{
			boolean add = false;
			// haveModulesChanged stores the new module set as a side effect, so it is evaluated
			// only after the file checks pass and only once per matching delta.
			if (isClasspathFile(nextDelta) && isFlagContent(nextDelta) && isKindChanged(nextDelta)
			    && _tracker.haveModulesChanged(nextDelta))
				add = true;
			
			// let's check to see if the weblogic.xml file has been updated
			else if (isWeblogicXMLFile(nextDelta) && _tracker.haveModulesChanged(nextDelta))
				add = true;
			if (add)
				applicableDeltas.add(nextDelta);
		}
		return applicableDeltas;
	}
	
	/**
	 * Returns true if this is classpath file
	 * 
	 * @param delta
	 * @return TRUE if this is classpath file
	 */
	private boolean isClasspathFile(IResourceDelta delta)
	{
		boolean isClasspath = false;
		if (isTypeFile(delta))
		{
			IResource resource = delta.getResource();
			isClasspath = CLASSPATH_EXTENSION.equals(resource.getFileExtension());
		}
		return isClasspath;
	}

	/**
	 * Returns true if this is weblogic.xml file
	 * 
	 * @param delta
	 * @return TRUE if this is weblogic.xml file
	 */
	private boolean isWeblogicXMLFile(IResourceDelta delta)
	{
		boolean isWLXMLFile = false;
		if (isTypeFile(delta))
		{
			IResource resource = delta.getResource();
			isWLXMLFile = WEBLOGIC_XML_FILE.equals(resource.getName());
		}
		return isWLXMLFile;
	}

	/**
	 * Add all the tags from all the TLD files located in a folder.
	 * 
	 * @param rootPath
	 *            Root path to start the tag search.
	 * @return a list of ITaglibs.
	 */
	private List<ITaglib> refreshContainerTagLibs(IPath basePath, File rootPath,
			boolean refreshSubDirectories)
	{
		// The caller passes basePath as the parent of the WEB-INF folder, so the relative paths
		// computed below begin with WEB-INF.
		assert rootPath != null;
		LoggingService.logDebug(WebProjectCorePlugin.getDefault(), "Refreshing TLDs in container: "
		    + rootPath);
		List<ITaglib> returnLibs = new ArrayList<ITaglib>();
		// listFiles returns null when the folder cannot be listed, and that case yields an empty
		// result.
		File[] rootPathMembers = rootPath.listFiles();
		if (rootPathMembers != null)
		{
			for (File nextResource : rootPathMembers)
			{
				if (nextResource.isFile())
				{
					String resourceExtension = getExtension(nextResource);
					// The extension comparison ignores case, so both a.tld and A.TLD are parsed.
					if ((resourceExtension != null) && resourceExtension.equalsIgnoreCase("tld"))
					{
						IPath filePath = new Path(nextResource.getAbsolutePath());
						// Strips the module root from the absolute path. For example, with
						// basePath /tmp/mod and file /tmp/mod/WEB-INF/tags/a.tld, two leading
						// segments match, any device such as a drive letter is dropped, and
						// WEB-INF/tags/a.tld remains.
						int matching = filePath.matchingFirstSegments(basePath);
						filePath = filePath.setDevice(null);
						filePath = filePath.removeFirstSegments(matching);
						ITaglib taglib = refreshTLDFile(nextResource, filePath);
						// A TLD file that refreshTLDFile cannot turn into a taglib returns null
						// and is skipped.
						if (taglib != null)
							returnLibs.add(taglib);
					}
				}
				else if (nextResource.isDirectory() && refreshSubDirectories)
					returnLibs.addAll(refreshContainerTagLibs(basePath, nextResource,
					    refreshSubDirectories));
			}
		}

		return returnLibs;
	}

	/**
	 * Returns the taglibs of all the TLD files in a library module's WEB-INF directory
	 */
	private List<ITaglib> refreshLibraryModuleWEBINFTLDs(LibraryModuleRef ref, WebProject webProject)
	{
		// Every failure exit returns this empty list, which callers only read with addAll.
		List<ITaglib> contributions = Collections.emptyList();
		LibraryModule module;
		try
		{
			module = LibraryModulesSvc.resolve(ref);
		}
		catch (CoreException e)
		{
			LoggingService.logDebug(WebProjectLibModulesPlugin.getDefault(), e.getMessage());
			return contributions;
		}
		// A reference that resolves to null contributes nothing and logs nothing.
		if (module != null)
		{
			File moduleRoot;
			try
			{
				moduleRoot = module.explode();
			}
			catch (IOException e)
			{
				LoggingService.logDebug(WebProjectLibModulesPlugin.getDefault(), e.getMessage());
				return contributions;
			}
			File[] webINFDirs = moduleRoot.listFiles(WEBINF_FILE_FILTER);
			// Processed only when the module root holds exactly one WEB-INF directory; a null
			// listing or any other count is logged and skipped.
			if ((webINFDirs != null) && (webINFDirs.length == 1))
			{
				IPath path = new Path(webINFDirs[0].getAbsolutePath());
				path = path.removeLastSegments(1);
				// Scans the whole WEB-INF tree, including subfolders, with paths relative to the
				// folder that contains WEB-INF.
				contributions = refreshContainerTagLibs(path, webINFDirs[0], true);
			}
			else
				LoggingService.logDebug(WebProjectLibModulesPlugin.getDefault(),
				    "LIBRARY MODULE AT (" + moduleRoot.getAbsolutePath()
				        + ") WAS NOT PROCESSED BECAUSE IT HAS ("
				        + ((webINFDirs == null) ? "null" : Integer.toString(webINFDirs.length))
				        + ") WEBINF DIRS");
			// Logged for every resolved module, including those skipped above, which report 0.
			LoggingService.logDebug(WebProjectLibModulesPlugin.getDefault(),
			    "LIBRARY MODULE AT (" + moduleRoot.getAbsolutePath() + ") CONTRIBUTED ("
			        + contributions.size() + ") TLDs");
		}
		return contributions;
	}
}
