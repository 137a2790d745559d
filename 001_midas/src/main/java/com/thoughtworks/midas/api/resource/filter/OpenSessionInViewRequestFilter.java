/*
 * Opens a MyBatis managed session for the current thread before each request is matched to a
 * resource, so the session is already open when later code reaches the database.
 */
package com.thoughtworks.midas.api.resource.filter;

import java.io.IOException;

import javax.inject.Inject;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.PreMatching;

import org.apache.ibatis.session.SqlSessionManager;

@PreMatching
public class OpenSessionInViewRequestFilter implements ContainerRequestFilter {
    @Inject
    private SqlSessionManager sqlSessionManager;

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        // A managed session is bound to the current thread, so the check keeps a session already
        // open on this thread instead of replacing it.
        if (!sqlSessionManager.isManagedSessionStarted()) {
            sqlSessionManager.startManagedSession();
        }
    }
}
