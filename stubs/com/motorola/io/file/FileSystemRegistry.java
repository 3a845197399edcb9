/*
 * Stand-in for Motorola's com.motorola.io.file.FileSystemRegistry, which only the phone has: the
 * JSR-75 roots, each with "/" in front ("/c/"), as this phone names them.
 */
package com.motorola.io.file;

import java.util.Enumeration;
import java.util.Vector;

public class FileSystemRegistry {
	public static Enumeration listRoots() {
		Vector roots = new Vector();
		for (Enumeration en = javax.microedition.io.file.FileSystemRegistry.listRoots(); en.hasMoreElements();)
			roots.addElement("/" + en.nextElement());
		return roots.elements();
	}
}
