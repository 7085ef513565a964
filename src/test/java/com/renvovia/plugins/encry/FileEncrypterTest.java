/*
 * Plain JUnit tests of FileEncrypter on temporary files. They cover a multi-block round trip, plus
 * the exact exception messages for an empty key and for a missing source in either direction.
 */
package com.renvovia.plugins.encry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileEncrypterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void encryptsAFileAndDecryptsItBack() throws Exception {
        // The sentence is repeated 100 times to give several kilobytes of multibyte UTF-8, far
        // more than one cipher block.
        byte[] plain = "한글 text, long enough to span several AES blocks.".repeat(100).getBytes(StandardCharsets.UTF_8);
        File source = folder.newFile("plain.bin");
        Files.write(source.toPath(), plain);
        String encrypted = folder.getRoot() + "/encrypted.bin";
        String decrypted = folder.getRoot() + "/decrypted.bin";

        FileEncrypter encrypter = new FileEncrypter("0123456789abcdef");
        encrypter.encrypt(source.getPath(), encrypted);
        // The encrypted file must differ from the plain bytes.
        assertFalse(Arrays.equals(plain, Files.readAllBytes(new File(encrypted).toPath())));
        // The first decrypt argument is null here, and the round trip must still succeed.
        encrypter.decrypt(null, encrypted, decrypted);
        assertArrayEquals(plain, Files.readAllBytes(new File(decrypted).toPath()));
    }

    @Test
    public void emptyKeyAndMissingSourceThrow() throws Exception {
        assertEquals("The key can not be null or an empty string.",
                assertThrows(Exception.class, () -> new FileEncrypter("")).getMessage());
        FileEncrypter encrypter = new FileEncrypter("0123456789abcdef");
        String missing = folder.getRoot() + "/missing.bin";
        assertEquals("Source File Not Found.",
                assertThrows(Exception.class, () -> encrypter.encrypt(missing, missing + ".out")).getMessage());
        // The messages for encrypt and decrypt differ in capitalisation, and both are asserted as
        // written.
        assertEquals("Source file not found.",
                assertThrows(Exception.class, () -> encrypter.decrypt(null, missing, missing + ".out")).getMessage());
    }
}
