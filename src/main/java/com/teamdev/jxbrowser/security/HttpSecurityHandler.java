package com.teamdev.jxbrowser.security;

import java.util.Set;

/**
 * Decides about the security problems of a page being loaded.
 */
public interface HttpSecurityHandler {

    /**
     * @return the action to take; null counts as DEFAULT
     */
    HttpSecurityAction onSecurityProblem(Set<SecurityProblem> problems);
}
