/*
 * Contributes the taglibs found in JARs under WEB-INF/lib of each library module that a web
 * project's classpath references. getApplicableDeltas narrows incoming resource deltas to changed
 * .classpath files or weblogic.xml files whose project's module set has changed according to the
 * tracker, keeping one delta per project. getUpdatedContributions then resolves each qualifying
 * module, unpacks it, scans its single WEB-INF/lib folder with the inherited JAR scan, and hands
 * the combined list to the web project for this contributor. getInitialContributions runs the same
 * refresh.
 */
package com.bea.workshop.web.project.core.j2eelib.tldcontrib;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.j2eelib.WebProjectLibModulesPlugin;
import com.bea.workshop.web.project.core.taglib.contrib.WEBINFJARTLDContributor;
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
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Provides java libraries jar taglibs base on /WEB-INF/lib resources referenced in .classpath files
 */
public class WebAppLibWEBINFJARTLDContributor
    extends WEBINFJARTLDContributor
{
	private static final WEBINFFileFilter WEBINF_FILE_FILTER = new WEBINFFileFilter();
	private static final LibFileFilter LIB_FILE_FILTER = new LibFileFilter();

	/**
	 * Tracker state belongs to this instance and is separate from the TLD contributor's tracker,
	 * so each keeps its own baseline and the first delta seen for a project always passes.
	 */
	private final WebAppLibModuleTracker _tracker = new WebAppLibModuleTracker();

	/**
	 * Create a new WebAppLibWEBINFJARTLDContributor
	 */
	public WebAppLibWEBINFJARTLDContributor(String name, String id, int priority,
	    WebProjectManager webProjectManager)
	{
		super(name, id, priority, webProjectManager);
	}

	/**
	 * The initial load takes the same full-refresh path as an update; the resulting delta is not
	 * used here.
	 */
	public void getInitialContributions(IPath resourcePath)
	{
		getUpdatedContributions(resourcePath);
	}

	/**
	 * Rebuilds the whole taglib list for the project rather than patching it. Returns null when no
	 * web project is found or the classpath references cannot be read, and otherwise returns a
	 * delta for the parent project.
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
				// Returns null without calling refreshContributorTaglibs, so the project's taglibs
				// are not refreshed on this failure.
				return delta;
			}
			LoggingService.logDebug(WebProjectLibModulesPlugin.getDefault(),
			    "REFRESHING (" + modules.size() + ") LIB MODULE JARS FOR PROJECT: "
			        + project.getName());
			List<ITaglib> taglibs = new ArrayList<ITaglib>();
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
				// Uses the same type filter as the tracker, so the modules whose changes trigger a
				// refresh are the same ones scanned here.
				if (!type.equals(LibraryModule.Type.JAR) && !type.equals(LibraryModule.Type.EJB))
					taglibs.addAll(refreshLibraryModuleWEBINFJARs(nextModule, webProject));
			}
			// The list may be empty, for example when every referenced module is a JAR or EJB or
			// fails to resolve.
			webProject.refreshContributorTaglibs(this, taglibs);
			delta = new WebProjectDeltaAdapter(project, 2);
		}
		else
			LoggingService.logDebug(WebProjectLibModulesPlugin.getDefault(),
			    "COULD NOT FIND A WEB PROJECT FOR: " + resourcePath);
		LoggingService.logDebug(WebProjectLibModulesPlugin.getDefault(),
		    "END REFRESH OF LIB MODULE JARS FOR: " + resourcePath);
		return delta;
	}

	public Collection<IResourceDelta> getApplicableDeltas(Collection<IResourceDelta> leafDeltas)
	{
		ArrayList<IResourceDelta> applicableDeltas = new ArrayList<IResourceDelta>();
		HashSet<String> projects = new HashSet<String>();
		for (IResourceDelta nextDelta : leafDeltas)
		{
			boolean add = false;
			// The cheap file checks run first, and haveModulesChanged is called only for matching
			// files because it also stores the new module set. A second matching file in the same
			// project then normally sees no change.
			if (isClasspathFile(nextDelta) && isFlagContent(nextDelta) && isKindChanged(nextDelta)
			    && _tracker.haveModulesChanged(nextDelta))
				add = true;
			
			// let's check to see if the weblogic.xml file has been updated
			else if (isWeblogicXMLFile(nextDelta) && _tracker.haveModulesChanged(nextDelta))
				add = true;
			if (add) {
        // validate project is not already added
        IPath fullPath = nextDelta.getFullPath();
        // The first segment of a workspace full path is the project name. For example,
        // /proj/.classpath and /proj/web/WEB-INF/weblogic.xml both give "proj", so only the first
        // is kept.
        String projectName = fullPath.segment(0);
        if (!projects.contains(projectName)) {
          projects.add(projectName);  
          applicableDeltas.add(nextDelta);
        }
			}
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
			// Uses the TLD contributor's constant, so any file whose extension is "classpath",
			// such as .classpath, matches.
			isClasspath = WebAppLibWEBINFTLDContributor.CLASSPATH_EXTENSION.equals(resource.getFileExtension());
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
			// Matches on the exact file name, whatever folder the file is in.
			isWLXMLFile = WebAppLibWEBINFTLDContributor.WEBLOGIC_XML_FILE.equals(resource.getName());
		}
		return isWLXMLFile;
	}

	/**
	 * Returns the taglibs of the JARs in a library module's WEB-INF/lib directory
	 */
	private List<ITaglib> refreshLibraryModuleWEBINFJARs(LibraryModuleRef ref, WebProject webProject)
	{
		// Every early exit returns this empty list, and callers only copy from it with addAll.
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

		// The module root must contain exactly one WEB-INF directory, and that directory must have
		// exactly one entry accepted by LIB_FILE_FILTER. Otherwise the case is logged and nothing
		// is contributed. listFiles returns null when the path is not a readable directory.
		File[] webINFDirs = moduleRoot.listFiles(WEBINF_FILE_FILTER);
		if ((webINFDirs != null) && (webINFDirs.length == 1))
		{
			File[] libDirs = webINFDirs[0].listFiles(LIB_FILE_FILTER);
			if ((libDirs != null) && (libDirs.length == 1))
				contributions = refreshContainerJARTagLibs(libDirs[0], false);
			else
				LoggingService.logDebug(WebProjectLibModulesPlugin.getDefault(), "LIBRARY MODULE AT ("
				    + moduleRoot.getAbsolutePath() + ") WAS NOT PROCESSED BECAUSE IT HAS ("
				    + ((libDirs == null) ? "null" : Integer.toString(libDirs.length))
				    + ") WEBINF/LIB DIRS");
		}
		else
		{
			// A null listing is reported as "zero" rather than as a count.
			String lengthString = ((webINFDirs != null) ? "" + webINFDirs.length : "zero");
			LoggingService.logDebug(WebProjectLibModulesPlugin.getDefault(), "LIBRARY MODULE AT ("
			    + moduleRoot.getAbsolutePath() + ") WAS NOT PROCESSED BECAUSE IT HAS ("
			    + lengthString + ") WEBINF DIRS");
		}
		return contributions;
	}
}
