/*
 * Turns an AccountAvailableAmountNotEnoughException thrown while handling a request into an empty
 * 400 Bad Request response; the @Provider annotation lets the JAX-RS runtime discover it.
 */
package com.thoughtworks.midas.api.resource.exception.handler;

import com.thoughtworks.midas.core.domain.account.exception.AccountAvailableAmountNotEnoughException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class MidasAccountAvailableAmountExceptionHandler implements ExceptionMapper<AccountAvailableAmountNotEnoughException> {
    @Override
    public Response toResponse(AccountAvailableAmountNotEnoughException exception) {
        // The exception and its message are dropped, so the client sees only the status code.
        return Response.status(Response.Status.BAD_REQUEST).build();
    }
}
