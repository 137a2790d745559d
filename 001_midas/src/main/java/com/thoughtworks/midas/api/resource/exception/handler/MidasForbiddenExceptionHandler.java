/*
 * Turns a MidasForbiddenException thrown while handling a request into an empty 403 Forbidden
 * response, registered with the JAX-RS runtime through @Provider.
 */
package com.thoughtworks.midas.api.resource.exception.handler;

import com.thoughtworks.midas.api.resource.exception.MidasForbiddenException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class MidasForbiddenExceptionHandler implements ExceptionMapper<MidasForbiddenException> {
    @Override
    public Response toResponse(MidasForbiddenException exception) {
        // Only the status is sent, with no body and no headers.
        return Response.status(Response.Status.FORBIDDEN).build();
    }
}
