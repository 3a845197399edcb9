/*
 * Wraps both forms of Connector.open and turns an IOException into a null result, so callers must
 * check for null. Other exceptions still pass through.
 */
package kiageng.rungsing.ajograge;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * Opens connections for the adapters. A connection that can't be opened gives null instead of an
 * IOException.
 */
public final class mumet {
	public static final Connection open(String url) {
		try {
			return Connector.open(url);
		} catch (IOException e) {
			return null;
		}
	}

	public static final Connection open(String url, int mode) {
		try {
			return Connector.open(url, mode);
		} catch (IOException e) {
			return null;
		}
	}
}
