/*
 * Drives the StringEncrypter and AESEncrypt plugins through the running app's plugin manager, the
 * way the web page would. The tests check encrypt/decrypt round trips, the encryptId and encrypt2
 * output formats, and the error messages for unknown actions and empty input.
 */
package com.renvovia.plugins.encry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teltevik.gap.basic.CordovaApp;
import org.teltevik.gap.basic.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class EncryptionPluginsTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        // Each test starts a fresh MainActivity, so the plugins are the ones registered from
        // config.xml.
        activity = CordovaApp.start();
    }

    /** Calls the plugin as cordova.exec does with [{"source1": .., "source2": ..}]. */
    private PluginResult call(String service, String action, String... sources) throws Exception {
        JSONObject param = new JSONObject();
        for (int i = 0; i < sources.length; i++) {
            // Keys are numbered from 1 in argument order: sources "a" and "b" become source1 = "a"
            // and source2 = "b".
            param.put("source" + (i + 1), sources[i]);
        }
        CordovaApp.Callback callback = new CordovaApp.Callback();
        CordovaApp.plugin(activity, service).execute(action, new JSONArray().put(param), callback);
        // This relies on execute sending its result before it returns; with no result yet, last()
        // throws.
        return callback.last();
    }

    private static JSONObject items(PluginResult result) throws Exception {
        // OK status is asserted before parsing, because the message is then expected to be a JSON
        // object of item1, item2 and so on.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        return new JSONObject(result.getStrMessage());
    }

    @Test
    public void stringEncrypterEncryptsAndDecryptsBack() throws Exception {
        // Korean text checks that non-ASCII characters survive the round trip.
        JSONObject cipher = items(call("StringEncrypter", "encrypt", "a", "한글 text"));
        assertNotEquals("a", cipher.getString("item1"));
        JSONObject plain = items(call("StringEncrypter", "decrypt", cipher.getString("item1"), cipher.getString("item2")));
        assertEquals("a", plain.getString("item1"));
        assertEquals("한글 text", plain.getString("item2"));

        String id = items(call("StringEncrypter", "encryptId", "한글 text")).getString("item1");
        assertFalse(id.contains("\n"));
        // encryptId must equal encrypt's item2 with its line breaks removed, so encrypting the
        // same text twice gives the same output.
        assertEquals(cipher.getString("item2").replace("\n", ""), id);
    }

    @Test
    public void aesEncryptEncryptsAndDecryptsBack() throws Exception {
        JSONObject cipher = items(call("AESEncrypt", "encrypt", "a", "한글 text"));
        JSONObject plain = items(call("AESEncrypt", "decrypt", cipher.getString("item1"), cipher.getString("item2")));
        assertEquals("a", plain.getString("item1"));
        assertEquals("한글 text", plain.getString("item2"));

        String wrapped = items(call("AESEncrypt", "encrypt2", "한글 text")).getString("item1");
        // encrypt2 gives encrypt's output plus one trailing newline, and decrypt must still accept
        // it.
        assertEquals(cipher.getString("item2") + "\n", wrapped);
        assertEquals("한글 text", items(call("AESEncrypt", "decrypt", wrapped)).getString("item1"));
    }

    @Test
    public void badInputAndUnknownActions() throws Exception {
        PluginResult unknown = call("StringEncrypter", "hash", "a");
        assertEquals(PluginResult.Status.ERROR.ordinal(), unknown.getStatus());
        assertEquals("hash is not a supported action", unknown.getStrMessage());
        // An empty source is rejected with an error result rather than an exception.
        PluginResult empty = call("StringEncrypter", "decrypt", "");
        assertEquals(PluginResult.Status.ERROR.ordinal(), empty.getStatus());
        assertEquals("The cipher string can not be null or an empty string.", empty.getStrMessage());

        assertEquals("hash is not a supported action", call("AESEncrypt", "hash", "a").getStrMessage());
        // AESEncrypt swallows a failed decryption on purpose.
        assertEquals("", items(call("AESEncrypt", "decrypt", "not its cipher")).getString("item1"));
    }
}
