/*
 * Stand-in phone. start(folder) runs MicroEmulator's JSR-75 file system over the folder (each
 * subfolder is a root) and makes Connector.open("file:///...") hand out connections that are also
 * Motorola's and Siemens' FileConnection, so each of the three adapters can use them.
 */
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileSystemListener;
import javax.microedition.io.file.FileSystemRegistry;

import org.microemu.cldc.file.FileSystem;
import org.microemu.cldc.file.FileSystemRegistryDelegate;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.Implementation;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public final class Phone {
	private static final Class[] VENDOR_TYPES = { com.motorola.io.file.FileConnection.class,
			com.siemens.mp.io.file.FileConnection.class };
	private static FileSystemRegistryDelegate roots;

	public static void start(String folder) {
		Map config = new HashMap();
		config.put("fsRoot", folder);
		new FileSystem().registerImplementation(config);
		// JSR-75's FileSystemRegistry keeps the first registry it finds, so it is given one that
		// asks the last start's.
		roots = (FileSystemRegistryDelegate) ImplFactory.getImplementation(FileSystemRegistry.class, FileSystemRegistryDelegate.class);
		ImplFactory.register(FileSystemRegistryDelegate.class, new LastRoots());
		final ConnectorDelegate files = ImplFactory.getCGFImplementation("file:///");
		ImplFactory.registerGCF("file", new ConnectorAdapter() {
			public Connection open(String name, int mode, boolean timeouts) throws IOException {
				return vendorConnection(files.open(name, mode, timeouts));
			}
		});
	}

	private static Connection vendorConnection(final Connection conn) {
		return (Connection) Proxy.newProxyInstance(Phone.class.getClassLoader(), VENDOR_TYPES, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getName().equals("setWriteable"))
					method = javax.microedition.io.file.FileConnection.class.getMethod("setWritable", method.getParameterTypes());
				try {
					return method.invoke(conn, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	private static final class LastRoots implements FileSystemRegistryDelegate, Implementation {
		public Enumeration listRoots() {
			return roots.listRoots();
		}

		public boolean addFileSystemListener(FileSystemListener listener) {
			return roots.addFileSystemListener(listener);
		}

		public boolean removeFileSystemListener(FileSystemListener listener) {
			return roots.removeFileSystemListener(listener);
		}
	}
}
