/*
 * Deep-copies an object by writing it with Java serialization into memory and reading it back, so
 * every object it reaches must be Serializable.
 */
package com.lanlavo.commons.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies of serializable objects.
 */
public final class CloneUtils {

    private CloneUtils() {
    }

    /**
     * A deep copy of the object, made by serializing it.
     */
    public static Object clone(Object object) throws IOException, ClassNotFoundException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed before the bytes are read so that its buffered data reaches the
        // array.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            return in.readObject();
        }
    }
}
