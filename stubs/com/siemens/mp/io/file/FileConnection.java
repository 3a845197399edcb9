/*
 * Stand-in for Siemens' com.siemens.mp.io.file.FileConnection, which only the phone has: the
 * JSR-75 connection under Siemens' name. Phone hands it out.
 */
package com.siemens.mp.io.file;

public interface FileConnection extends javax.microedition.io.file.FileConnection {
}
