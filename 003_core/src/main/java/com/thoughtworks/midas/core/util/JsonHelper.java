/*
 * Wraps one shared Jackson ObjectMapper to parse JSON text into a raw Map and to write any object
 * as JSON. Jackson processing errors in either direction become MidasParseRequestException.
 */
package com.thoughtworks.midas.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.thoughtworks.midas.core.domain.exception.MidasParseRequestException;

import java.util.Map;

public class JsonHelper {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static Map parseJson(String json) {
        try {
            // JSON whose top level is not an object cannot be mapped to a Map, and that failure
            // surfaces as the same exception.
            return MAPPER.readValue(json, Map.class);
        } catch (JsonProcessingException e) {
            throw new MidasParseRequestException();
        }
    }

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new MidasParseRequestException();
        }
    }
}
