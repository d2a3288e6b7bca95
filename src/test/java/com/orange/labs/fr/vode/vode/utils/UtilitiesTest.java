/*
 * Exercises CUtils and FileUtils directly. One test round-trips AES/CBC with PKCS5 padding and
 * checks SHA-1, a generic hash, and MD5 of a file, including the null results for bad input. The
 * other writes a file, overwrites part of it in place, reads it back, and deletes the directory
 * tree twice.
 */
package com.orange.labs.fr.vode.vode.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The app's cipher, hash and file helpers, which nothing in the app calls, work as written. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /**
     * Each test gets a new temporary folder, which is removed afterwards.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void cipherRoundTripAndHashes() throws Exception {
        // A 16-byte ASCII key, so AES-128.
        SecretKeySpec key = new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.US_ASCII), "AES");
        // The IV length must match AES's 16-byte block.
        IvParameterSpec iv = new IvParameterSpec(new byte[16]);
        byte[] clear = "un film, deux films".getBytes(StandardCharsets.UTF_8);
        byte[] coded = CUtils.encodeBytes("AES", "CBC", "PKCS5Padding", key, iv, clear);
        // The 19 clear bytes are padded to the next multiple of 16, giving 32.
        assertEquals(32, coded.length);
        assertArrayEquals(clear, CUtils.decodeBytes("AES", "CBC", "PKCS5Padding", key, iv, coded));

        // The well-known SHA-1 digest of "abc", in lowercase hex.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CUtils.sha1Hash("abc"));
        assertNull(CUtils.sha1Hash(null));
        // An unknown digest name gives null rather than an exception.
        assertNull(CUtils.hash("abc", "UTF-8", "NO-SUCH-DIGEST"));
        File f = dir.newFile("abc");
        FileUtils.saveFile(f.getPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        // MD5 of the three bytes "abc"; a path that does not exist gives null on the next line.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CUtils.hashFile(f.getPath(), "MD5"));
        assertNull(CUtils.hashFile(new File(dir.getRoot(), "none").getPath(), "MD5"));
    }

    @Test
    public void filesAreWrittenInPlaceAndDirectoriesDeletedWhole() throws Exception {
        String path = new File(dir.getRoot(), "a/b/file").getPath();
        // The test expects saveFile to create directories a and b on the way.
        FileUtils.saveFile(path, "0123456789".getBytes(StandardCharsets.US_ASCII));
        FileUtils.saveFile(path, "xyz".getBytes(StandardCharsets.US_ASCII), 1, 2, 4);
        // The result fits two bytes taken from index 1 of "xyz" ("yz") written at file position 4,
        // with every other byte kept: 0123 + yz + 6789.
        assertEquals("0123yz6789", new String(FileUtils.getFile(path), StandardCharsets.US_ASCII));

        assertTrue(FileUtils.deleteDir(new File(dir.getRoot(), "a").getPath()));
        assertFalse(FileUtils.exists(path));
        // Deleting a directory that is already gone returns false.
        assertFalse(FileUtils.deleteDir(new File(dir.getRoot(), "a").getPath()));
    }
}
