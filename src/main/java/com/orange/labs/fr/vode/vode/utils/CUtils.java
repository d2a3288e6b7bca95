package com.orange.labs.fr.vode.vode.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

/**
 * CUtilities
 * <p/>
 * utilities used for encryption
 *
 */
public class CUtils
{
    private static final String TAG = "CUtils";


    public native static String[] nGSC(String filePath);

    public native static long getAvailable(String filePath);

    public native static byte[] nMSRaw(byte[] data);

    public native static String nMS(String data);

    public native static byte[] nEB(byte[] key, byte[] iv, byte[] source);
    public native static byte[] nDB(byte[] key, byte[] iv, byte[] source);

    public native static byte[] nDFTB(byte[] key, byte[] iv, String fileName);
    public native static int nETF(byte[] key, byte[] iv, byte[] source, String fileName);

    public native static int nDAL(byte[] key, byte[] iv, String alg, String mode, String encoding);
    public native static int nDAL(byte[] key, byte[] iv, String alg, String mode);
    public native static int nDTF(byte[] key, byte[] iv, String sourceFileName, String dstFileName);

    public native static int nLo(String path);
    public native static int nLo(String path, String filter);
    public native static int nLFS(String out, String in, byte[] key, byte[] vector);


    public native static int gPH();

    public native static int prepareMd5(String name, String fullPathName);

    public native static boolean updateMd5(int algorithm);

    public native static boolean suspendMd5(int algorithm, String fileName);

    public native static String finishMd5(int algorithm);

    public native static void deleteMd5(String name, String fullPathName);

