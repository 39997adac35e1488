package com.bea.workshop.web.project.core.util;

import com.bea.workshop.web.project.core.taglib.model.ITaglib;

import host.DiskWorkspace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the host's web project: a workspace project and the taglibs its contributors give
 * it.
 */
public class WebProject
{
	private final IProject _project;
	private final Map<Object, List<ITaglib>> _contributorTaglibs = new ConcurrentHashMap<Object, List<ITaglib>>();

	/**
	 * Creates the web project of a workspace project and makes it known to the manager.
	 */
	public WebProject(IProject project, WebProjectManager manager)
	{
		_project = project;
		manager.addWebProject(this);
	}

	/**
	 * Returns the workspace project.
	 */
	public IProject getParentProject()
	{
		return _project;
	}

	/**
	 * Replaces all the taglibs that a contributor gives this project.
	 */
	public void refreshContributorTaglibs(Object contributor, List<ITaglib> taglibs)
	{
		_contributorTaglibs.put(contributor, new ArrayList<ITaglib>(taglibs));
	}

	/**
	 * Returns the taglibs that a contributor gives this project; none before its first refresh.
	 */
	public List<ITaglib> getContributorTaglibs(Object contributor)
	{
		return _contributorTaglibs.getOrDefault(contributor, Collections.<ITaglib>emptyList());
	}

	/**
	 * Returns the open project named by the first segment of a workspace path, or null.
	 */
	public static IProject getResourceProject(IPath path)
	{
		return (path.segmentCount() == 0) ? null : DiskWorkspace.getProject(path.segment(0));
	}
}
