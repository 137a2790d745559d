/*
 * Turns a MoneyNotPositiveException thrown while handling a request into an empty 400 Bad Request
 * response, registered with the JAX-RS runtime through @Provider.
 */
package com.thoughtworks.midas.api.resource.exception.handler;

import com.thoughtworks.midas.core.domain.exception.MoneyNotPositiveException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class MoneyNotPositiveExceptionHandler implements ExceptionMapper<MoneyNotPositiveException> {
    @Override
    public Response toResponse(MoneyNotPositiveException exception) {
        // The client sees the status code alone, without the exception message.
        return Response.status(Response.Status.BAD_REQUEST).build();
    }
}
