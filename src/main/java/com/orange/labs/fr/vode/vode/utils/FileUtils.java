/*
 * Static file helpers that check whether a path exists, create parent directories, write byte
 * arrays (whole, a slice, or at a given file offset), read a file or stream fully into memory,
 * delete files and directory trees, and report external storage state. No state is shared between
 * calls except the log tag. Streams are closed in finally blocks and errors from those closes are
 * swallowed, so callers only see an IOException raised by the main work. deleteDir walks a tree
 * depth first and uses isSymlink so that links are removed themselves rather than descended into.
 */
package com.orange.labs.fr.vode.vode.utils;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileUtils
{
    private static final String TAG = "FileUtils";

    /**
     * helper function to check if a file exists
     *
     * @param fileName
     * @return true if the file exists false if an exception occurred or if the file does not exists
     */
    public static boolean exists(String fileName)
    {
        try
        {
            File file = new File(fileName);
            // new File(null) throws NullPointerException before this check runs; the catch below
            // turns that into a false result.
            return (fileName != null) && file.exists();
        } catch (Exception e)
        {

        }
        return false;
    }

    public static boolean ensurePath(String fileName)
    {
        File file = new File(fileName);
        boolean result = true;
        // An existing directory skips all work and returns true.
        if (!file.isDirectory() || !file.exists())
        {
            if (file.isDirectory())
            {
                result = file.mkdirs();
            } else if (!file.isFile() || !file.getParentFile().exists())
            {
                // The result is the value from mkdirs, so it is true only when this call created
                // the parent directories; a file whose parent already exists yields false.
                result = file.getParentFile().mkdirs();
            }
        }
        return result;
    }

    public static void saveFile(String outputFilePath, byte[] object) throws IOException
    {
        FileOutputStream fos = null;
        Log.e("FileUtils","will try to save " +outputFilePath);
        try
        {
            //if file is not already there
            if (!new File(outputFilePath).exists())
            {
                // Parents are created first because createNewFile throws IOException when the
                // parent directory is missing.
                new File(outputFilePath).getParentFile().mkdirs();
                new File(outputFilePath).createNewFile();
            }

            // FileOutputStream truncates an existing file, so older content longer than the new
            // array is not kept.
            fos = new FileOutputStream(outputFilePath);
            fos.write(object);
            // Closing here lets a close failure reach the caller; the second close in finally then
            // does nothing.
            fos.close();

        } finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                } catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Unlike the overload above, no parent directories are created, so a missing parent makes
     * createNewFile throw.
     */
    public static void saveFile(String outputFilePath, byte[] object, int offset, int length) throws IOException
    {
        FileOutputStream fos = null;     //output stream
        try
        {
            //if file is not already there
            if (!new File(outputFilePath).exists())
            {
                //create it
                new File(outputFilePath).createNewFile();
            }
            fos = new FileOutputStream(outputFilePath);
            fos.write(object, offset, length);
            fos.close();

        } finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                } catch (Exception e)
                {
                }
            }
        }
    }

    public static void saveFile(String outputFilePath, byte[] object, int offset, int length, long dstOffset) throws IOException
    {
        RandomAccessFile fos = null;     //output stream
        try
        {
            // Mode "rws" creates the file if needed, does not truncate it, and writes content and
            // metadata to storage on each write. For example, writing 10 bytes at dstOffset 20
            // into a 50 byte file replaces bytes 20 to 29 and leaves the length at 50.
            fos = new RandomAccessFile(outputFilePath, "rws");
            fos.seek(dstOffset);

            fos.write(object, offset, length);
            fos.close();

        } finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                } catch (Exception e)
                {
                }
            }
        }
    }

    public static byte[] getFile(String filename) throws IOException
    {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            fis = new FileInputStream(filename);
            byte buffer[] = new byte[128];
            int nread = 0;
            do
            {
                // With a 128 byte buffer, read returns 0 only at a zero length request, so the
                // loop ends when read returns -1 at end of file.
                nread = fis.read(buffer, 0, buffer.length);
                if (nread > 0)
                {
                    bos.write(buffer, 0, nread);
                }
            } while (nread > 0);
            return bos.toByteArray();
        } finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                } catch (Exception e)
                {
                }
            }
            if (bos != null)
            {
                try
                {
                    bos.close();
                } catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * The caller's stream is closed by this method once reading ends, whether or not it succeeds.
     */
    public static byte[] getContent(InputStream is) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try
        {
            byte buffer[] = new byte[128];
            int nread = 0;
            do
            {
                nread = is.read(buffer, 0, buffer.length);
                if (nread > 0)
                {
                    bos.write(buffer, 0, nread);
                }
            } while (nread > 0);
            return bos.toByteArray();
        } finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (Exception e)
                {
                }
            }
            if (bos != null)
            {
                try
                {
                    bos.close();
                } catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * create an empty file
     *
     * @param outputFilePath
     * @return true if the file was created
     */
    public static boolean createFile(String outputFilePath)
    {

        File newFile = new File(outputFilePath);

        boolean result = false;
        try
        {
            // Returns false when the file already exists; an IOException such as a missing parent
            // is logged and also gives false.
            result = newFile.createNewFile();
        } catch (IOException e)
        {
            Log.w(TAG, "", e);

        }

        return result;
    }

    /**
     * delete a file, then recreate it empty, sync it and delete it again
     *
     * @param outputFilePath
     * @return the result of the first deletion
     */
    public static boolean deleteFile(String outputFilePath)
    {

        boolean result = false;
        if (outputFilePath != null)
        {
            File file = new File(outputFilePath);
            // Only this first deletion decides the return value; failures in the follow-up steps
            // are logged and ignored.
            result = file.delete();
            if (result)
            {
                try
                {
                    // The path is recreated empty, its descriptor is flushed to storage with sync,
                    // and it is deleted again.
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.getFD().sync();
                    fos.close();
                    file.delete();
                } catch (IOException e)
                {
                    Log.w(TAG, "", e);
                }
            }
        }

        return result;
    }


    public static boolean deleteDir(String dirName)
    {
        boolean res = true;
        if (dirName != null)
        {


            File dir = new File(dirName);
            if (dir.exists() && dir.isDirectory())
            {
                // listFiles returns null when the directory cannot be listed; nothing is deleted
                // in that case.
                File[] subFiles = dir.listFiles();
                if (subFiles == null)
                {
                    return false;
                }

                for (File file : subFiles)
                {
                    // Anything that is not a regular file, a link or a broken link is handled
                    // recursively, so a subdirectory is emptied before it is deleted.
                    if (file.isFile() || !file.exists() || isSymlink(file))
                    {
                        if (!file.delete())
                        {
                            res = false;
                            Log.e("truc", "error deleting file " + file.getAbsolutePath());
                        }
                    } else
                    {
                        if (!deleteDir(file.getAbsolutePath()))
                        {
                            res = false;
                            Log.e("truc", "error deleting dir " + file.getAbsolutePath());
                        }

                    }
                }

                // The directory itself goes last, because delete fails on a directory that still
                // has entries; any child that could not be removed makes this fail too.
                if (!dir.delete())
                {
                    res = false;
                }
            } else
            {
                // A path that does not exist or is a regular file counts as failure.
                res = false;
                Log.e("truc", "not directory " + dirName);
            }
        } else
        {
            res = false;
        }
        return res;
    }

    private static boolean isSymlink(File file)
    {
        try
        {
            File parent = file.getParentFile();
            // Resolving only the parent canonically makes the final comparison depend on whether
            // the last path element alone is a link.
            File candidate = (parent == null) ? file : new File(parent.getCanonicalFile(), file.getName());
            // A link such as /data/x/link pointing to /data/y has canonical path /data/y but
            // absolute path /data/x/link, so this returns true; an IOException is reported as not
            // a link.
            return !candidate.getCanonicalFile().equals(candidate.getAbsoluteFile());
        } catch (IOException e)
        {
            return false;
        }
    }

    /***
     * check if the SD card is mounted and accessible
     *
     * @return true if the card is accessible
     */
    public static boolean isSDCardMounted()
    {
        String state = Environment.getExternalStorageState();
        // Only a read-write mount matches; a read-only mount returns false.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * try to access the root of the SD card to check readability
     *
     * @return true if the root of the SD card can be read
     */
    public static boolean isSDCardReadable()
    {
        File sdcardDir = Environment.getExternalStorageDirectory();
        // Returns whether this process may read the external storage root, which can be false even
        // while the card is mounted.
        return sdcardDir.canRead();
    }


}
