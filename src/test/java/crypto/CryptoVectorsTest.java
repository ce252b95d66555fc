package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Published known-answer vectors (RFC 1319/1320/1321, FIPS 180, RFC 4231, FIPS 197, SP 800-38A,
 * FIPS 81, SP 800-67, RFC 2144, RFC 2268, the Blowfish and Twofish papers, RFC 4648), run through
 * the package's default provider, the engines its cipher specs hand out and its Base64 helpers.
 */
public class CryptoVectorsTest {

    private final DefaultCryptoProvider provider = new DefaultCryptoProvider();

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private String digest(String algorithm, String text) throws Exception {
        return hex(provider.createHashProvider(algorithm).digest(text.getBytes(StandardCharsets.US_ASCII)));
    }

    /**
     * The spec's newDecryptor engine enciphers (NtlmAuthenticator encrypts with it) and its
     * newEncryptor engine deciphers (Pkcs12KeyStore and CertKeyUtil decrypt with it).
     */
    private void cipher(String algorithm, int mode, String key, String iv, String plain, String encrypted)
            throws Exception {
        CipherSpec2 spec = provider.createCertProvider(algorithm);
        spec.setMode(mode);
        spec.setKey(bytes(key));
        byte[] p = bytes(plain);
        byte[] c = bytes(encrypted);
        assertEquals(algorithm, encrypted, hex(spec.newDecryptor(bytes(key), bytes(iv)).transform(p, p.length)));
        assertEquals(algorithm, plain, hex(spec.newEncryptor(bytes(key), bytes(iv)).transform(c, c.length)));
    }

    private void ecb(String algorithm, String key, String plain, String encrypted) throws Exception {
        cipher(algorithm, 2, key, plain.replaceAll(".", "0"), plain, encrypted);
    }

    @Test
    public void md2Md4Md5() throws Exception {
        assertEquals("da853b0d3f88d99b30283a69e6ded6bb", digest("md2", "abc"));
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", digest("md4", "abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", digest("md5", "abc"));
    }

    @Test
    public void sha512FamilyAndHmac() throws Exception {
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", digest("sha512", "abc"));
        assertEquals("8e959b75dae313da8cf4f72814fc143f8f7779c6eb9f7fa17299aeadb6889018"
                + "501d289e4900f7e4331b99dec4b5433ac7d329eeb6dd26545e96e55b874be909",
                digest("sha-512", "abcdefghbcdefghicdefghijdefghijkefghijklfghijklmghijklmnhijklmnoijklmnop"
                        + "jklmnopqklmnopqrlmnopqrsmnopqrstnopqrstu"));
        assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed"
                + "8086072ba1e7cc2358baeca134c825a7", digest("sha384", "abc"));

        EncodedValue hmac = provider.createSignerProvider("hmacsha512");
        hmac.setData("Jefe".getBytes(StandardCharsets.US_ASCII));
        assertEquals("164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea250554"
                + "9758bf75c05a994a6d034f65f8f0e6fdcaeab1a34d4a6b4b636e070a38bce737",
                hex(hmac.digest("what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII))));
    }

    @Test
    public void crc32() {
        byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
        Crc32Checksum crc = new Crc32Checksum();
        crc.update(check, 0, check.length);
        assertEquals(0xCBF43926L, crc.getValue());
        // The bare table step the zip keys use: with the usual inversions it gives the same check.
        int state = 0xFFFFFFFF;
        for (byte b : check) {
            state = Crc32Checksum.update(state, b);
        }
        assertEquals(0xCBF43926, ~state);
    }

    @Test
    public void base64() {
        assertEquals("Zm9vYmFy", Base64Codec.encodeBase64Compact("foobar"));
        assertEquals("foobar", new String(Base64Codec.toEncodedBytes("Zm9vYmFy"), StandardCharsets.US_ASCII));
    }

    @Test
    public void aes() throws Exception {
        ecb("aes", "000102030405060708090a0b0c0d0e0f", "00112233445566778899aabbccddeeff",
                "69c4e0d86a7b0430d8cdb78070b4c55a");
        ecb("aes", "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f",
                "00112233445566778899aabbccddeeff", "8ea2b7ca516745bfeafc49904b496089");
        // Mode 1 chains blocks (CBC).
        cipher("aes", 1, "2b7e151628aed2a6abf7158809cf4f3c", "000102030405060708090a0b0c0d0e0f",
                "6bc1bee22e409f96e93d7e117393172aae2d8a571e03ac9c9eb76fac45af8e51",
                "7649abac8119b246cee98e9b12e9197d5086cb9b507219ee95db113a917678b2");
    }

    @Test
    public void desAndTripleDes() throws Exception {
        ecb("des", "0123456789abcdef", "4e6f772069732074", "3fa40e8a984d4815");
        ecb("3des", "0123456789abcdef23456789abcdef01456789abcdef0123",
                "5468652071756663" + "6b2062726f776e20" + "666f78206a756d70",
                "a826fd8ce53b855f" + "cce21c8112256fe6" + "68d5c05dd9b6b900");
        assertTrue(ByteWordPacker.isWeakKey(bytes("0101010101010101")));
        assertTrue(ByteWordPacker.isSemiWeakKey(bytes("01fe01fe01fe01fe")));
        assertFalse(ByteWordPacker.isWeakKey(bytes("0123456789abcdef")));
        assertFalse(ByteWordPacker.isSemiWeakKey(bytes("0123456789abcdef")));
    }

    @Test
    public void blowfishRc2Cast5Twofish() throws Exception {
        ecb("blowfish", "0000000000000000", "0000000000000000", "4ef997456198dd78");
        ecb("blowfish", "ffffffffffffffff", "ffffffffffffffff", "51866fd5b85ecb8a");
        ecb("rc2", "ffffffffffffffff", "ffffffffffffffff", "278b27e42e2f0d49");
        ecb("rc2", "3000000000000000", "1000000000000001", "30649edf9be7d2c2");
        ecb("cast5", "0123456712345678234567893456789a", "0123456789abcdef", "238b4fe5847e44b2");
        ecb("cast128", "0123456712", "0123456789abcdef", "7ac816d16e9b302e");
        ecb("twofish", "00000000000000000000000000000000", "00000000000000000000000000000000",
                "9f589f5cf6122c32b6bfec2f2ae8c35a");
    }
}
