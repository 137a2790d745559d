/*
 * Turns a MidasInvalidStatusException thrown while handling a request into an empty 400 Bad
 * Request response, registered with the JAX-RS runtime through @Provider.
 */
package com.thoughtworks.midas.api.resource.exception.handler;

import com.thoughtworks.midas.core.domain.exception.MidasInvalidStatusException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class MidasInvalidStatusExceptionHandler implements ExceptionMapper<MidasInvalidStatusException> {
    @Override
    public Response toResponse(MidasInvalidStatusException exception) {
        // The exception message is not copied into the response.
        return Response.status(Response.Status.BAD_REQUEST).build();
    }
}
