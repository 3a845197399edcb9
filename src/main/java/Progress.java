/**
 * Shows what a transfer is working on. This one prints it; a caller may put its own Progress into
 * FileUtils.progress.
 */
public class Progress {
	public void show(String title, String item) {
		// FileHandlerTest replaces this with a subclass that records item instead of printing it.
		System.out.println(title + " " + item);
	}
}
