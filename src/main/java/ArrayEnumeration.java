import java.util.Enumeration;
import java.util.NoSuchElementException;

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
		if (index >= items.length)
			throw new NoSuchElementException();
		return items[index++];
	}
}
