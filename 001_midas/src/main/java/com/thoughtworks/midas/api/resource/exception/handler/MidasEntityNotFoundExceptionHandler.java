/*
 * Turns a MidasEntityNotFoundException thrown while handling a request into an empty 404 Not Found
 * response, registered with the JAX-RS runtime through @Provider.
 */
package com.thoughtworks.midas.api.resource.exception.handler;

import com.thoughtworks.midas.core.domain.exception.MidasEntityNotFoundException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class MidasEntityNotFoundExceptionHandler implements ExceptionMapper<MidasEntityNotFoundException> {
    @Override
    public Response toResponse(MidasEntityNotFoundException exception) {
        // The response carries only the status code, with no entity.
        return Response.status(Response.Status.NOT_FOUND).build();
    }
}
