package com.thoughtworks.midas.api.resource.exception.handler;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.apache.log4j.Logger;

/**
 * Answers 500 for what no other handler maps, so that OpenSessionInViewResponseFilter sees the
 * error and rolls the session back.
 */
@Provider
public class UnexpectedExceptionHandler implements ExceptionMapper<RuntimeException> {
    private static Logger logger = Logger.getLogger(UnexpectedExceptionHandler.class);

    @Override
    public Response toResponse(RuntimeException exception) {
        // A WebApplicationException already carries its own status and response. It is passed
        // through unlogged rather than turned into a 500.
        if (exception instanceof WebApplicationException) {
            return ((WebApplicationException) exception).getResponse();
        }
        // Only errors that nothing else maps reach here, so only these get a stack trace in the
        // log.
        logger.error("unexpected error", exception);
        return Response.serverError().build();
    }
}
