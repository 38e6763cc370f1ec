/*
 * Persists Data objects with Java serialization by writing each one to a name ending in ".tmp" and
 * then copying that file to the final name. deserialiser reads the final file from
 * Constant.urlcachedirectory, falls back to the ".tmp" copy, and returns null when neither can be
 * read. deleteFile and isFileExist treat a name and its ".tmp" sibling as one entry. Directories
 * are joined to names by plain string concatenation, so callers must pass a directory that ends
 * with a separator.
 */
package com.misabex.models.basetype;

import android.util.Log;

import com.misabex.utils.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializationDataUtils {

	/**
	 * Takes the directory before the file name, the reverse of the four-argument overload; the
	 * copier result is not checked, and the ".tmp" file is never removed here.
	 */
	public static void serialization(Data data, String directory, String fileName) {

		try {
			// The mkdirs result is ignored; if the directory still does not exist, the
			// FileOutputStream below throws FileNotFoundException, which the catch logs before
			// returning.
			new File(directory).mkdirs();
			FileOutputStream fileOut = new FileOutputStream(directory + fileName + ".tmp");
			ObjectOutputStream out = new ObjectOutputStream(fileOut);

			// The nested finally blocks close the ObjectOutputStream and then the FileOutputStream
			// even when writeObject throws, for example NotSerializableException for a field whose
			// type is not Serializable.
			try {
				out.writeObject(data);
				out.flush();
			} finally {
				try {
					out.close();
				} finally {
					fileOut.close();
				}
			}
		} catch (IOException e) {
			Log.e("SerializationDataUtils", "serialization 1 IOException : " + e);
			// A failed write is not copied over the final file, which keeps its last good content
			return;
		}

		// The object is written to a ".tmp" file first, then copied to its final name
		copier(new File(directory + fileName + ".tmp"), new File(directory + fileName));
	}

	/**
	 * Takes the file name before the directory and writes the ".tmp" file under that directory,
	 * but always copies it to Constant.urlcachedirectory plus fileName, which is where
	 * deserialiser looks.
	 */
	public static void serialization(Data data, String fileName, String directory, boolean deleteTmp) {

		try {
			new File(directory).mkdirs();
			FileOutputStream fileOut = new FileOutputStream(directory + fileName + ".tmp");
			ObjectOutputStream out = new ObjectOutputStream(fileOut);

			try {
				out.writeObject(data);
				out.flush();
			} finally {
				try {
					out.close();
				} finally {
					fileOut.close();
				}
			}
		} catch (IOException e) {
			Log.e("SerializationDataUtils", "serialization 2 IOException : " + e);
			// A failed write is not copied over the final file, which keeps its last good content
			return;
		}

		boolean copied = copier(new File(directory + fileName + ".tmp"), new File(Constant.urlcachedirectory + fileName));

		// Deleting the ".tmp" file removes the fallback copy deserialiser would read, so it is
		// kept when the copy failed.
		if (deleteTmp && copied) {
			new File(directory + fileName + ".tmp").delete();
		}
	}
	
	/**
	 * Copies src to dest and returns true only when the whole loop finished; a
	 * FileNotFoundException or IOException is swallowed and gives false, and both streams are
	 * closed in finally in either case.
	 */
	public static boolean copier(File src, File dest) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		boolean result = false;
	    try {
	        // The returned boolean is ignored, since opening the FileOutputStream below creates or
	        // truncates dest anyway.
	        dest.createNewFile();        
	        fis = new FileInputStream(src);
	        fos = new FileOutputStream(dest);
	        // Reads in chunks of up to 0x80000 bytes; writing only read bytes stops a short last
	        // chunk from copying leftover buffer data.
	        final byte[] buffer = new byte[0x80000];
	        int read;         
	        while ((read = fis.read(buffer)) != -1) {
	            fos.write(buffer, 0, read);
	        }
	        result = true;
	    }
	    catch (FileNotFoundException e) {
	    }
	    catch (IOException e) {
	    }
	    finally {
	        try {
	            if(fis != null) {
	                fis.close();
	            }
	        } catch (Exception e) { }
	        
	        try {
	            if(fos != null) {
	                fos.close();
	            }
	        } catch (Exception e) { }
	    }
	    return result;
	}

	/**
	 * Looks only under Constant.urlcachedirectory. A missing file, a read error, or a stored
	 * object that is not a Data (a ClassCastException, caught by the generic catch) leaves
	 * returnValue null and triggers the ".tmp" attempt.
	 */
	public static Data deserialiser(String fileName) {

		Data returnValue = null;

		try {

			File fichier = new File(Constant.urlcachedirectory + fileName);

			if (fichier.exists()) {

				// Both streams are closed on every path, an empty or corrupted file included
				try (FileInputStream fis = new FileInputStream(fichier);
						ObjectInputStream ois = new ObjectInputStream(fis)) {
					returnValue = (Data) ois.readObject();
				}
			}

		} catch (IOException e) {
			Log.e("SerializationDataUtils", "deserialiser IOException : " + e);
		} catch (Exception e) {
			Log.e("SerializationDataUtils", "deserialiser Exception : " + e);
		}

		// Fall back to the temporary file if the main one could not be read
		if (returnValue == null) {

			try {

				File fichier = new File(Constant.urlcachedirectory + fileName + ".tmp");

				if (fichier.exists()) {

					try (FileInputStream fis = new FileInputStream(fichier);
							ObjectInputStream ois = new ObjectInputStream(fis)) {
						returnValue = (Data) ois.readObject();
					}
				}
			} catch (IOException e) {
				Log.e("SerializationDataUtils", "deserialiser TMP IOException : " + e);
			} catch (Exception e) {
				Log.e("SerializationDataUtils", "deserialiser TMP Exception : " + e);
			}
		}

		return returnValue;

	}
	
    /**
     * Reads one object from an exact path with no ".tmp" fallback, printing the stack trace and
     * returning null on any failure, a missing file included.
     */
    public static Data deserialiserWithFullPath(String filePath) {

        Data returnValue = null;

        // Both streams are closed on every path, an empty or non-serialized file included
        try (FileInputStream fis = new FileInputStream(filePath);
                ObjectInputStream ois = new ObjectInputStream(fis)) {

            returnValue = (Data) ois.readObject();

        } 
        catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;

    }
    
    /**
     * Deletes a file together with its counterpart: for "x" it removes x and x.tmp, and for
     * "x.tmp" it removes that file and x. The results of delete are ignored.
     */
    public static void deleteFile(File toDelete) {

        if (!toDelete.getName().contains(".tmp")) {

            toDelete.delete();
            Log.e("deleteFiles", "cont tmp delete 1: " + toDelete.getAbsolutePath());
            File tmpToDelete = new File(toDelete.getAbsolutePath() + ".tmp");
            Log.e("deleteFiles", "cont tmp delete 2 : " + tmpToDelete.getAbsolutePath());

            if (tmpToDelete.exists()) {
                tmpToDelete.delete();
            }

        } else {

            toDelete.delete();
            Log.e("deleteFiles", "without tmp delete 1: " + toDelete.getAbsolutePath());
            // The regex strips ".tmp" only at the end, so a name such as "x.tmp.bak" maps back to
            // itself, which is already deleted, and nothing more is removed.
            File baseToDelete = new File(toDelete.getAbsolutePath().replaceAll("\\.tmp$", ""));
            Log.e("deleteFiles", "without tmp delete 2 : " + baseToDelete.getAbsolutePath());

            if (baseToDelete.exists()) {
                baseToDelete.delete();
            }
        }
    }

	/**
	 * True when either the exact path or its ".tmp" sibling exists; it does not check whether
	 * either file can be deserialised.
	 */
	public static boolean isFileExist(String fileAddress) {

		boolean isExisting = false;
		File file1 = new File(fileAddress);
		File file2 = new File(fileAddress + ".tmp");

		if (file1.exists() || file2.exists()) {
			isExisting = true;
		}

		return isExisting;
	}
}
