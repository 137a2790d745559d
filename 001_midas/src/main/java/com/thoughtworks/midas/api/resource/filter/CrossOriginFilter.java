/*
 * Adds CORS headers to each response it filters, so pages from any origin may call the API with
 * the listed methods.
 */
package com.thoughtworks.midas.api.resource.filter;

import java.io.IOException;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerResponseContext;
import javax.ws.rs.container.ContainerResponseFilter;
import javax.ws.rs.core.MultivaluedMap;

public class CrossOriginFilter implements ContainerResponseFilter {
    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
        MultivaluedMap<String, Object> headers = responseContext.getHeaders();
        headers.add("Access-Control-Allow-Origin", "*");
        headers.add("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS");
        // X-Midas-User must be allowed because the caller is named by that header.
        headers.add("Access-Control-Allow-Headers", "Content-Type, X-Midas-User");
        // Lets browser scripts read the path of a resource a POST created.
        headers.add("Access-Control-Expose-Headers", "Location");
    }
}
