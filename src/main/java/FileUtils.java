/*
 * Holds the static state that every adapter's transfer shares: the Progress it reports to, the
 * cancel flag a caller sets, and the answer given when a target already exists. It also copies
 * streams, escapes paths for URLs and tells file paths from folder paths.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Helpers and shared state of the file transfers.
 */
public final class FileUtils {
	public static Progress progress = new Progress();
	/** Set by the caller to stop a running transfer. */
	public static boolean cancelled;
	/** Answer to a conflict: 1 replace, 2 skip and go on, 3 cancel. */
	public static int conflictAnswer = 2;

	/**
	 * Asked when target already exists while source is transferred onto it.
	 */
	public static final int resolveConflict(String source, long sourceSize, String target, long targetSize) {
		// Always gives conflictAnswer, whatever the paths and sizes, so a caller picks the answer
		// by setting that field before the transfer.
		return conflictAnswer;
	}

	/** Copies up to length bytes from in to out. */
	public static final void copyStream(InputStream in, OutputStream out, int length) throws IOException {
		byte[] buffer = new byte[4096];
		int read;
		// Each read asks for no more than the bytes still owed, so out never gets more than length
		// bytes. The loop stops early when in ends, and does nothing when length is 0 or less.
		while (length > 0 && (read = in.read(buffer, 0, Math.min(buffer.length, length))) > 0) {
			out.write(buffer, 0, read);
			length -= read;
		}
	}

	/** Escapes a space and what is outside printable ASCII as %XX of its UTF-8 bytes. */
	public static final String convertPath(String path) {
		byte[] bytes;
		try {
			bytes = path.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage());
		}
		StringBuffer converted = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			// Bytes up to and including space, and above '~', become % and two hex digits: "my
			// docs" becomes "my%20docs", and é (UTF-8 bytes C3 A9) becomes "%C3%A9".
			if (b <= ' ' || b > '~')
				converted.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
			else
				converted.append((char) b);
		}
		return converted.toString();
	}

	/** Gives prefix + each element of the enumeration, in order. */
	public static final String[] toPaths(Enumeration elements, String prefix) {
		Vector paths = new Vector();
		while (elements.hasMoreElements())
			paths.addElement(prefix + elements.nextElement());
		String[] array = new String[paths.size()];
		paths.copyInto(array);
		return array;
	}

	/** A path not ending in "/" is a file's. */
	public static final boolean isFilePath(String path) {
		return !path.endsWith("/");
	}
}
