package com.bea.workshop.web.project.core.j2eelib.tldcontrib;

import java.io.File;
import java.io.FileFilter;

/**
 * A file filter for the lib directory of a WEB-INF directory
 */
public class LibFileFilter
    implements FileFilter
{
	/**
	 * Accepts a directory named lib.
	 */
	public boolean accept(File pathname)
	{
		return (pathname.isDirectory() && pathname.getName().equals("lib"));
	}
}
