/*
 * Starts a StubServer on port 0 for each test, fed from stubs/server/data.json and given a
 * temporary key file, and points Constant.domain at it. One test decrypts RSAEncryptUtils' sign
 * with the private key from that file. The other walks OrderStatusManager.QueryResInfo2 through a
 * success, a server error code, an HTTP error and a refused connection.
 */
package com.velvero.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.velvero.manager.OrderStatusManager;
import com.velvero.manager.PublicKeyManager;
import com.velvero.stubserver.StubServer;
import com.velvero.utils.sharePreferenceUtils.SharePreferenceUtlis;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/** The sign against the replacement server's key, and the reply paths a manager call rests on. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File keyFile;
    private StubServer server;

    @Before
    public void start() throws Exception {
        keyFile = new File(tmp.getRoot(), "key");
        server = StubServer.start(0, new File("stubs/server/data.json"), keyFile);
        // Constant.domain is static, so it must be set before any request, and it is set again
        // each time a test starts.
        Constant.domain = server.url();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signDecryptsWithTheServersKeyToTheSameValues() throws Exception {
        String sign = RSAEncryptUtils.GenerateEncryptParamas("29.563503", "106.583614", "重庆市");
        // the key file holds the server's public and private key, Base64
        String[] keys = new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.US_ASCII).trim().split("\\s+");
        assertEquals(keys[0], PublicKeyManager.getInstance().GetPublicKey());
        // Decryption uses PKCS#1 v1.5 padding, so this passes only if the sign was made with that
        // padding under the public key checked above.
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(keys[1]))));
        String plain = new String(c.doFinal(Base64.getDecoder().decode(sign)), StandardCharsets.UTF_8);
        // The plaintext must be a JSON array of the three arguments, in their order.
        assertArrayEquals(new String[]{"29.563503", "106.583614", "重庆市"}, new Gson().fromJson(plain, String[].class));

        // no stored key and no server to ask: no sign
        server.stop();
        SharePreferenceUtlis.RemoveKey("PublicKey");
        assertEquals("", RSAEncryptUtils.GenerateEncryptParamas("CQ000001"));
    }

    @Test
    public void replyPathsOfAManagerCall() {
        OrderStatusManager m = OrderStatusManager.getInstance();
        m.SetOrderId("CQ000001261217120000001");
        // A success gives null here, and the next line checks that the reply's restaurant is now
        // the manager's current restaurant.
        assertNull(m.QueryResInfo2()); // errCode 0
        assertEquals("解放碑店", m.GetCurrentRestaurant().getRestaurantName());

        m.SetOrderId("XX000000261217120000001");
        assertEquals("餐厅已经狂化 受不鸟了", m.QueryResInfo2().getShowMsg()); // errCode 999, no such restaurant

        Constant.domain = server.url() + "gone/"; // every path answers 404
        assertEquals("网络状态错误", m.QueryResInfo2().getShowMsg());

        server.stop();
        // The domain points at the stopped server's address again, so the request fails to connect
        // instead of getting an error reply.
        Constant.domain = server.url();
        assertEquals("网络连接不上了", m.QueryResInfo2().getShowMsg());
    }
}
