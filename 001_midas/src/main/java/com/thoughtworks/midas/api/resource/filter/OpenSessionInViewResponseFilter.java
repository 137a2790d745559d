/*
 * Finishes the request's MyBatis session once the resource has answered, committing on success and
 * rolling back on any status of 400 or more.
 */
package com.thoughtworks.midas.api.resource.filter;

import java.io.IOException;

import javax.inject.Inject;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;

import org.apache.ibatis.session.SqlSessionManager;

/**
 * Ends the session that OpenSessionInViewRequestFilter started: commits it, or rolls it back
 * when the response is an error.
 */
public class OpenSessionInViewResponseFilter implements ContainerResponseFilter {
    @Inject
    private SqlSessionManager sqlSessionManager;

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
        // Without a started managed session there is nothing to commit, roll back or close.
        if (!sqlSessionManager.isManagedSessionStarted()) {
            return;
        }
        try {
            // Covers 4xx and 5xx alike, so a 400 from a refused investment undoes that request's
            // writes.
            if (responseContext.getStatus() >= 400) {
                sqlSessionManager.rollback(true);
            } else {
                sqlSessionManager.commit(true);
            }
        } finally {
            // Runs even if commit or rollback throws, so the thread's session never outlives the
            // request.
            sqlSessionManager.close();
        }
    }
}