    /**
     * decode a file and returns the result as a byte array
     *
     * @param algorith
     * @param mode            "CBC"
     * @param padding         "PKCS5Padding"
     * @param key
     * @param algorithmParams
     * @param filePath        a String representing the absolute path to the encoded file
     * @return a byte array containing the result of the decoding
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws IOException
     * @throws InvalidAlgorithmParameterException
     */
    public static byte[] decodeFile(String algorith, String mode, String padding, Key key, AlgorithmParameterSpec
            algorithmParams, String filePath) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException,
            IOException, InvalidAlgorithmParameterException
    {
        // The transformation is "algorithm/mode/padding", for example "AES/CBC/PKCS5Padding"; an
        // unknown part makes getInstance throw, and that exception goes to the caller before any
        // file is opened.
        String str = algorith + "/" + mode + "/" + padding;
        Cipher cipher = Cipher.getInstance(str);
        // Decryption in a mode that uses an IV, such as CBC, needs the same IV the data was
        // encrypted with, so it must come in algorithmParams. Without it, init uses only the key.
        if (algorithmParams != null)
        {
            cipher.init(Cipher.DECRYPT_MODE, key, algorithmParams);
        } else
        {
            cipher.init(Cipher.DECRYPT_MODE, key);
        }


        CipherInputStream cipherInputStream = null;
        ByteArrayOutputStream bos = null;
        try
        {
            // The file stream is owned by the cipher stream and is closed through it in the
            // finally block.
            cipherInputStream = new CipherInputStream(new FileInputStream(filePath), cipher);

            bos = new ByteArrayOutputStream();
            // Reads at most 128 bytes at a time. A read may return fewer, and -1 marks the end, so
            // only non-negative counts are written.
            int size = 128;
            byte[] bTot = new byte[128];
            int read;
            do
            {
                read = cipherInputStream.read(bTot, 0, size);
                if (read > -1)
                {
                    bos.write(bTot, 0, read);
                }
            } while (read > -1);

            // The whole plaintext is held in memory, roughly the size of the encrypted file.
            return bos.toByteArray();
        } catch (IOException e)
        {
            // The IOException is logged and rethrown; exceptions from getInstance or init are
            // thrown before this try and are not logged.
            Log.w(TAG, "", e);
            throw e;
        } finally
        {
            // Close errors are ignored, so they never replace the returned value or the exception
            // already being thrown.
            if (cipherInputStream != null)
            {
                try
                {
                    cipherInputStream.close();
                } catch (Exception e)
                {
                }
            }

            // Closing a ByteArrayOutputStream has no effect; the result was already copied by
            // toByteArray.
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
     * decode a file using the native library and returns the result as a byte array
     *
     * @param algorith      "AES"
     * @param mode          "CBC"
     * @param padding       "PKCS5Padding"
     * @param key
     * @param ivectorParams
     * @param filePath      a String representing the absolute path to the encoded file
     * @return a byte array containing the result of the decoding
     */
    public static byte[] decodeFileNative(String algorith, String mode, String padding, byte[] key, byte[]
            ivectorParams, String filePath)
    {
        return nDFTB(key, ivectorParams, filePath);
    }

    /**
     * decode a byte array using the native library and returns the result as a byte array
     *
     * @param algorith      "AES"
     * @param mode          "CBC"
     * @param padding       "PKCS5Padding"
     * @param key
     * @param ivectorParams
     * @param bytes         a byte array containing the encoded data
     * @return a byte array containing the result of the decoding
     */
    public static byte[] decodeBytesNative(String algorith, String mode, String padding, byte[] key, byte[]
            ivectorParams, byte[] bytes)
    {
        return nDB(key, ivectorParams, bytes);
    }

    /**
     * decode a file and write the result in another file
     *
     * @param algorith        "AES"
     * @param mode            "CBC"
     * @param padding         "PKCS5Padding"
     * @param key
     * @param algorithmParams
     * @param filePath        String representing the absolute path to the encoded file
     * @param outFilePath     String representing the absolute path to the new file which will contain the decoded data
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws IOException
     * @throws InvalidAlgorithmParameterException
     */
    public static void decodeFileToFile(String algorith, String mode, String padding, Key key, AlgorithmParameterSpec
            algorithmParams, String filePath, String outFilePath) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IOException, InvalidAlgorithmParameterException
    {
        String str = algorith + "/" + mode + "/" + padding;
        Cipher cipher = Cipher.getInstance(str);
        if (algorithmParams != null)
        {
            cipher.init(Cipher.DECRYPT_MODE, key, algorithmParams);
        } else
        {
            cipher.init(Cipher.DECRYPT_MODE, key);
        }

        CipherInputStream cipherInputStream = null;
        FileOutputStream fos = null;

        try
        {
            cipherInputStream = new CipherInputStream(new FileInputStream(filePath), cipher);
            // Creates outFilePath or truncates it; its parent directory must already exist. If
            // decryption fails partway, the bytes written so far stay in the file.
            fos = new FileOutputStream(outFilePath);
            byte bTot[] = new byte[128];
            int read = 0;
            do
            {
                read = cipherInputStream.read(bTot, 0, 128);
                if (read > -1)
                {
                    fos.write(bTot, 0, read);
                }
            } while (read > -1);
            // Closed here so a write or close failure is thrown to the caller; the second close in
            // finally then does nothing.
            fos.close();
        } finally
        {
            if (cipherInputStream != null)
            {
                try
                {
                    cipherInputStream.close();
                } catch (Exception e)
                {
                }
            }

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
     * decode a byte array and returns the result as a byte array
     *
     * @param algorith        "AES"
     * @param mode            "CBC"
     * @param padding         "PKCS5Padding"
     * @param key
     * @param algorithmParams
     * @param bytes           a byte array containing the encoded data
     * @return a byte array containing the result of the decoding
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws IOException
     * @throws InvalidAlgorithmParameterException
     */
    public static byte[] decodeBytes(String algorith, String mode, String padding, Key key, AlgorithmParameterSpec
            algorithmParams, byte[] bytes) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            IOException, InvalidAlgorithmParameterException
    {

        Log.e("CUTILS","in decode bytes");
        String str = algorith + "/" + mode + "/" + padding;
        Cipher cipher = Cipher.getInstance(str);
        if (algorithmParams != null)
        {
            cipher.init(Cipher.DECRYPT_MODE, key, algorithmParams);
        } else
        {
            cipher.init(Cipher.DECRYPT_MODE, key);
        }

        CipherInputStream cipherInputStream = null;
        ByteArrayOutputStream bos = null;

        try
        {
            // bytes must not be null, or the ByteArrayInputStream constructor throws a
            // NullPointerException.
            cipherInputStream = new CipherInputStream(new ByteArrayInputStream(bytes), cipher);
            bos = new ByteArrayOutputStream();
            byte bTot[] = new byte[128];
            int read = 0;
            do
            {
                // Same 128-byte chunking as decodeFile; the output is accumulated in memory.
                read = cipherInputStream.read(bTot, 0, 128);
                if (read > -1)
                {
                    bos.write(bTot, 0, read);
                }
            } while (read > -1);

            return bos.toByteArray();
        } finally
        {
            if (cipherInputStream != null)
            {
                try
                {
                    cipherInputStream.close();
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
     * encode a byte array and save the result in an output file
     *
     * @param algorith        "AES"
     * @param mode            "CBC"
     * @param padding         "PKCS5Padding"
     * @param key
     * @param algorithmParams
     * @param bytes           byte array containing the data to encode
     * @param filePath        String representing the absolute path to the output file
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws IOException
     * @throws InvalidAlgorithmParameterException
     */
    public static void encodeBytesToFile(String algorith, String mode, String padding, Key key, AlgorithmParameterSpec
            algorithmParams, byte[] bytes, String filePath) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IOException, InvalidAlgorithmParameterException
    {
        String str = algorith + "/" + mode + "/" + padding;
        Cipher cipher = Cipher.getInstance(str);
        if (algorithmParams != null)
        {
            cipher.init(Cipher.ENCRYPT_MODE, key, algorithmParams);
        } else
        {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        }

        CipherOutputStream cos = null;
        try
        {
            cos = new CipherOutputStream(new FileOutputStream(filePath), cipher);
            // The cipher output is complete only after close, which writes the final padded block.
            // With PKCS5 padding and a 16-byte block, 20 input bytes give 32 output bytes, and 16
            // input bytes also give 32.
            cos.write(bytes);
            // Closing also closes the FileOutputStream it wraps; the later close in finally does
            // nothing.
            cos.close();
        } finally
        {
            if (cos != null)
            {
                try
                {
                    cos.close();
                } catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * encode a byte array using the native library and save the result in an output file
     *
     * @param algorith      "AES"
     * @param mode          "CBC"
     * @param padding       "PKCS5Padding"
     * @param key
     * @param ivectorParams
     * @param bytes         byte array containing the data to encode
     * @param filePath      String representing the absolute path to the new encoded file
     * @return true if the native call returned 0
     */
    public static boolean encodeBytesToFileNative(String algorith, String mode, String padding, byte[] key, byte[]
            ivectorParams, byte[] bytes, String filePath)
    {
        return nETF(key, ivectorParams, bytes, filePath) == 0;
    }

    /**
     * encode a byte array into another byte array
     *
     * @param algorith        "AES"
     * @param mode            "CBC"
     * @param padding         "PKCS5Padding"
     * @param key
     * @param algorithmParams
     * @param bytes           byte array containing the data to encode
     * @return a byte array containing the result of the encoding
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws IOException
     * @throws InvalidAlgorithmParameterException
     */
    public static byte[] encodeBytes(String algorith, String mode, String padding, Key key, AlgorithmParameterSpec
            algorithmParams, byte[] bytes) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            IOException, InvalidAlgorithmParameterException
    {
        String str = algorith + "/" + mode + "/" + padding;
        Cipher cipher = Cipher.getInstance(str);
        if (algorithmParams != null)
        {
            cipher.init(Cipher.ENCRYPT_MODE, key, algorithmParams);
        } else
        {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        }
        ByteArrayOutputStream bos = null;
        CipherOutputStream cos = null;
        try
        {
            // The capacity is only a starting size; the buffer grows when the padded output is
            // longer than the input. A null bytes array fails here before any stream exists.
            bos = new ByteArrayOutputStream(bytes.length);
            cos = new CipherOutputStream(bos, cipher);
            cos.write(bytes);
            // close must come before toByteArray, or the final padded block would be missing from
            // the result.
            cos.close();
            return bos.toByteArray();
        } finally
        {
            // bos is closed before cos, which is harmless because closing a ByteArrayOutputStream
            // has no effect and cos is already closed.
            if (bos != null)
            {
                try
                {
                    bos.close();
                } catch (Exception e)
                {
                }
            }

            if (cos != null)
            {
                try
                {
                    cos.close();
                } catch (Exception e)
                {
                }
            }

        }
    }

    /**
     * hash the content of a file
     *
     * @param filepath
     * @param algorithm
     * @return the digest as a lowercase hex string, or null on error
     */
    public static String hashFile(String filepath, String algorithm)
    {
        FileInputStream fis = null;
        try
        {
            MessageDigest md = null;
            fis = new FileInputStream(filepath);
            md = MessageDigest.getInstance(algorithm);
            md.reset();

            // The file is read in chunks of 128000 bytes (1280 * 100), so memory use does not
            // depend on file size.
            byte[] buf = new byte[1280 * 100];
            int read = 0;
            do
            {
                read = fis.read(buf);
                if (read > -1)
                {
                    md.update(buf, 0, read);
                }
            } while (read > -1);

            byte[] messageDigest = md.digest();

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++)
            {
                // Each byte is masked to 0..255 and written as two lowercase hex digits, padded
                // with a leading zero when below 0x10. For example, 0x0a gives "0a", so SHA-1
                // yields 40 characters and MD5 yields 32.
                int b = 0xFF & messageDigest[i];
                if (b < 0x10)
                {
                    sb.append("0");
                }
                sb.append(Integer.toString(b, 16));
            }
            // The finally block still closes the file after this return.
            return sb.toString();
        } catch (FileNotFoundException ex)
        {
            // A missing file, a read error or an unknown algorithm all lead to a null result, so
            // callers must check for null.
            Log.w(TAG, "", ex);

        } catch (IOException ex)
        {
            Log.w(TAG, "", ex);
        } catch (NoSuchAlgorithmException e)
        {
            Log.w(TAG, "", e);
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
        }
        return null;
    }


    public static String sha1Hash(String key)
    {
        // The text is encoded as UTF-8 before hashing. A null key returns null.
        return hash(key, "UTF-8", "SHA-1");
    }


    /**
     * Any exception, including one caused by a null key, is logged and gives a null result.
     */
    public static String hash(byte[] key, String algorithm)
    {
        String hash = null;
        try
        {
            MessageDigest md = null;

            md = MessageDigest.getInstance(algorithm);
            md.reset();
            byte[] buffer = key;
            byte[] messageDigest = md.digest(buffer);

            hash = hashToString(messageDigest);
        } catch (Exception e)
        {
            Log.w(TAG, "", e);
        }
        return hash;
    }

    /**
     * Returns the raw 20-byte digest. key.getBytes() uses the platform default charset, and a null
     * key throws a NullPointerException that is not caught here.
     */
    public static byte[] sha1HashRaw(String key)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            return md.digest(key.getBytes());
        } catch (NoSuchAlgorithmException e)
        {
            Log.w(TAG, "", e);
            return null;
        }
    }

    /**
     * Returns the raw 16-byte digest. key.getBytes() uses the platform default charset, and a null
     * key throws a NullPointerException that is not caught here.
     */
    public static byte[] md5HashRaw(String key)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            return md.digest(key.getBytes());
        } catch (NoSuchAlgorithmException e)
        {
            Log.w(TAG, "", e);
            return null;
        }
    }


    public static String hash(String key, String encoding, String algorithm)
    {
        String hash = null;
        try
        {
            MessageDigest md = null;

            // A null key returns null without hashing.
            if (key != null)
            {
                // An unsupported encoding or an unknown algorithm is caught below and gives a null
                // result.
                byte[] buffer = key.getBytes(encoding);

                md = MessageDigest.getInstance(algorithm);
                md.reset();
                byte[] messageDigest = md.digest(buffer);

                hash = hashToString(messageDigest);
            }
        } catch (Exception e)
        {
            Log.w(TAG, "", e);
        }
        return hash;
    }

    /**
     * Lowercase hex with two digits per byte; for example, bytes 0x00 and 0xff give "00ff".
     */
    private static String hashToString(byte[] messageDigest)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < messageDigest.length; i++)
        {
            int b = 0xFF & messageDigest[i];
            if (b < 0x10)
            {
                sb.append("0");
            }
            sb.append(Integer.toString(b, 16));
        }
        return sb.toString();
    }
}
