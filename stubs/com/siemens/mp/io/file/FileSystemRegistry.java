/*
 * Stand-in for Siemens' com.siemens.mp.io.file.FileSystemRegistry, which only the phone has: it
 * hands on to the JSR-75 registry.
 */
package com.siemens.mp.io.file;

import java.util.Enumeration;

public class FileSystemRegistry {
	public static Enumeration listRoots() {
		return javax.microedition.io.file.FileSystemRegistry.listRoots();
	}
}
