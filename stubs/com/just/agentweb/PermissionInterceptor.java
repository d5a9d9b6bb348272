// Stand-in for AgentWeb's com.just.agentweb.PermissionInterceptor (AgentWeb is not served by the registry).
package com.just.agentweb;

/**
 * Asked before a page gets a device permission; true blocks the request.
 */
public interface PermissionInterceptor {
    boolean intercept(String url, String[] permissions, String action);
}
