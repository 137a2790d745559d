/*
 * Loads a classpath resource into a fresh Properties object, and turns any I/O failure into an
 * unchecked exception.
 */
package com.thoughtworks.midas.scheduler;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class PropertiesLoader {
    public static Properties loadProperties(String resource) {
        Properties properties = new Properties();
        try (InputStream in = PropertiesLoader.class.getClassLoader().getResourceAsStream(resource)) {
            properties.load(in);
        } catch (IOException e) {
            // Wrapping the exception lets callers use this without declaring IOException.
            throw new UncheckedIOException(e);
        }
        return properties;
    }
}
