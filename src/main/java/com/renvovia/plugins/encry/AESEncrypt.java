/*
 * Exposes AES-CBC string encryption and decryption to a Cordova web layer. execute first rebuilds
 * the cipher, key and IV through init, then runs one of three actions over every numbered entry of
 * the first argument object and returns the results as one JSON string. The cipher, key and IV
 * fields are state shared by all three methods, so encrypt, encrypt2 and decrypt can only run
 * after init has set them. Ciphertext travels as Base64 text.
 */
package com.renvovia.plugins.encry;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AESEncrypt extends CordovaPlugin {
    private Cipher rijndael;
    private SecretKeySpec key;
    private IvParameterSpec initialVector;
    private final String STR_KEY = "PLACEHOLDER_KEY1";
    /**
     * The IV string must encode to exactly 16 UTF-8 bytes, the AES block size, or cipher init
     * throws.
     */
    private final String STR_INIT_VEC = "PLACEHOLDER_IV16";
    private final String CIPHER_MODE = "AES/CBC/PKCS5Padding";

    @Override // org.apache.cordova.CordovaPlugin
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            init();
            JSONObject param = args.getJSONObject(0);
            int i = 0;
            JSONObject result = new JSONObject();
            // Keys are numbered from 1: "source1" maps to "item1", and so on
            if (action.equals("encrypt")) {
                // With two entries in param the loop reads source1 and source2. A missing sourceN
                // key makes getString throw, and the outer catch reports that as an error.
                while (i < param.length()) {
                    i++;
                    result.put("item" + i, encrypt(param.getString("source" + i)));
                }
                callbackContext.success(result.toString());
                return true;
            } else if (action.equals("decrypt")) {
                while (i < param.length()) {
                    i++;
                    result.put("item" + i, decrypt(param.getString("source" + i)));
                }
                callbackContext.success(result.toString());
                return true;
            } else if (action.equals("encrypt2")) {
                while (i < param.length()) {
                    i++;
                    result.put("item" + i, encrypt2(param.getString("source" + i)));
                }
                callbackContext.success(result.toString());
                return true;
            } else {
                callbackContext.error(action + " is not a supported action");
                return false;
            }
        } catch (Exception e) {
            System.err.println("Exception:" + e.getMessage());
            // Failures from init, the JSON lookups or the cipher all end here, so the callback
            // gets the exception message and no partial results.
            callbackContext.error(e.getMessage());
            return false;
        }
    }

    private void init() throws Exception {
        this.rijndael = Cipher.getInstance(CIPHER_MODE);
        // The byte length of the key picks AES-128, 192 or 256. Any other length makes cipher init
        // throw InvalidKeyException.
        this.key = new SecretKeySpec(STR_KEY.getBytes("UTF8"), "AES");
        this.initialVector = new IvParameterSpec(STR_INIT_VEC.getBytes("UTF8"));
    }

    public String encrypt(String text) throws Exception {
        if (text == null) {
            text = "";
        }
        // The cipher is initialised again before each value, which resets the CBC state. Every
        // item is therefore encrypted on its own from the same IV, and equal inputs give equal
        // outputs.
        this.rijndael.init(Cipher.ENCRYPT_MODE, this.key, this.initialVector);
        byte[] strText = text.getBytes("UTF8");
        // NO_WRAP keeps the Base64 on one line with no trailing newline. encrypt2 differs only in
        // using DEFAULT, which wraps lines and ends with a newline.
        String base64Text = Base64.encodeToString(this.rijndael.doFinal(strText), Base64.NO_WRAP);
        return base64Text;
    }

    public String encrypt2(String text) throws Exception {
        if (text == null) {
            text = "";
        }
        this.rijndael.init(Cipher.ENCRYPT_MODE, this.key, this.initialVector);
        byte[] strText = text.getBytes("UTF8");
        String base64Text = Base64.encodeToString(this.rijndael.doFinal(strText), Base64.DEFAULT);
        return base64Text;
    }

    public String decrypt(String text) throws Exception {
        String res = "";
        try {
            if (text == null || text.equals("")) {
                throw new Exception("The cipher string can not be null or an empty string.");
            }
            this.rijndael.init(Cipher.DECRYPT_MODE, this.key, this.initialVector);
            byte[] cipherText = Base64.decode(text, Base64.NO_WRAP);
            byte[] decryptText = this.rijndael.doFinal(cipherText);
            // doFinal removes the padding, and trim then drops leading and trailing whitespace
            // from the plaintext.
            res = new String(decryptText, "UTF8").trim();
        } catch (Exception e) {
            // Any failure yields an empty string
        }
        return res.trim();
    }
}
