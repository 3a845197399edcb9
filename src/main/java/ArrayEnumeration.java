/*
 * Hands out the strings of the given array once each, first to last, reading the array itself
 * rather than a copy.
 */
import java.util.Enumeration;

/**
 * Enumeration over the elements of a String array, in order.
 */
public final class ArrayEnumeration implements Enumeration {
	private final String[] items;
	private int index;

	public ArrayEnumeration(String[] items) {
		this.items = items;
	}

	public final boolean hasMoreElements() {
		return index < items.length;
	}

	public final Object nextElement() {
		return items[index++];
	}
}
