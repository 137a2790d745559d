/*
 * Turns a MidasBadRequestException thrown while handling a request into an empty 400 Bad Request
 * response, registered with the JAX-RS runtime through @Provider.
 */
package com.thoughtworks.midas.api.resource.exception.handler;

import com.thoughtworks.midas.api.resource.exception.MidasBadRequestException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class MidasBadRequestExceptionHandler implements ExceptionMapper<MidasBadRequestException> {
    @Override
    public Response toResponse(MidasBadRequestException exception) {
        // Nothing from the exception reaches the response body.
        return Response.status(Response.Status.BAD_REQUEST).build();
    }
}
