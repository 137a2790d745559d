/*
 * Signals a subject in a status not allowed here.
 */
package com.thoughtworks.midas.core.domain.subject.exception;

import com.thoughtworks.midas.core.domain.exception.MidasInvalidStatusException;

public class InvalidSubjectStatusException extends MidasInvalidStatusException {

}
