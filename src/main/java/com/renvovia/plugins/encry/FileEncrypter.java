/*
 * Encrypts or decrypts a whole file into another file with AES in ECB mode and PKCS5 padding,
 * using a key given once to the constructor. Both methods stream the source in chunks through the
 * shared cipher's update and finish with doFinal, which adds or checks the padding, so the output
 * is complete only after doFinal. The single Cipher instance is initialised again on each call, so
 * one object should not run two operations at once.
 */
package com.renvovia.plugins.encry;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FileEncrypter {
    private final String algorithm = "AES";
    private final String transformation = "AES/ECB/PKCS5Padding";
    private final String StrKey;
    private final Cipher rijndael;
    private final SecretKeySpec EncKey;
    public Boolean bInitialized;

    public FileEncrypter(String key) throws Exception {
        if (key == null || key.equals("")) {
            throw new Exception("The key can not be null or an empty string.");
        }
        this.StrKey = key;
        this.rijndael = Cipher.getInstance(this.transformation);
        // SecretKeySpec accepts any non-empty key length. A key that does not encode to 16, 24 or
        // 32 UTF-8 bytes fails only later, when encrypt or decrypt calls init.
        this.EncKey = new SecretKeySpec(this.StrKey.getBytes("UTF8"), this.algorithm);
        this.bInitialized = true;
    }

    public void encrypt(String sourceFileName, String destFileName) throws Exception {
        File sourceFile = new File(sourceFileName);
        File destFile = new File(destFileName);
        OutputStream out = null;
        InputStream in = null;
        if (!sourceFile.exists()) {
            throw new Exception("Source File Not Found.");
        }
        try {
            this.rijndael.init(Cipher.ENCRYPT_MODE, this.EncKey);
            in = new BufferedInputStream(new FileInputStream(sourceFile));
            // FileOutputStream creates or truncates the destination, so an existing file at that
            // path is overwritten.
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            byte[] inBlock = new byte[8192];
            while (true) {
                int len = in.read(inBlock);
                if (len == -1) {
                    break;
                }
                out.write(this.rijndael.update(inBlock, 0, len));
            }
            // doFinal emits the last padded block. For example, a 20-byte file becomes 32 bytes of
            // ciphertext.
            out.write(this.rijndael.doFinal());
            out.flush();
        } finally {
            // Output is closed before input. Close failures are ignored, so an exception from the
            // body is the one that propagates.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void decrypt(Context context, String sourceFileName, String destFileName) throws Exception {
        File sourceFile = new File(sourceFileName);
        File destFile = new File(destFileName);
        OutputStream out = null;
        InputStream in = null;
        if (!sourceFile.exists()) {
            throw new Exception("Source file not found.");
        }
        try {
            this.rijndael.init(Cipher.DECRYPT_MODE, this.EncKey);
            in = new BufferedInputStream(new FileInputStream(sourceFile));
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            byte[] inBlock = new byte[1024];
            while (true) {
                int len = in.read(inBlock);
                if (len == -1) {
                    break;
                }
                out.write(this.rijndael.update(inBlock, 0, len));
            }
            // doFinal strips the padding and throws if the data length is not a multiple of 16 or
            // the padding is invalid. Output already written stays in the destination file.
            out.write(this.rijndael.doFinal());
            out.flush();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
