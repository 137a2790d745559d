/*
 * Unchecked base exception, so throwers need no throws clause.
 */
package com.thoughtworks.midas;

public class MidasException extends RuntimeException {
}
