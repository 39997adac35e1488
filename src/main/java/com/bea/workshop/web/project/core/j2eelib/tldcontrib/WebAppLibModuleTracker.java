/*
 * Decides, for a resource delta, whether the set of library modules referenced by the delta's
 * project differs from the last time it was checked. Each project gets a ProjectModuleMapping
 * holding one string key per resolvable module that is neither JAR nor EJB. haveModulesChanged
 * reads the current classpath references, compares them with the stored keys and replaces the keys
 * when they differ, so every call also moves the baseline forward. Projects are held through weak
 * references, and entries for collected or deleted projects are pruned during lookup.
 */
package com.bea.workshop.web.project.core.j2eelib.tldcontrib;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.web.project.core.j2eelib.WebProjectLibModulesPlugin;
import com.bea.workshop.web.project.core.util.WebProject;
import com.bea.workshop.wls.core.j2eelib.LibraryModule;
import com.bea.workshop.wls.core.j2eelib.LibraryModuleRef;
import com.bea.workshop.wls.core.j2eelib.LibraryModulesSvc;
import com.bea.workshop.wls.core.j2eelib.Version;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;

/**
 * A helper class that examines resource deltas to see if any module references have changed.
 */
class WebAppLibModuleTracker
{
	/**
	 * Because the keys are weak references, a project cannot be found with get(project), so lookup
	 * scans the keys and compares what each reference holds. The synchronized wrapper guards
	 * single map calls, while haveModulesChanged serializes whole checks.
	 */
	private final Map<WeakReference<IProject>, ProjectModuleMapping> _moduleMaps = Collections
	    .synchronizedMap(new HashMap<WeakReference<IProject>, ProjectModuleMapping>());

	/**
	 * Finds the project mapping for a project.
	 */
	private ProjectModuleMapping findExistingProjectModuleMapping(IProject project)
	{
		ProjectModuleMapping mapping = null;
		Set<WeakReference<IProject>> keys = _moduleMaps.keySet();
		// Iterates over a copy because entries are removed from the map inside the loop, which
		// would otherwise break iteration over the live key set.
		HashSet<WeakReference<IProject>> setCopy = new HashSet<WeakReference<IProject>>();
		setCopy.addAll(keys);
		for (WeakReference<IProject> nextProjectReference : setCopy)
		{
			IProject nextProject = nextProjectReference.get();
			// Drops entries whose project was garbage collected or no longer exists, so the map
			// does not keep growing with deleted projects.
			if (nextProject == null || !nextProject.exists())
				_moduleMaps.remove(nextProjectReference);
			else
			{
				if (nextProject.equals(project))
				{
					mapping = _moduleMaps.get(nextProjectReference);
					break;
				}
			}
		}
		return mapping;
	}

	/**
	 * Returns true if the library modules referenced by the delta's project have changed.
	 */
	public synchronized boolean haveModulesChanged(IResourceDelta delta)
	{
		boolean modulesChanged = false;
		IProject webProject = WebProject.getResourceProject(delta.getFullPath());
		if (webProject != null)
		{
			List<LibraryModuleRef> modules;
			try
			{
				modules = LibraryModulesSvc.getClasspathReferences(webProject);
			}
			catch (CoreException e)
			{
				LoggingService.logDebug(WebProjectLibModulesPlugin.getDefault(), e.getMessage());
				// A failure to read the classpath references counts as no change and leaves any
				// stored mapping as it was.
				return false;
			}
			ProjectModuleMapping mapping = findExistingProjectModuleMapping(webProject);

			// check to see if we need to create a new mapping
			if (mapping == null)
			{
				mapping = new ProjectModuleMapping(webProject, modules);
				WeakReference<IProject> newRef = new WeakReference<IProject>(webProject);
				_moduleMaps.put(newRef, mapping);
				// The first check for a project always reports a change, since its mapping was
				// just built from the current list.
				modulesChanged = true;
			}
			else
				modulesChanged = mapping.haveModulesBeenUpdated(modules);
		}
		else
			LoggingService.logDebug(WebProjectLibModulesPlugin.getDefault(),
			    "COULD NOT FIND A WEB PROJECT FOR: " + delta.getFullPath());
		return modulesChanged;
	}

	/**
	 * Maps a collection of modules by using string hashcodes
	 */
	private class ProjectModuleMapping
	{
		private static final String HASH_DELIM = "@";

		private HashSet<String> _modules = new HashSet<String>();

		/**
		 * Constructor
		 */
		public ProjectModuleMapping(IProject project, List<LibraryModuleRef> modules)
		{
			// Fills _modules by comparing the list against the initially empty set; the returned
			// flag is not needed here.
			haveModulesBeenUpdated(modules);
		}

		/**
		 * Returns a hashcode for the module.
		 */
		private String hashModule(LibraryModuleRef module)
		{
			// Builds name@specVersion@implVersion, with "null" for an absent version. For example,
			// module "foo" with no specification version yields "foo@null@" followed by the
			// implementation version's toString().
			assert module != null;
			StringBuffer buffer = new StringBuffer();
			buffer.append(module.getName());
			buffer.append(HASH_DELIM);
			Version version = module.getSpecificationVersion();
			buffer.append((version == null) ? "null" : version.toString());
			buffer.append(HASH_DELIM);
			version = module.getImplementationVersion();
			buffer.append((version == null) ? "null" : version.toString());
			return buffer.toString();
		}

		/**
		 * Determines if the list of modules has been updated.
		 */
		public boolean haveModulesBeenUpdated(List<LibraryModuleRef> modules)
		{
			boolean modulesUpdated = false;
			// Modules that fail to resolve, resolve to null, or are of type JAR or EJB get no key,
			// so changes among only those never count as an update. Duplicate references collapse
			// to one key.
			HashSet<String> actualModules = new HashSet<String>(modules.size());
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
				if (!type.equals(LibraryModule.Type.JAR) && !type.equals(LibraryModule.Type.EJB))
					actualModules.add(hashModule(nextModule));
			}

			// check to see if the number of hashes is the same
			if ((actualModules.size() != _modules.size()) || 
          (!_modules.containsAll(actualModules))) {
				// Reached only when the sets differ. Equal sizes plus containsAll means equal
				// sets: stored {a,b} against actual {a,c} has equal sizes but fails containsAll,
				// so it is replaced.
				_modules = actualModules;
				modulesUpdated = true;
			}
			return modulesUpdated;
		}
	}
}
