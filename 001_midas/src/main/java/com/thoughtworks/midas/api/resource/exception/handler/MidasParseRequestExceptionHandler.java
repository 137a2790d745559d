/*
 * Turns a MidasParseRequestException thrown while handling a request into an empty 400 Bad Request
 * response, registered with the JAX-RS runtime through @Provider.
 */
package com.thoughtworks.midas.api.resource.exception.handler;

import com.thoughtworks.midas.core.domain.exception.MidasParseRequestException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class MidasParseRequestExceptionHandler implements ExceptionMapper<MidasParseRequestException> {
    @Override
    public Response toResponse(MidasParseRequestException exception) {
        // The response has no entity, so the parse error details stay on the server.
        return Response.status(Response.Status.BAD_REQUEST).build();
    }
}
