/*
 * Declares the one file API the screens call, so the same screen code runs over whichever
 * phone-specific adapter is plugged in. The Connection-taking methods act on a connection from
 * openConnection, which closeConnection ends. The Current methods act on the file chosen by
 * openFile, so openFile must be called first.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;

/**
 * The file access that the file manager's screens call. Each adapter implements it over one
 * phone's file API. Paths are given without "file:///" and end in "/" for a directory.
 */
public interface FileHandler {
	/**
	 * The tests expect the URL of the last opened connection here, and null after closeConnection.
	 */
	public String getPath();

	public void setPath(String path);

	public Connection openConnection(String url);

	public Connection openConnection(String url, int mode);

	public Enumeration listRoots();

	public String[] listRootNames();

	/**
	 * With files null, the tests expect a new Vector of every file under path (not folders), each
	 * as a full path such as c/docs/sub/b.txt, and null when path does not exist.
	 */
	public Vector listFilesRecursive(String path, Vector files);

	public Enumeration listFiles(Connection conn) throws IOException;

	public Enumeration listFilesMatching(Connection conn, String pattern, boolean showHidden) throws IOException;

	public boolean exists(Connection conn);

	public boolean createFile(Connection conn) throws IOException;

	public boolean deleteFile(Connection conn) throws IOException;

	public boolean createDirectory(Connection conn) throws IOException;

	public boolean renameFile(Connection conn, String name) throws IOException;

	public OutputStream openOutputStream(Connection conn) throws IOException;

	public DataOutputStream openDataOutputStream(Connection conn) throws IOException;

	public DataInputStream openDataInputStream(Connection conn) throws IOException;

	public InputStream openInputStream(Connection conn) throws IOException;

	/**
	 * The tests expect the summed size of all files below a folder, nested ones included (3 and 4
	 * bytes give 7), and -1 for a file.
	 */
	public long getDirectorySize(Connection conn);

	public long getFileSize(Connection conn) throws IOException;

	public long getAvailableSize(Connection conn);

	public long getTotalSize(Connection conn);

	public long getLastModified(Connection conn);

	public boolean isHidden(Connection conn);

	public boolean canRead(Connection conn);

	public boolean canWrite(Connection conn);

	public void setHidden(Connection conn, boolean hidden) throws IOException;

	public void setReadable(Connection conn, boolean readable) throws IOException;

	public void setWritable(Connection conn, boolean writable) throws IOException;

	public void closeConnection(Connection conn) throws IOException;

	public byte[] readAllBytes(Connection conn);

	public boolean writeBytes(Connection conn, byte[] data);

	public boolean writeBytes(Connection conn, byte[] data, int off, int len);

	/**
	 * The tests expect 1 when done, 0 when source is missing, 2 when a conflict was skipped and 3
	 * when cancelled. cutFile true moves instead of copying.
	 */
	public int transferFile(String source, String target, boolean cutFile);

	public boolean deleteFileByPath(String path);

	public boolean openFile(String path);

	public boolean currentFileExists();

	public void deleteCurrentFile() throws IOException;

	public void createCurrentFile() throws IOException;

	public long getCurrentFileSize() throws IOException;

	public long getCurrentAvailableSize();

	/**
	 * Writes from byte pos on without cutting off the rest: "hello", then "XY" written at 2, gives
	 * a file starting "heXY".
	 */
	public OutputStream openCurrentOutputStream(long pos) throws IOException;
}
