import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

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

/*
 * Concrete file manager.
 * Implements FileHandler on top of FileConnection.
 */
public final class FileManager implements FileHandler
{
    private String path;
    /// Verbindung für openFile und die Methoden ohne Parameter.
    private FileConnection currentFile;

	/// Methode zum Holen des Dateipfads.
    public final String getPath()
    {
        return path;
    }

    /// @param path - Dateipfad für unten
    public final void setPath(String path)
    {
        this.path = path;
    }

    /// @param path - Dateipfad für unten
    /// @return Betreffende Datei.
    public final Connection openConnection(String path)
    {
        // path is stored before opening, so getPath reports it even when the open fails.
        this.path = path;
        return mumet.open(path);
    }

    /// @param path - Dateipfad für unten
    /// @param mode - Öffnungsart
    /// @return Betreffende Datei.
    public final Connection openConnection(String path, int mode)
    {
        this.path = path;
        return mumet.open(path, mode);
    }


    public final Enumeration listRoots()
    {
        return FileSystemRegistry.listRoots();
    }

    public final String[] listRootNames()
    {
        return FileUtils.toPaths(FileSystemRegistry.listRoots(), "");
    }

    public final Vector listFilesRecursive(String path, Vector files)
	{
		FileConnection file = null;
		try
		{
			file = (FileConnection)mumet.open(Config.concat("file:///", path),
													 Connector.READ);

			// Each returned path is prefixed with path, so recursive calls receive full paths.
			String[] paths = FileUtils.toPaths
				(file.list("*", Config.showHidden), path);

			file.close();

			// Created only on the first call. Recursive calls add to this same Vector.
			if (files == null)
			{
				files = new Vector(paths.length);
			}

			for (int i = 0; i < paths.length; i++)
			{
				FileConnection entry = (FileConnection)mumet.open
					(Config.concat("file:///", paths[i]), Connector.READ);

				if ( !FileUtils.isFilePath
					(Config.concat("file:///", paths[i])))
				{
					entry.close();
					listFilesRecursive(paths[i], files);
				} else
				{
					entry.close();
					files.addElement(paths[i]);
				}
			}// for end

		} catch (Exception exc)
		{
			closeQuietly(file);
			// Returns whatever was gathered so far. This is still null if the first listing failed
			// and the caller passed null.
			return files;
		}

		return files;
	}


    /// @param connection - Standord der Datei
    /// @return Elemente des darunterliegenden Verzeichnis'.
    public final Enumeration listFiles(Connection connection) throws IOException
    {
        return ((FileConnection)connection).list("*", Config.showHidden);
    }

    /// @param connection - Standord der Datei
    /// @return Elemente mit Filter.
    public final Enumeration listFilesMatching(Connection connection, String filter, boolean includeHidden) throws IOException
    {
        return ((FileConnection)connection).list(filter, includeHidden);
    }

    /// @param connection - Standord der Datei
    /// @return Ist Datei vorhanden?
    public final boolean exists(Connection connection)
    {
        return ((FileConnection)connection).exists();
    }

    /// @param connection - Standord der Datei
    /// @return Immer true
    public final boolean createFile(Connection connection) throws IOException
    {
        ((FileConnection)connection).create();
        // Always true. A failure surfaces as an exception rather than as false.
        return true;
    }

    /// @param connection - Standord der Datei
    /// @return Immer true
    public final boolean deleteFile(Connection connection) throws IOException
    {
        ((FileConnection)connection).delete();
        return true;
    }

    /// @param connection - Standord der Datei
    /// @return Immer true, nachdem das Verzeichnis angelegt wurde
    public final boolean createDirectory(Connection connection) throws IOException
    {
        ((FileConnection)connection).mkdir();
        return true;
    }

    /// @param connection - Standord der Datei
    /// @return Immer true
    public final boolean renameFile(Connection connection, String newName) throws IOException
    {
        ((FileConnection)connection).rename(newName);
        return true;
    }

    /// @param connection - Standord der Datei
    /// @return Sendet ein Stream zurück von der Datei
    public final OutputStream openOutputStream(Connection connection) throws IOException
    {
        return((FileConnection)connection).openOutputStream();
    }

