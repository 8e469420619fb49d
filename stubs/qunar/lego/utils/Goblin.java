// Stand-in for the maker's native cipher (a native library that can't be had): encrypts with
// AES/ECB/PKCS5Padding under a fixed key instead.
package qunar.lego.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;

public class Goblin {
    private static final byte[] KEY = "GloryHomeStubKey".getBytes(StandardCharsets.US_ASCII); // 16 bytes

    public static byte[] eg(byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(input);
        } catch (Exception e) {
            throw new RuntimeException("Goblin.eg failed", e);
        }
    }
}
