/*
 * Holds static switches that the adapters read. It also loads the numbered UI texts on the first
 * getText call and keeps them for every later call.
 */
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Settings of the file manager, and its UI texts, read from /texts.txt (one number=text a line).
 */
public final class Config {
	/** The phone's platform; 2 has the fixed roots 0:/ 1:/ 2:/ 4:/. */
	public static int platform = 0;
	public static boolean showHidden = false;
	/** Whether PlatformFileHandler passes paths through FileUtils.convertPath. */
	public static boolean convertPaths = false;

	private static Hashtable texts;

	public static final String concat(String first, String second) {
		return first + second;
	}

	public static final String getText(int number) {
		// Loaded only once. A failed read leaves an empty table, so every number then gives null
		// and the read is never tried again.
		if (texts == null)
			texts = readTexts();
		return (String) texts.get(String.valueOf(number));
	}

	private static Hashtable readTexts() {
		Hashtable table = new Hashtable();
		try {
			InputStreamReader reader = new InputStreamReader(Config.class.getResourceAsStream("/texts.txt"), "UTF-8");
			StringBuffer content = new StringBuffer();
			for (int c = reader.read(); c != -1; c = reader.read())
				content.append((char) c);
			reader.close();
			String rest = content.toString();
			while (rest.length() > 0) {
				int end = rest.indexOf('\n');
				if (end < 0)
					end = rest.length();
				String line = rest.substring(0, end).trim();
				// The key is everything before the first '=', untrimmed, so "5=Copy=all" stores
				// "Copy=all" under "5". A line without '=', or one that starts with '=', is
				// skipped.
				int equals = line.indexOf('=');
				if (equals > 0)
					table.put(line.substring(0, equals), line.substring(equals + 1));
				// Steps past the newline. For a last line without one, end equals the length, so
				// rest becomes empty and the loop ends.
				rest = rest.substring(Math.min(end + 1, rest.length()));
			}
		} catch (IOException e) {
		}
		return table;
	}
}