    /// @param connection - Standord der Datei
    /// @return Sendet ein DatenOutputStream zurück
    public final DataOutputStream openDataOutputStream(Connection connection) throws IOException
    {
        return((FileConnection)connection).openDataOutputStream();
    }

    /// @param connection - Standord der Datei
    /// @return Sendet ein DatenInputStream zurück
    public final DataInputStream openDataInputStream(Connection connection) throws IOException
    {
        return((FileConnection)connection).openDataInputStream();
    }
    
    /// @param connection - Standord der Datei
    /// @return Sendet ein InputStream zurück
    public final InputStream openInputStream(Connection connection) throws IOException
    {
        // The stream returned is the DataInputStream, typed as InputStream.
        return ((FileConnection)connection).openDataInputStream();
    }

    /// @param connection - Standord der Datei
    /// @return Gibt größe des Verzeichnis', -1 bei Fehler
    public final long getDirectorySize(Connection connection)
    {
        long ret = -1;
        try {
            ret = ((FileConnection)connection).directorySize(true);
        } catch (Throwable e)
        {
            // ret is still -1 here, because the assignment never completed.
            return ret;
        }
        return ret;
    }

    /// @param connection - Standord der Datei
    /// @return Gibt Größe der Datei
    public final long getFileSize(Connection connection) throws IOException
    {
        return ((FileConnection)connection).fileSize();
    }

    /// @param connection - Standord der Datei
    /// @return Gibt verfügbare Speicherkapazität
    public final long getAvailableSize(Connection connection)
    {
        return ((FileConnection)connection).availableSize();
    }

    /// @param connection - Standord der Datei
    /// @return Gibt Gesamtgröße des Dateisystems
    public final long getTotalSize(Connection connection)
    {
        return ((FileConnection)connection).totalSize();
    }

    /// @param connection - Standord der Datei
    /// @return Datum der letzten Modifikation
    public final long getLastModified(Connection connection)
    {
        return ((FileConnection)connection).lastModified();
    }

    /// @param connection - Standord der Datei
    /// @return Versteckt?
    public final boolean isHidden(Connection connection)
    {
        return ((FileConnection)connection).isHidden();
    }

    /// @param connection - Standord der Datei
    /// @return Kann man Lesen?
    public final boolean canRead(Connection connection)
    {
        return ((FileConnection)connection).canRead();
    }

    /// @param connection - Standord der Datei
    /// @return Schreib zugriff?
    public final boolean canWrite(Connection connection)
    {
        return ((FileConnection)connection).canWrite();
    }

    /// @param connection - Standord der Datei
    /// @param isHidden - Verstecken
    public final void setHidden(Connection connection, boolean isHidden) throws IOException
    {
        ((FileConnection)connection).setHidden(isHidden);
    }

	/// Legt fest, ob die Datei ausgelesen werden kann.
    public final void setReadable(Connection connection, boolean readable) throws IOException
    {
        ((FileConnection)connection).setReadable(readable);
    }

    /// Legt fest, ob in die Datei geschrieben werden kann.
    public final void setWritable(Connection connection, boolean writable) throws IOException
    {
        ((FileConnection)connection).setWritable(writable);
    }

    /// Schließt Verbindung zum Dateisystem
    public final void closeConnection(Connection connection) throws IOException
    {
        // path is cleared before closing, so it is null even if close throws.
        path = null;
        connection.close();
    }

	/// Es wird gelesen und in das Stream geschrieben und dies wird unten returned(ein Byte Array).
    public final byte[] readAllBytes(Connection connection)
	{
		try
		{
			long dataLength = this.getFileSize(connection);
			DataInputStream stream = this.openDataInputStream(connection);
			try
			{
				// The long size is cast to int. Any Throwable from the size query, the open or the
				// read makes the method return null.
				byte[] returnByte = new byte[(int)dataLength];

				// readFully reads until the array is full. A file shorter than its size gives null
				// instead of a partly filled array.
				stream.readFully(returnByte);
				return returnByte;
			} finally
			{
				stream.close();
			}
		}
        catch (Throwable e)
        {
            return null;
        }

	}

