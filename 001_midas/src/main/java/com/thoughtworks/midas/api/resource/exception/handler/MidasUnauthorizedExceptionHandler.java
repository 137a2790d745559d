/*
 * Turns a MidasUnauthorizedException thrown while handling a request into an empty 401
 * Unauthorized response, registered with the JAX-RS runtime through @Provider.
 */
package com.thoughtworks.midas.api.resource.exception.handler;

import com.thoughtworks.midas.api.resource.exception.MidasUnauthorizedException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider 
public class MidasUnauthorizedExceptionHandler implements ExceptionMapper<MidasUnauthorizedException> { 
	@Override
	public Response toResponse(MidasUnauthorizedException exception) {
		// Only the status is set; no body or challenge header is added.
		return Response.status(Response.Status.UNAUTHORIZED).build();
	}
}
