/*
 * Stand-in for Motorola's com.motorola.io.file.FileConnection, which only the phone has: the
 * JSR-75 connection plus the one member that BasicFileHandler calls. Phone hands it out.
 */
package com.motorola.io.file;

import java.io.IOException;

public interface FileConnection extends javax.microedition.io.file.FileConnection {
	public void setWriteable(boolean writeable) throws IOException;
}