    /// Es wird in eine Datei geschrieben.
	/// Prüft zuerst ob die Datei schon existiert, wenn ja dann wird die Datei vor dem schreiben gelöscht.
    public final boolean writeBytes(Connection connection, byte[] array)
    {
        // array must not be null. Its length is read here, outside the try in writeBytes, so
        // a null array throws instead of returning false.
        return writeBytes(connection, array, 0, array.length);
    }

	/// Das gleiche wie writeBytes, nur man kann einen offset anlegen und die Länge die geschreiben wird, kann meswegen auch variabel gelassen
	/// werden.
	public final boolean writeBytes(Connection connection, byte[] array, int offset, int length)
    {
        // Stays false on any failure, because every Throwable below is swallowed. Callers only
        // learn success or failure through this flag.
        boolean ret = false;

        try
        {
            // The file is deleted and created again so that no bytes of a longer earlier file
            // remain behind the new data.
            if ( exists(connection))
            {
                deleteFile(connection);
            }
            createFile(connection);

            OutputStream myStream = openOutputStream (connection);
            try
            {
                myStream.write(array, offset, length);
                myStream.flush();
            } finally
            {
                myStream.close();
            }
            ret = true;
        }
        catch(Throwable ex)
        {
        }
        return ret;
    }


    /// @param src - Datei Startpunkt, das was kopiert werden soll
    /// @param dst- Datei Endpunkt, dort hin
    /// @param cutFile - Quelle nach dem Kopieren löschen (Verschieben)
    /// 2 Ausführungen, jenachdem ob es eine Datei/Verzeichnis ist.
    /// Beim Kopieren prüft das Programm, ob das Ziel schon existiert, wenn das der Fall ist wird FileUtils.resolveConflict
	/// gefragt. Liefert es 1, werden die Streams miteinander verbunden und die Informationen kopiert, sonst wird dessen
	/// Ergebnis zurückgegeben. 0 bedeutet Fehler, 3 Abbruch.
	public final int transferFile(String src, String dst, boolean cutFile)
	{
		// Both start as null so closeQuietly can run even if opening failed.
		FileConnection sourceFile = null;
		FileConnection destFile = null;

		try
		{
			FileUtils.progress.show(Config.getText(cutFile ? 258 : 247), src);

			// A cancel is checked before any connection is opened, so returning 3 here leaves
			// nothing to close.
			if (FileUtils.cancelled)
			{
				return 3;
			}

			sourceFile = (FileConnection)mumet.open
				(Config.concat("file:///", src), Connector.READ);

			if ( !sourceFile.exists())
			{
				throw new Exception();
			}

			if ( !FileUtils.isFilePath(src))
			{
				destFile = (FileConnection)mumet.open
					(Config.concat("file:///", dst));

				if (destFile.exists() && FileUtils.isFilePath(dst))
				{
					int behavior = FileUtils.resolveConflict
						(src, sourceFile.fileSize(),
							 dst, destFile.fileSize());

					// Any answer other than 1 is passed straight to the caller. Both connections
					// are closed first.
					if (behavior != 1)
					{
						closeQuietly(destFile);
						closeQuietly(sourceFile);
						return behavior;
					}

					destFile.delete();
				}

				if ( !destFile.exists())
				{
					try
					{
						destFile.mkdir();
					} catch (IOException exc)
					{
					}

				}

				// Both connections are closed before recursing, so each nested call opens its own
				// and none stay open during the walk.
				closeQuietly(destFile);
				closeQuietly(sourceFile);
				FileConnection dir = null;
				// Stays 0 if the listing fails. It becomes 1 only after the listing succeeded, so
				// an empty directory yields 1.
				int result = 0;

				try
				{
					dir = (FileConnection)mumet.open
						(Config.concat("file:///", src),
						 Connector.READ);
					// Hidden entries are always included here, unlike the listings that follow
					// Config.showHidden.
					String[] fileStrings = FileUtils.toPaths(dir.list("*", true), "");
					dir.close();
					result = 1;

					// The walk goes on while each entry returns 1 or 2 and no cancel is set. The
					// first other result stops it and becomes the return value.
					for (int i = 0; ((i < fileStrings.length) && ((result == 1)
																	  || (result == 2))) && ( !FileUtils.cancelled); i++)
					{
						result = transferFile(Config.concat(
												  src,
												  fileStrings[i]),
										  Config.concat(
												  dst,
												  fileStrings[i]), cutFile);

						// When moving, each entry is deleted only after its own copy returned 1.
						if ((cutFile) && (result == 1))
						{
							deleteFileByPath(Config.concat(src,
													fileStrings[i]));
						}
					}

				} catch (Exception exc)
				{
				}

				// Runs after the loop whatever result it ended with.
				if (cutFile)
				{
					deleteFileByPath(src);
				}

				return result;

			} else
			{

				try
				{
					destFile = (FileConnection)mumet.open
						(Config.concat("file:///", dst));

					if (destFile.exists() && FileUtils.isFilePath(dst))
					{
						int behavior = FileUtils.resolveConflict(src, sourceFile.fileSize(), dst, destFile.fileSize());

						if (behavior == 1)
						{
							// empty the existing destination before writing into it
							destFile.truncate(0);
						} else
						{
							// The finally block still closes both connections on this early
							// return.
							return behavior;// stop the transaction
						}

					} else
					{
						destFile.create();
					}

					InputStream inputStream = sourceFile.openInputStream();
					try
					{
						OutputStream os = destFile.openOutputStream();
						try
						{
							// The source size is cast to int for the copy length.
							FileUtils.copyStream(inputStream, os,
												 (int)sourceFile.fileSize());
						} finally
						{
							os.close();
						}
					} finally
					{
						inputStream.close();
					}
				} catch (Exception exc)
				{
					return 0;
				} finally
				{
					closeQuietly(destFile);
					closeQuietly(sourceFile);
				}

				// Reached only if the copy did not throw, because a failure already returned 0.
				if (cutFile)
				{
					deleteFileByPath(src);
				}

				return 1;
			}

		} catch (Exception exc)
		{
			closeQuietly(destFile);
			closeQuietly(sourceFile);
			return 0;
		}

	}//end transferFile()
    
