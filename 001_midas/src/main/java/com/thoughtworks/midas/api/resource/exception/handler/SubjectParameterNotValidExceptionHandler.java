/*
 * Maps each SubjectParameterNotValidException a resource throws to an empty 400 Bad Request, a
 * status that makes OpenSessionInViewResponseFilter roll the session back.
 */
package com.thoughtworks.midas.api.resource.exception.handler;

import com.thoughtworks.midas.core.domain.exception.SubjectParameterNotValidException;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class SubjectParameterNotValidExceptionHandler implements ExceptionMapper<SubjectParameterNotValidException> {
    @Override
    public Response toResponse(SubjectParameterNotValidException exception) {
        return Response.status(Response.Status.BAD_REQUEST).build();
    }
}
