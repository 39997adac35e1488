package com.bea.workshop.web.project.core.taglib.model;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for the host's model of a JSP tag library.
 */
public interface ITaglib
{
	/**
	 * Returns the URI that the TLD's uri element declares, or null when it has none.
	 */
	String getURI();

	/**
	 * Returns the path of the TLD.
	 */
	IPath getPath();
}
