/*
 * Exception thrown by resources when request input cannot be accepted.
 */
package com.thoughtworks.midas.api.resource.exception;

import com.thoughtworks.midas.MidasException;

public class MidasBadRequestException extends MidasException {
}
