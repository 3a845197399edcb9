import com.motorola.io.file.FileConnection;
import com.motorola.io.file.FileSystemRegistry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

import kiageng.rungsing.ajograge.mumet;

public final class BasicFileHandler implements FileHandler {
	/**
	 * Read-write connection stored by openFile and used by the current-file methods. It is null
	 * until openFile runs, and each later openFile closes the previous one first.
	 */
	private FileConnection currentFile;
	/**
	 * Last URL given to openConnection or setPath. closeConnection resets it to null, whichever
	 * connection it closes.
	 */
	private String path;

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final Connection openConnection(String url) {
		// The URL is recorded before the open, so path changes even if the open fails.
		path = url;
		return mumet.open(url);
	}

	public final Connection openConnection(String url, int mode) {
		path = url;
		return mumet.open(url, mode);
	}

	public final Enumeration listRoots() {
		return FileSystemRegistry.listRoots();
	}

	public final String[] listRootNames() {
		String[] roots = FileUtils.toPaths(FileSystemRegistry.listRoots(), "");
		// Drops the first character of every name that FileUtils.toPaths built from the registry
		// roots.
		for (int i = 0; i < roots.length; i++)
			roots[i] = roots[i].substring(1);
		return roots;
	}

	/**
	 * Walks path depth-first and appends only file paths; directories are descended, not
	 * listed. Any exception ends the walk quietly and returns what was gathered so far. If
	 * files was null and the first open fails, that is null.
	 */
	public final Vector listFilesRecursive(String path, Vector files) {
		FileConnection file = null;
		try {
			file = (FileConnection) mumet.open(Config.concat("file:///", path), Connector.READ);
			// Entries are listed using the global showHidden setting and joined onto path, so
			// recursive calls receive full paths.
			String paths[] = FileUtils.toPaths(file.list("*", Config.showHidden), path);
			file.close();

			// The vector is created only at the top call, sized to that directory's entry count,
			// and every recursive call appends to the same one.
			if (files == null)
				files = new Vector(paths.length);

			for (int i = 0; i < paths.length; i++) {
				file = (FileConnection) mumet.open(Config.concat("file:///", paths[i]), Connector.READ);
				// Whether to descend is decided from the path string by FileUtils.isFilePath, not
				// from the opened connection, which is closed in both branches.
				if (!FileUtils.isFilePath(Config.concat("file:///", paths[i]))) {
					file.close();
					listFilesRecursive(paths[i], files);
				} else {
					file.close();
					files.addElement(paths[i]);
				}
			}
		} catch (Exception e) {
			// Only the last opened connection is closed. A nested call catches its own exceptions,
			// so a failure deep in the tree ends only that level, and the outer loop continues.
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
		((FileConnection) conn).rename(name);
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

	public final void setReadable(Connection conn, boolean readable) {
	}

	public final void setWritable(Connection conn, boolean writable) throws IOException {
		((FileConnection) conn).setWriteable(writable);
	}

	public final void closeConnection(Connection conn) throws IOException {
		// Cleared before close, so path is null even if close throws.
		path = null;
		conn.close();
	}

	public final byte[] readAllBytes(Connection conn) {
		try {
			// The size read before opening the stream fixes the buffer length; for example, a
			// 10-byte file gives byte[10]. If readFully runs out early, or anything else throws,
			// the result is null.
			long size = getFileSize(conn);
			DataInputStream in = openDataInputStream(conn);
			try {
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
		// data.length is read outside any try, so null data throws here rather than returning
		// false.
		return writeBytes(conn, data, 0, data.length);
	}

	public final boolean writeBytes(Connection conn, byte[] data, int off, int len) {
		// An existing file is deleted and recreated, so it ends up holding only len bytes from
		// off. If anything fails, ok stays false, and the file may be left deleted or partly
		// written.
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
	 * Returns 0 on failure, 1 on success, 3 when cancelled before the entry starts, or any other
	 * answer from FileUtils.resolveConflict. A directory returns the result of its last attempted
	 * entry.
	 */
	public final int transferFile(String source, String target, boolean cutFile) {
		FileConnection targetFile = null;
		FileConnection targetDir = null;
		FileConnection sourceFile = null;
		try {
			// Progress is shown before the cancel check, so every visited entry updates it.
			// cutFile picks which of two text ids is used.
			FileUtils.progress.show(Config.getText(cutFile ? 258 : 247), source);
			if (FileUtils.cancelled)
				return 3;

			sourceFile = (FileConnection) mumet.open(Config.concat("file:///", source), Connector.READ);
			// A missing source is turned into an exception, so the catch below closes both
			// connections and returns 0.
			if (!sourceFile.exists())
				throw new Exception();

			if (!FileUtils.isFilePath(source)) {
				// Directory: make the target directory, then transfer each entry
				targetDir = (FileConnection) mumet.open(Config.concat("file:///", target));
				// A target that exists and passes isFilePath blocks the directory. Only answer 1
				// lets it be deleted and replaced by a directory.
				if (targetDir.exists() && FileUtils.isFilePath(target)) {
					int answer = FileUtils.resolveConflict(source, sourceFile.fileSize(), target, targetDir.fileSize());
					if (answer != 1) {
						closeQuietly(targetDir);
						closeQuietly(sourceFile);
						return answer;
					}
					targetDir.delete();
				}
				if (!targetDir.exists())
					targetDir.mkdir();
				// Both connections are closed before recursing, so each nested call opens its own.
				closeQuietly(targetDir);
				closeQuietly(sourceFile);

				// Stays 0 if listing the source throws.
				int result = 0;
				try {
					FileConnection dir = (FileConnection) mumet.open(Config.concat("file:///", source), Connector.READ);
					// Hidden entries are always included here. Names are relative, so each is
					// joined onto both source and target.
					String[] entries = FileUtils.toPaths(dir.list("*", true), "");
					dir.close();
					result = 1;
					// Stops at the first result other than 1 or 2, or on cancel. Example: for
					// entries a, b and c, if a returns 1 and b returns 0, then c is never tried
					// and the directory returns 0.
					for (int i = 0; i < entries.length && (result == 1 || result == 2) && !FileUtils.cancelled; i++) {
						result = transferFile(Config.concat(source, entries[i]), Config.concat(target, entries[i]), cutFile);
						if (cutFile && result == 1)
							deleteFileByPath(Config.concat(source, entries[i]));
					}
				} catch (Exception e) {
				}
				// In a move, deleting the source directory is attempted even after a failed or
				// cancelled entry, and its outcome is ignored.
				if (cutFile)
					deleteFileByPath(source);
				return result;
			}
		} catch (Exception e) {
			closeQuietly(targetDir);
			closeQuietly(sourceFile);
			return 0;
		}

		// Reached only for a file source. sourceFile is still open from the block above, and this
		// block's finally closes it.
		try {
			targetFile = (FileConnection) mumet.open(Config.concat("file:///", target));
			// An existing file target goes through resolveConflict. Answer 1 truncates it to zero
			// before the copy; any other answer is returned after finally closes both connections.
			// Otherwise the target is created.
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
		// The source is deleted only after a complete copy, and a failed delete still leaves the
		// result at 1.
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
		// A null connection throws NullPointerException, which is caught too, so possibly-null
		// fields can be passed here.
		try {
			conn.close();
		} catch (Exception ignore) {
		}
	}

	/**
	 * The old current file is closed even if the new open then fails. The result only reports
	 * whether a non-null connection came back; exceptions propagate.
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
