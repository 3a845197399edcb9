/*
 * Runs every test once for each adapter, with the Parameterized runner putting each one into
 * handler. Before each test, Phone.start serves connections from a new folder, and
 * FileUtils.progress is swapped for one that records the items shown. After each test, the statics
 * of Config and FileUtils go back to their defaults, because all tests and adapters share them.
 * Results are checked on disk through java.io.File, not through the handler.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameter;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each job of FileHandler, run on each adapter over the stand-in phone. Roots c/ and e/ are
 * folders of a fresh temporary folder.
 */
@RunWith(Parameterized.class)
public class FileHandlerTest {
	/**
	 * The runner calls this once and reuses each handler object in every test of its run, so state
	 * kept in it, such as its path or current file, carries from test to test.
	 */
	@Parameters(name = "{0}")
	public static Object[] handlers() {
		return new Object[] { new PlatformFileHandler(), new BasicFileHandler(), new FileManager() };
	}

	@Parameter
	public FileHandler handler;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The items that transfers showed, in order. */
	private final Vector shown = new Vector();

	@Before
	public void startPhone() throws IOException {
		folder.newFolder("c");
		folder.newFolder("e");
		// Each test restarts over its own folder, so no roots or files carry over between tests.
		Phone.start(folder.getRoot().getPath());
		// Only the item is recorded, so the conflict tests can count how far a transfer got.
		FileUtils.progress = new Progress() {
			public void show(String title, String item) {
				shown.addElement(item);
			}
		};
	}

	@After
	public void resetSettings() {
		// @After runs even when an assertion fails, so a test that changed these cannot spoil the
		// next one.
		Config.platform = 0;
		Config.showHidden = false;
		Config.convertPaths = false;
		FileUtils.cancelled = false;
		FileUtils.conflictAnswer = 2;
		FileUtils.progress = new Progress();
	}

	private File file(String path) {
		return new File(folder.getRoot(), path);
	}

