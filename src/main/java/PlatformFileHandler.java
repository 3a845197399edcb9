/*
 * Implements FileHandler over the javax.microedition.io.file API, forwarding most calls to the
 * Connection cast to FileConnection. Behaviour varies with Config.platform and
 * Config.convertPaths. Roots are fixed for platform 2, filtered for platform 0 when hidden entries
 * are off, and taken from the registry otherwise. With convertPaths set, names for rename and
 * transfer pass through FileUtils.convertPath once, and transferPath then copies or moves files
 * and directory trees. openFile holds a separate connection in currentFile, which the current-file
 * methods require.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import kiageng.rungsing.ajograge.mumet;

public final class PlatformFileHandler implements FileHandler {
	/**
	 * Set by openFile and used by the current-file methods. It is null until then, and each
	 * openFile closes the previous one.
	 */
	private FileConnection currentFile;
	/**
	 * Holds the URL from openConnection or setPath until closeConnection sets it to null.
	 */
	private String path;

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final Connection openConnection(String url) {
		path = url;
		return mumet.open(url);
	}

	public final Connection openConnection(String url, int mode) {
		path = url;
		return mumet.open(url, mode);
	}

	public final Enumeration listRoots() {
		// For platform 2, the fixed names from listRootNames are wrapped in an ArrayEnumeration
		// instead of querying the registry.
		return Config.platform == 2 ? new ArrayEnumeration(listRootNames()) : FileSystemRegistry.listRoots();
	}

	public final String[] listRootNames() {
		// Platform 2 always gets these four names, whatever the registry or showHidden say.
		if (Config.platform == 2) {
			String[] names = new String[4];
			names[0] = "0:/";
			names[1] = "1:/";
			names[2] = "2:/";
			names[3] = "4:/";
			return names;
		}

		// The enumeration is copied into a Vector first so its size is known before the array is
		// made.
		Vector roots = new Vector();
		for (Enumeration en = FileSystemRegistry.listRoots(); en.hasMoreElements();)
			roots.addElement(en.nextElement());
		String[] names = new String[roots.size()];
		// For platform 0 with hidden entries off, only non-null roots shorter than six characters
		// are kept, packed at the front. Example: with five roots of which three are short, index
		// ends at 3 and a three-element copy is returned.
		if (Config.platform == 0 && !Config.showHidden) {
			int index = 0;
			for (int i = 0; i < roots.size(); i++) {
				String s;
				if ((s = (String) roots.elementAt(i)) != null && s.length() < 6)
					names[index++] = s;
			}
			// If nothing was dropped, index equals the size and names is returned uncopied.
			if (index < roots.size()) {
				String[] finalRoots = new String[index];
				System.arraycopy(names, 0, finalRoots, 0, index);
				names = finalRoots;
			}
		} else {
			roots.copyInto(names);
		}

		return names;
	}

	/**
	 * Walks depth-first and collects only file paths, descending into entries that isFilePath
	 * rejects. Any exception ends the walk at that level and returns what was gathered; this is
	 * null if files was null and the first open failed.
	 */
	public final Vector listFilesRecursive(String path, Vector files) {
		FileConnection file = null;
		try {
			file = (FileConnection) mumet.open(Config.concat("file:///", path), Connector.READ);
			String paths[] = FileUtils.toPaths(file.list("*", Config.showHidden), path);
			file.close();

			if (files == null)
				files = new Vector(paths.length);

			for (int i = 0; i < paths.length; i++) {
				file = (FileConnection) mumet.open(Config.concat("file:///", paths[i]), Connector.READ);
				// Decided from the path string by FileUtils.isFilePath. The opened connection is
				// only closed again.
				if (!FileUtils.isFilePath(Config.concat("file:///", paths[i]))) {
					file.close();
					listFilesRecursive(paths[i], files);
				} else {
					file.close();
					files.addElement(paths[i]);
				}
			}
		} catch (Exception e) {
			// Nested calls catch their own exceptions, so the outer loop keeps going after a
			// failure below it.
			closeQuietly(file);
		}
		return files;
	}

	public final Enumeration listFiles(Connection conn) throws IOException {
		return ((FileConnection) conn).list("*", Config.showHidden);
	}

	public final Enumeration listFilesMatching(Connection conn, String pattern, boolean showHidden) throws IOException {
		return ((FileConnection) conn).list(pattern, showHidden);
	}

	public final boolean exists(Connection conn) {
		return ((FileConnection) conn).exists();
	}

	public final boolean createFile(Connection conn) throws IOException {
		((FileConnection) conn).create();
		return true;
	}

	public final boolean deleteFile(Connection conn) throws IOException {
		((FileConnection) conn).delete();
		return true;
	}

	public final boolean createDirectory(Connection conn) throws IOException {
		((FileConnection) conn).mkdir();
		return true;
	}

	public final boolean renameFile(Connection conn, String name) throws IOException {
		// With convertPaths set, the new name is converted before the rename; otherwise it is used
		// as given.
		String s = name;
		if (Config.convertPaths)
			s = FileUtils.convertPath(name);
		((FileConnection) conn).rename(s);
		return true;
	}

	public final OutputStream openOutputStream(Connection conn) throws IOException {
		return ((FileConnection) conn).openOutputStream();
	}

	public final DataOutputStream openDataOutputStream(Connection conn) throws IOException {
		return ((FileConnection) conn).openDataOutputStream();
	}

	public final DataInputStream openDataInputStream(Connection conn) throws IOException {
		return ((FileConnection) conn).openDataInputStream();
	}

	public final InputStream openInputStream(Connection conn) throws IOException {
		return ((FileConnection) conn).openDataInputStream();
	}

	public final long getDirectorySize(Connection conn) {
		// -1 is returned when the cast or directorySize throws anything.
		long size = -1;
		try {
			size = ((FileConnection) conn).directorySize(true);
		} catch (Throwable t) {
		}
		return size;
	}

	public final long getFileSize(Connection conn) throws IOException {
		return ((FileConnection) conn).fileSize();
	}

	public final long getAvailableSize(Connection conn) {
		return ((FileConnection) conn).availableSize();
	}

	public final long getTotalSize(Connection conn) {
		return ((FileConnection) conn).totalSize();
	}

	public final long getLastModified(Connection conn) {
		return ((FileConnection) conn).lastModified();
	}

	public final boolean isHidden(Connection conn) {
		return ((FileConnection) conn).isHidden();
	}

	public final boolean canRead(Connection conn) {
		return ((FileConnection) conn).canRead();
	}

	public final boolean canWrite(Connection conn) {
		return ((FileConnection) conn).canWrite();
	}

	public final void setHidden(Connection conn, boolean hidden) throws IOException {
		((FileConnection) conn).setHidden(hidden);
	}

	public final void setReadable(Connection conn, boolean readable) throws IOException {
		((FileConnection) conn).setReadable(readable);
	}

	public final void setWritable(Connection conn, boolean writable) throws IOException {
		((FileConnection) conn).setWritable(writable);
	}

	public final void closeConnection(Connection conn) throws IOException {
		// Cleared first, so it is null even if close throws.
		path = null;
		conn.close();
	}

	public final byte[] readAllBytes(Connection conn) {
		try {
			// The size is taken before the stream opens and sets the buffer length; for example,
			// 10 bytes gives byte[10].
			long size = getFileSize(conn);
			DataInputStream in = openDataInputStream(conn);
			try {
				// A file shorter than its size, or any error, gives null.
				byte[] data = new byte[(int) size];
				in.readFully(data);
				return data;
			} finally {
				in.close();
			}
		} catch (Throwable t) {
			return null;
		}
	}

	public final boolean writeBytes(Connection conn, byte[] data) {
		// A null data array throws at data.length, outside the try.
		return writeBytes(conn, data, 0, data.length);
	}

	public final boolean writeBytes(Connection conn, byte[] data, int off, int len) {
		// An existing file is deleted and recreated, so only len bytes from off remain. Any
		// failure leaves ok false, possibly with the file deleted or partly written.
		boolean ok = false;
		try {
			if (exists(conn))
				deleteFile(conn);
			createFile(conn);
			OutputStream out = openOutputStream(conn);
			try {
				out.write(data, off, len);
				out.flush();
			} finally {
				out.close();
			}
			ok = true;
		} catch (Throwable t) {
		}
		return ok;
	}

	/**
	 * Paths are converted once here, because transferPath recurses on itself with the already
	 * converted names.
	 */
	public final int transferFile(String source, String target, boolean cutFile) {
		String fSource = source;
		String fTarget = target;
		if (Config.convertPaths) {
			fSource = FileUtils.convertPath(source);
			fTarget = FileUtils.convertPath(target);
		}
		return transferPath(fSource, fTarget, cutFile);
	}

	/**
	 * Returns 0 on failure, 1 on success, 3 when cancelled before this entry, or another
	 * resolveConflict answer. A directory returns its last attempted entry's result.
	 */
	private int transferPath(String source, String target, boolean cutFile) {
		FileConnection targetFile = null;
		FileConnection targetDir = null;
		FileConnection sourceFile = null;
		try {
			// Progress is shown before the cancel check, so each visited entry updates it. cutFile
			// selects the text id.
			FileUtils.progress.show(Config.getText(cutFile ? 258 : 247), source);
			if (FileUtils.cancelled)
				return 3;

			sourceFile = (FileConnection) mumet.open(Config.concat("file:///", source), Connector.READ);
			// A missing source becomes an exception, so the catch below closes both connections
			// and returns 0.
			if (!sourceFile.exists())
				throw new Exception();

			if (!FileUtils.isFilePath(source)) {
				// Directory: make the target directory, then transfer each entry
				targetDir = (FileConnection) mumet.open(Config.concat("file:///", target));
				// An existing target that isFilePath accepts is deleted only when resolveConflict
				// answers 1; any other answer is returned at once.
				if (targetDir.exists() && FileUtils.isFilePath(target)) {
					int answer = FileUtils.resolveConflict(source, sourceFile.fileSize(), target, targetDir.fileSize());
					if (answer != 1) {
						closeQuietly(targetDir);
						closeQuietly(sourceFile);
						return answer;
					}
					targetDir.delete();
				}

				// mkdir failures are swallowed here, so the entry loop still runs even if the
				// directory could not be made.
				if (!targetDir.exists()) {
					try {
						targetDir.mkdir();
					} catch (IOException e) {
					}
				}
				// Closed before recursion so each nested call opens its own connections.
				closeQuietly(targetDir);
				closeQuietly(sourceFile);

				int result = 0;
				try {
					FileConnection dir = (FileConnection) mumet.open(Config.concat("file:///", source), Connector.READ);
					// Hidden entries are always listed. Names are relative and are joined onto
					// both source and target.
					String[] entries = FileUtils.toPaths(dir.list("*", true), "");
					dir.close();
					result = 1;
					// Stops at the first result other than 1 or 2, or on cancel. For entries a, b
					// and c, where a gives 1 and b gives 0, c is skipped and 0 is returned.
					for (int i = 0; i < entries.length && (result == 1 || result == 2) && !FileUtils.cancelled; i++) {
						result = transferPath(Config.concat(source, entries[i]), Config.concat(target, entries[i]), cutFile);
						if (cutFile && result == 1)
							deleteFileByPath(Config.concat(source, entries[i]));
					}
				} catch (Exception e) {
				}
				// In a move, deleting the source directory is attempted even after a failed entry,
				// and its outcome is ignored.
				if (cutFile)
					deleteFileByPath(source);
				return result;
			}
		} catch (Exception e) {
			closeQuietly(targetDir);
			closeQuietly(sourceFile);
			return 0;
		}

		// Only file sources get here. sourceFile is still open from above, and this finally closes
		// it.
		try {
			targetFile = (FileConnection) mumet.open(Config.concat("file:///", target));
			// Answer 1 truncates the existing file target to zero; any other answer is returned
			// after finally closes both connections. A missing target is created.
			if (targetFile.exists() && FileUtils.isFilePath(target)) {
				int answer = FileUtils.resolveConflict(source, sourceFile.fileSize(), target, targetFile.fileSize());
				if (answer != 1)
					return answer;
				targetFile.truncate(0L);
			} else {
				targetFile.create();
			}
			InputStream in = sourceFile.openInputStream();
			try {
				OutputStream out = targetFile.openOutputStream();
				try {
					// The copy length is the source size cast to int.
					FileUtils.copyStream(in, out, (int) sourceFile.fileSize());
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return 0;
		} finally {
			closeQuietly(targetFile);
			closeQuietly(sourceFile);
		}
		// The source is removed only after a full copy, and a failed delete does not change the
		// result 1.
		if (cutFile)
			deleteFileByPath(source);
		return 1;
	}

	/**
	 * Returns false on any exception from the open, the cast or the delete.
	 */
	public final boolean deleteFileByPath(String path) {
		FileConnection file = null;
		try {
			file = (FileConnection) mumet.open(Config.concat("file:///", path));
			file.delete();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			closeQuietly(file);
		}
	}

	// Use to close connection without throwing exception
	private static void closeQuietly(Connection conn) {
		// A null connection throws NullPointerException, which is caught as well, so callers may
		// pass null.
		try {
			conn.close();
		} catch (Exception ignore) {
		}
	}

	/**
	 * The old current file is closed even if the new open fails. The result only reports whether a
	 * non-null connection came back.
	 */
	public final boolean openFile(String path) {
		closeQuietly(currentFile);
		currentFile = (FileConnection) mumet.open(path, Connector.READ_WRITE);
		return currentFile != null;
	}

	public final boolean currentFileExists() {
		// This and the following current-file methods throw NullPointerException until openFile
		// has stored a connection.
		return currentFile.exists();
	}

	public final void deleteCurrentFile() throws IOException {
		currentFile.delete();
	}

	public final void createCurrentFile() throws IOException {
		currentFile.create();
	}

	public final long getCurrentFileSize() throws IOException {
		return currentFile.fileSize();
	}

	public final long getCurrentAvailableSize() {
		return currentFile.availableSize();
	}

	public final OutputStream openCurrentOutputStream(long pos) throws IOException {
		// Writing starts at byte offset pos of the current file.
		return currentFile.openOutputStream(pos);
	}
}
