/*
 * Deep-copies a list by writing it with Java serialization to an in-memory byte stream and reading
 * it back.
 */
package com.obsavel.videoeditor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public class ListUtils {
	/** A copy of the list and of its (Serializable) elements, so that editing one leaves the other. */
	@SuppressWarnings("unchecked")
	public static <T> List<T> deepCopy(List<T> list) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(new ArrayList<T>(list));
			out.close();
			// One stream keeps shared references, so an element that appears twice in the list
			// becomes one copied object that appears twice in the copy. The result is always an
			// ArrayList, and an element that can't be serialized surfaces as
			// IllegalArgumentException.
			return (List<T>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalArgumentException("elements not serializable", e);
		}
	}
}
