/*
 * Kinds of security problem passed as a set to HttpSecurityHandler.onSecurityProblem.
 */
package com.teamdev.jxbrowser.security;

public enum SecurityProblem {
    NOT_TRUSTED_CERTIFICATE
}
