package com.bea.workshop.web.project.core.util;

import org.eclipse.core.resources.IProject;

/**
 * Stand-in for the host's plain web project delta: a project and the kind of its change.
 */
public class WebProjectDeltaAdapter
    implements IWebProjectDelta
{
	private final IProject _project;
	private final int _kind;

	/**
	 * Creates the delta of a project's change of the given kind.
	 */
	public WebProjectDeltaAdapter(IProject project, int kind)
	{
		_project = project;
		_kind = kind;
	}
}