    /// @param path - Dateipfad
    /// Datei wird gelöscht
	public final boolean deleteFileByPath(String path)
	{
		FileConnection file = null;
		try
		{
			file = (FileConnection)mumet.open
				(Config.concat("file:///", path));
			file.delete();
		} catch (Exception exc)
		{
			return false;
		} finally
		{
			// file is still null if opening failed. closeQuietly accepts that.
			closeQuietly(file);
		}

		return true;
	}
    /// @param c
    /// Schließt Verbindung ohne Exception
	private static void closeQuietly(Connection c) {
		// A null connection throws here and is caught, so callers may pass connections that were
		// never opened.
		try {
			c.close();
		} catch (Exception exc) {
		}
	}
	/// @param path - Dateipfad
	/// Öffnet die Verbindung zum Pfad. Wird eine Verbindung geliefert,
	/// wird true übergeben, falls nicht false.
    public final boolean openFile(String path)
    {
        // Replaces the connection used by the parameterless methods below. It returns false only
        // when open yields null. A connection that is not a FileConnection throws a
        // ClassCastException instead.
        closeQuietly(currentFile);
        if ((currentFile = (FileConnection) mumet.open(path))!=null){return true;}
        else{return false;}
    }    
	/// Existiert die mit openFile geöffnete Datei?
    public final boolean currentFileExists()
    {
        // This and the following methods require a successful openFile first. Otherwise currentFile
        // is null and they throw a NullPointerException.
        return currentFile.exists();
    }
	/// Löscht die mit openFile geöffnete Datei.
    public final void deleteCurrentFile() throws IOException
    {
        currentFile.delete();
    }
	/// Erschafft die mit openFile geöffnete Datei.
    public final void createCurrentFile() throws IOException
    {
        currentFile.create();
    }

	/// Größe der mit openFile geöffneten Datei wird returned.
    public final long getCurrentFileSize() throws IOException
    {
        return currentFile.fileSize();
    }
	/// Verfügbarer Speicher des Dateisystems der mit openFile geöffneten Datei.
    public final long getCurrentAvailableSize()
    {
		return currentFile.availableSize();
    }
	/// Öffnet einen OutputStream ab dem angegebenen Offset der mit openFile geöffneten Datei.
    public final OutputStream openCurrentOutputStream(long offset) throws IOException
    {
    	return currentFile.openOutputStream(offset);
    }

}