	private void write(String path, String text) throws IOException {
		file(path).getParentFile().mkdirs();
		Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private String read(String path) throws IOException {
		return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
	}

	private static Set set(Object... items) {
		return new HashSet(Arrays.asList(items));
	}

	private static Set set(Enumeration items) {
		return new HashSet(Collections.list(items));
	}

	@Test
	public void listsRoots() throws IOException {
		// Made after Phone.start. The test still expects it among the roots, so roots are read
		// when asked for.
		folder.newFolder("memory");
		Set all = set("c/", "e/", "memory/");
		boolean platform = handler instanceof PlatformFileHandler;
		// PlatformFileHandler's names leave memory/ out unless showHidden is set, and
		// BasicFileHandler's listRoots puts "/" in front of each root.
		assertEquals(platform ? set("c/", "e/") : all, set(handler.listRootNames()));
		assertEquals(handler instanceof BasicFileHandler ? set("/c/", "/e/", "/memory/") : all, set(handler.listRoots()));
		if (!platform)
			return;
		Config.showHidden = true;
		assertEquals(all, set(handler.listRootNames()));
		// With platform 2, both calls give the four fixed roots in this order, whatever is on
		// disk.
		Config.platform = 2;
		assertArrayEquals(new String[] { "0:/", "1:/", "2:/", "4:/" }, handler.listRootNames());
		assertEquals(Arrays.asList("0:/", "1:/", "2:/", "4:/"), Collections.list(handler.listRoots()));
	}

	@Test
	public void opensAndClosesConnections() throws IOException {
		Connection conn = handler.openConnection("file:///c/", Connector.READ);
		assertEquals("file:///c/", handler.getPath());
		handler.closeConnection(conn);
		assertNull(handler.getPath());
		conn = handler.openConnection("file:///e/");
		assertEquals("file:///e/", handler.getPath());
		assertTrue(handler.exists(conn));
		handler.closeConnection(conn);
	}

	@Test
	public void listsEntries() throws IOException {
		write("c/a.txt", "a");
		write("c/.hidden", "h");
		folder.newFolder("c", "sub");
		Connection conn = handler.openConnection("file:///c/");
		// The dot file is left out unless listFilesMatching is given showHidden true. Folders end
		// in "/".
		assertEquals(set("a.txt", "sub/"), set(handler.listFiles(conn)));
		assertEquals(set("a.txt", ".hidden", "sub/"), set(handler.listFilesMatching(conn, "*", true)));
		handler.closeConnection(conn);
	}

	@Test
	public void listsFilesRecursively() throws IOException {
		write("c/docs/a.txt", "a");
		write("c/docs/sub/b.txt", "b");
		// The empty folder must not appear, since only files are listed.
		folder.newFolder("c", "docs", "sub", "empty");
		assertEquals(set("c/docs/a.txt", "c/docs/sub/b.txt"), new HashSet(handler.listFilesRecursive("c/docs/", null)));
		assertNull(handler.listFilesRecursive("c/missing/", null));
	}

	@Test
	public void createsRenamesAndDeletes() throws IOException {
		// The URL names a file that is not there yet. createFile makes it, and renameFile renames
		// it while the connection stays open.
		Connection conn = handler.openConnection("file:///c/new.txt");
		assertTrue(handler.createFile(conn));
		assertTrue(file("c/new.txt").isFile());
		assertTrue(handler.renameFile(conn, "renamed.txt"));
		handler.closeConnection(conn);
		assertTrue(file("c/renamed.txt").isFile());
		assertFalse(file("c/new.txt").exists());

		conn = handler.openConnection("file:///c/renamed.txt");
		assertTrue(handler.deleteFile(conn));
		handler.closeConnection(conn);
		assertFalse(file("c/renamed.txt").exists());

		conn = handler.openConnection("file:///c/dir/");
		assertTrue(handler.createDirectory(conn));
		handler.closeConnection(conn);
		assertTrue(file("c/dir").isDirectory());

		write("c/x.txt", "x");
		assertTrue(handler.deleteFileByPath("c/x.txt"));
		assertFalse(file("c/x.txt").exists());
		// A missing file gives false rather than an exception.
		assertFalse(handler.deleteFileByPath("c/missing.txt"));
	}

	@Test
	public void givesFactsAboutFiles() throws IOException {
		write("c/a.txt", "12345");
		write("c/.h", "h");
		// The folder total counts the nested file: x (3 bytes) plus sub/y (4 bytes) gives 7.
		write("c/d/x", "123");
		write("c/d/sub/y", "4567");
		Connection conn = handler.openConnection("file:///c/a.txt");
		assertTrue(handler.exists(conn));
		assertEquals(5, handler.getFileSize(conn));
		assertEquals(-1, handler.getDirectorySize(conn));
		assertTrue(handler.getAvailableSize(conn) > 0);
		assertTrue(handler.getTotalSize(conn) >= handler.getAvailableSize(conn));
		// Must equal the time on disk exactly.
		assertEquals(file("c/a.txt").lastModified(), handler.getLastModified(conn));
		assertFalse(handler.isHidden(conn));
		handler.closeConnection(conn);

		conn = handler.openConnection("file:///c/.h");
		assertTrue(handler.isHidden(conn));
		handler.closeConnection(conn);
		conn = handler.openConnection("file:///c/d/");
		assertEquals(7, handler.getDirectorySize(conn));
		handler.closeConnection(conn);
		conn = handler.openConnection("file:///c/none");
		assertFalse(handler.exists(conn));
		handler.closeConnection(conn);
	}

	@Test
	public void readsFiles() throws IOException {
		write("c/a.txt", "hello");
		// Both reads give the whole text, so readAllBytes does not use up the connection for
		// openInputStream.
		Connection conn = handler.openConnection("file:///c/a.txt", Connector.READ);
		assertEquals("hello", new String(handler.readAllBytes(conn), StandardCharsets.UTF_8));
		InputStream in = handler.openInputStream(conn);
		byte[] data = new byte[5];
		assertEquals(5, in.read(data));
		in.close();
		assertEquals("hello", new String(data, StandardCharsets.UTF_8));
		handler.closeConnection(conn);

		conn = handler.openConnection("file:///c/missing.txt", Connector.READ);
		assertNull(handler.readAllBytes(conn));
		handler.closeConnection(conn);
	}

	@Test
	public void writesFiles() throws IOException {
		// The 16-character old content checks truncation: "abc" must replace all of it, not just
		// the first three characters.
		write("c/w.txt", "a longer content");
		Connection conn = handler.openConnection("file:///c/w.txt");
		assertTrue(handler.writeBytes(conn, "abc".getBytes(StandardCharsets.UTF_8)));
		handler.closeConnection(conn);
		assertEquals("abc", read("c/w.txt"));

		conn = handler.openConnection("file:///c/w.txt");
		// Only bytes 2 to 4 of "0123456" are written, giving "234", and readAllBytes on the same
		// connection sees them.
		assertTrue(handler.writeBytes(conn, "0123456".getBytes(StandardCharsets.UTF_8), 2, 3));
		assertEquals("234", new String(handler.readAllBytes(conn), StandardCharsets.UTF_8));
		handler.closeConnection(conn);
	}

	@Test
	public void copiesTreesAndFiles() throws IOException {
		write("c/docs/a.txt", "hello");
		write("c/docs/sub/b.txt", "world");
		assertEquals(1, handler.transferFile("c/docs/", "e/docs/", false));
		assertEquals("hello", read("e/docs/a.txt"));
		assertEquals("world", read("e/docs/sub/b.txt"));
		assertEquals("hello", read("c/docs/a.txt"));
		assertEquals(1, handler.transferFile("c/docs/a.txt", "e/a.txt", false));
		assertEquals("hello", read("e/a.txt"));
		assertEquals(0, handler.transferFile("c/missing.txt", "e/missing.txt", false));

		// With cancelled set beforehand, the transfer gives 3 and creates nothing at the target.
		FileUtils.cancelled = true;
		assertEquals(3, handler.transferFile("c/docs/", "e/cancelled/", false));
		assertFalse(file("e/cancelled").exists());
	}

	@Test
	public void copiesOntoExistingFilesAsAnswered() throws IOException {
		write("c/docs/a.txt", "new");
		write("c/docs/b.txt", "new");
		write("e/docs/a.txt", "old content");
		write("e/docs/b.txt", "old content");

		// Progress items are counted here: cancelling at the first conflict leaves two shown and
		// none after.
		FileUtils.conflictAnswer = 3;
		assertEquals(3, handler.transferFile("c/docs/", "e/docs/", false));
		assertEquals("the walk stops at the first conflict", 2, shown.size());

		shown.removeAllElements();
		// Answer 2 skips each conflict and keeps going, giving 2 and three shown items, and the
		// old content stays.
		FileUtils.conflictAnswer = 2;
		assertEquals(2, handler.transferFile("c/docs/", "e/docs/", false));
		assertEquals("the walk goes on past a skipped file", 3, shown.size());
		assertEquals("old content", read("e/docs/a.txt"));

		// The shorter "new" must replace the longer old content completely.
		FileUtils.conflictAnswer = 1;
		assertEquals(1, handler.transferFile("c/docs/", "e/docs/", false));
		assertEquals("new", read("e/docs/a.txt"));
		assertEquals("new", read("e/docs/b.txt"));
	}

	@Test
	public void movesTrees() throws IOException {
		write("c/docs/a.txt", "hello");
		write("c/docs/sub/b.txt", "world");
		assertEquals(1, handler.transferFile("c/docs/", "e/docs/", true));
		assertFalse(file("c/docs").exists());
		assertEquals("hello", read("e/docs/a.txt"));
		assertEquals("world", read("e/docs/sub/b.txt"));

		// conflictAnswer is back at 2, so on a move the conflicting a.txt is skipped and stays in
		// the source, while b.txt moves.
		write("c/keep/a.txt", "mine");
		write("c/keep/b.txt", "moved");
		write("e/keep/a.txt", "theirs");
		handler.transferFile("c/keep/", "e/keep/", true);
		assertEquals("mine", read("c/keep/a.txt"));
		assertFalse(file("c/keep/b.txt").exists());
		assertEquals("moved", read("e/keep/b.txt"));
	}

	@Test
	public void worksOnTheCurrentFile() throws IOException {
		// openFile takes a full URL and does not create the file. The Current calls below all act
		// on it.
		assertTrue(handler.openFile("file:///c/cur.txt"));
		assertFalse(handler.currentFileExists());
		handler.createCurrentFile();
		assertTrue(handler.currentFileExists());
		OutputStream out = handler.openCurrentOutputStream(0);
		out.write("hello".getBytes(StandardCharsets.UTF_8));
		out.close();
		assertEquals(5, handler.getCurrentFileSize());
		assertTrue(handler.getCurrentAvailableSize() > 0);

		out = handler.openCurrentOutputStream(2);
		out.write("XY".getBytes(StandardCharsets.UTF_8));
		out.close();
		assertEquals("heXY", read("c/cur.txt").substring(0, 4));

		handler.deleteCurrentFile();
		assertFalse(file("c/cur.txt").exists());
	}

	@Test
	public void convertsPaths() throws IOException {
		// Config.convertPaths is described for PlatformFileHandler, so the test is skipped for the
		// other adapters.
		assumeTrue(handler instanceof PlatformFileHandler);
		Config.convertPaths = true;
		// On disk the folder name holds a literal "%20". With conversion on, the space in "c/my
		// docs/" is escaped to match it, and "e/my copy/" is created as my%20copy.
		write("c/my%20docs/a.txt", "hello");
		assertEquals(1, handler.transferFile("c/my docs/", "e/my copy/", false));
		assertEquals("hello", read("e/my%20copy/a.txt"));

		// The URL is already escaped here, and the test expects renameFile to escape the new name
		// too, giving new%20name.txt.
		Connection conn = handler.openConnection("file:///c/my%20docs/a.txt");
		handler.renameFile(conn, "new name.txt");
		handler.closeConnection(conn);
		assertTrue(file("c/my%20docs/new%20name.txt").isFile());
	}
}
