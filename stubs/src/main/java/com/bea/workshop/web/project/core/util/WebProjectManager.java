package com.bea.workshop.web.project.core.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the host's web project manager: knows the web projects of the workspace.
 */
public class WebProjectManager
{
	private final Map<IProject, WebProject> _webProjects = new ConcurrentHashMap<IProject, WebProject>();

	/**
	 * Makes a web project known.
	 */
	void addWebProject(WebProject webProject)
	{
		_webProjects.put(webProject.getParentProject(), webProject);
	}

	/**
	 * Returns the web project of a workspace project, or null when it is none.
	 */
	public WebProject getWebProject(IProject project)
	{
		return _webProjects.get(project);
	}
}
