/*
 * Turns an InvestmentAmountException thrown while handling a request into an empty 400 Bad Request
 * response, registered with the JAX-RS runtime through @Provider.
 */
package com.thoughtworks.midas.api.resource.exception.handler;

import com.thoughtworks.midas.core.domain.subject.exception.InvestmentAmountException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class MidasInvestmentAmountExceptionHandler implements ExceptionMapper<InvestmentAmountException> {
    @Override
    public Response toResponse(InvestmentAmountException exception) {
        // The client gets only the status code; the exception details are dropped.
        return Response.status(Response.Status.BAD_REQUEST).build();
    }
}
