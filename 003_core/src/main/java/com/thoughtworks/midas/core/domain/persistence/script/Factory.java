/*
 * Contract for turning a parsed JSON map plus extra arguments into a domain object.
 */
package com.thoughtworks.midas.core.domain.persistence.script;

import java.util.Map;

public interface Factory {
    Object create(Map json, Object... arguments);
}
