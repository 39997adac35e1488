package com.bea.workshop.web.project.core.util;

/**
 * Stand-in for the host's description of a change to a web project.
 */
public interface IWebProjectDelta
{
}
