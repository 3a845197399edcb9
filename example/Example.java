/*
 * Example caller: starts the stand-in phone over FOLDER and copies or moves SOURCE to TARGET
 * through the adapter that HANDLER names. Paths are given as the adapters take them, without
 * "file:///", for example c/docs/ and e/backup/.
 */
import java.util.Vector;

public final class Example {
	public static void main(String[] args) {
		FileHandler handler = null;
		// The adapter is chosen by args[1]. With fewer than four arguments, or an unknown name,
		// handler stays null and the usage line is printed.
		if (args.length >= 4 && args[1].equals("jsr75"))
			handler = new PlatformFileHandler();
		else if (args.length >= 4 && args[1].equals("motorola"))
			handler = new BasicFileHandler();
		else if (args.length >= 4 && args[1].equals("siemens"))
			handler = new FileManager();
		if (handler == null) {
			System.out.println("usage: Example FOLDER jsr75|motorola|siemens SOURCE TARGET [move]");
			System.exit(1);
		}
		// This must run before any handler call, because the handlers' connections are served from
		// FOLDER.
		Phone.start(args[0]);
		String[] roots = handler.listRootNames();
		for (int i = 0; i < roots.length; i++)
			System.out.println("root: " + roots[i]);
		// Only a SOURCE ending in "/" is a folder, and only then are its files listed before the
		// transfer.
		if (!FileUtils.isFilePath(args[2]))
			printFiles(handler, args[2]);
		boolean move = args.length > 4 && args[4].equals("move");
		System.out.println("transferFile: " + handler.transferFile(args[2], args[3], move));
		printFiles(handler, args[3]);
	}

	private static void printFiles(FileHandler handler, String folder) {
		Vector files = handler.listFilesRecursive(folder, null);
		// listFilesRecursive gives null for a missing folder, and the files != null check turns
		// that into no output.
		for (int i = 0; files != null && i < files.size(); i++)
			System.out.println("file: " + files.elementAt(i));
	}
}
