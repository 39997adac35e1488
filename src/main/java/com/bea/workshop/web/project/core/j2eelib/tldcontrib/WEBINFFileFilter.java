/*
 * Accepts only directories named exactly WEB-INF, compared case-sensitively, so listing a module
 * root with it finds that module's WEB-INF folder.
 */
package com.bea.workshop.web.project.core.j2eelib.tldcontrib;

import java.io.File;
import java.io.FileFilter;

/**
 * A file filter for WEBINF directories
 */
public class WEBINFFileFilter
    implements FileFilter{
    public boolean accept(File pathname) {
        return (pathname.isDirectory() && pathname.getName().equals("WEB-INF"));
    }
}
