package crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Inflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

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

    @Test
    public void deflateSyncFlushUnderKeyDecryptsAndInflates() throws Exception {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        EncodingOutputStream out = new EncodingOutputStream(sink);
        out.engine.checksumState = new IntTriple(0x12345678, 0x23456789, 0x34567890);
        byte[] text = "hello hello hello, deflated under a key".getBytes(StandardCharsets.US_ASCII);
        out.write(text, 0, text.length);
        out.flush();
        out.write(text, 0, text.length);
        out.flush();
        byte[] enc = sink.toByteArray();
        // the zip keystream, run by hand over the output
        IntTriple k = new IntTriple(0x12345678, 0x23456789, 0x34567890);
        byte[] plain = new byte[enc.length];
        for (int i = 0; i < enc.length; i++) {
            int t = k.third & 0xffff | 2;
            plain[i] = (byte) (enc[i] ^ (t * (t ^ 1)) >> 8);
            k.first = Crc32Checksum.update(k.first, plain[i]);
            k.second = (k.second + (k.first & 0xff)) * 134775813 + 1;
            k.third = Crc32Checksum.update(k.third, (byte) (k.second >> 24));
        }
        assertEquals("0000ffff", hex(Arrays.copyOfRange(plain, plain.length - 4, plain.length)));
        Inflater inf = new Inflater(true);
        inf.setInput(plain);
        byte[] res = new byte[200];
        String s = new String(text, StandardCharsets.US_ASCII);
        assertEquals(s + s, new String(res, 0, inf.inflate(res), StandardCharsets.US_ASCII));
    }

    @Test
    public void streamCodecInflatesWhatItDeflates() throws Exception {
        StreamCodec tx = new StreamCodec(), rx = new StreamCodec();
        String a = "<message to='a@b'><body>abcdefghijklmnopqrstuvwxyz</body></message>";
        // a stanza without repeats: its distance tree has a single one-bit code
        String b = "<presence/>";
        byte[] za = tx.deflate(a.getBytes(StandardCharsets.US_ASCII), a.length());
        byte[] zb = tx.deflate(b.getBytes(StandardCharsets.US_ASCII), b.length());
        Inflater inf = new Inflater();
        inf.setInput(za);
        byte[] res = new byte[200];
        assertEquals(a, new String(res, 0, inf.inflate(res), StandardCharsets.US_ASCII));
        assertEquals(a, new String(rx.inflate(za, za.length), StandardCharsets.US_ASCII));
        assertEquals(b, new String(rx.inflate(zb, zb.length), StandardCharsets.US_ASCII));
    }

    @Test
    public void keccakHashesASliceAndPadsSha3() throws Exception {
        KeccakSponge h = new KeccakSponge();
        h.reset();
        h.update("xxabc".getBytes(StandardCharsets.US_ASCII), 2, 3);
        assertEquals(hex(new KeccakSponge().digest("abc".getBytes(StandardCharsets.US_ASCII))), hex(h.finish()));
        // 71 bytes leave one free byte in the SHA3-512 block: suffix and final bit share it
        KeccakSponge sha3 = new KeccakSponge();
        sha3.domainSuffix = 2;
        byte[] m = new byte[71];
        assertEquals(hex(MessageDigest.getInstance("SHA3-512").digest(m)), hex(sha3.digest(m)));
    }

    @Test
    public void asn1DecodesIntegersOidsAndSplitIndefiniteSets() {
        assertEquals(256, new DerStream(new byte[] {2, 5, 0, 0, 0, 1, 0, 5, 0}).readIntegerValue());

        ObjectIdentifier oid = new ObjectIdentifier();
        oid.decode(new byte[] {6, 3, (byte) 0x88, 0x37, 3});
        assertEquals("2.999.3", oid.oid);

        // SET (indefinite) { SEQUENCE {} } 00 00, then NULL; the end-of-contents comes in the second call
        byte[] full = {0x31, (byte) 0x80, 0x30, 0x00, 0x00, 0x00, 0x05, 0x00};
        DigestAlgorithmIdentifiers set = new DigestAlgorithmIdentifiers();
        int pos = set.decodeAt(Arrays.copyOf(full, 4), 0);
        assertEquals(6, set.decodeAt(full, pos));
        assertEquals(1, set.stages.size());
        assertTrue(set.complete);

        // an extended-certificate choice whose header arrives in the second call
        byte[] choice = {(byte) 0xa0, 2, 5, 0};
        CertificateChoice cc = new CertificateChoice();
        assertEquals(0, cc.decodeAt(Arrays.copyOf(choice, 1), 0));
        assertEquals(4, cc.decodeAt(choice, 0));
        assertTrue(cc.complete);
    }

    @Test
    public void pbkdf2RunsARoundAfterReset() throws Exception {
        byte[] password = "password".getBytes(StandardCharsets.US_ASCII);
        Pbkdf2Generator pbkdf2 = new Pbkdf2Generator();
        pbkdf2.setKeyLength(160);
        pbkdf2.setPassword(password);
        pbkdf2.resetIterations();
        // one round: HMAC-SHA1 over the empty salt and block index 1
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(password, "HmacSHA1"));
        assertEquals(hex(mac.doFinal(bytes("00000001"))), hex(pbkdf2.deriveKey()));
    }

    @Test
    public void readOnlyListIteratorRefusesAdd() {
        List backing = new ArrayList();
        ReadOnlyList list = new ReadOnlyList(backing, true) {
            protected Object wrap(Object o) { return o; }
            protected Object unwrap(Object o) { return o; }
        };
        assertThrows(UnsupportedOperationException.class, () -> list.listIterator().add("x"));
        assertTrue(backing.isEmpty());
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            body.writeBytes(p);
        }
        out.write(tag);
        if (body.size() > 127) {
            out.write(0x81);
        }
        out.write(body.size());
        out.writeBytes(body.toByteArray());
        return out.toByteArray();
    }

    @Test
    public void certificateDatesKeepPmAndEcKeyTextKeepsItsBytes() throws Exception {
        // a 12-hour time with seconds keeps its PM
        assertEquals(DateFormats.parse2("04/18/2013 20:05:52"), DateFormats.parse2("4/18/2013 08:05:52 PM"));

        // a held certificate (unsigned, CN=a) with an EC key: its key text is the raw encoding, byte for byte
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(256);
        byte[] spki = ec.generateKeyPair().getPublic().getEncoded();
        byte[] alg = der(0x30, bytes("06082a8648ce3d040302"));
        byte[] time = der(0x17, "250101000000Z".getBytes(StandardCharsets.US_ASCII));
        byte[] name = der(0x30, der(0x31, der(0x30, bytes("0603550403"), bytes("0c0161")))); // CN=a
        byte[] tbs = der(0x30, der(0xa0, bytes("020102")), bytes("020101"), alg, name, der(0x30, time, time), name, spki);
        CertStore store = new CertStore();
        store.addCertificate((X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der(0x30, tbs, alg, bytes("03020000")))));
        assertEquals(new String(spki, StandardCharsets.ISO_8859_1), store.getKeyAlias("CN=a", null));
    }

    @Test
    public void ntlmV1LmKeyExchangeKey() throws Exception {
        BufferedDigest type2 = new BufferedDigest();
        type2.writeString("NTLMSSP");
        type2.writeInt(2);
        type2.writeShort(0);
        type2.writeShort(0);
        type2.writeInt(0);
        type2.writeInt(0x2 | 0x200 | 0x20 | 0x80 | 0x80000000); // OEM, NTLM, seal, LM_KEY, 56-bit
        type2.writeBytes(bytes("0123456789abcdef"));
        type2.writeBytes(new byte[8]);
        NtlmAuthenticator ntlm = new NtlmAuthenticator(false, false);
        ntlm.setUseNtResponse(false);
        ntlm.generateToken("NTLM", "User", "Domain", "Password", "COMPUTER", type2.toByteArray());
        Field key = NtlmAuthenticator.class.getDeclaredField("clientSealingKey");
        key.setAccessible(true);
        // 56-bit sealing key = KXKEY[0..6] || a0, KXKEY b09e379f7fbecb1eaf0afdcb0383c8a0 per MS-NLMP 4.2.2.1.3
        assertEquals("b09e379f7fbecba0", hex((byte[]) key.get(ntlm)));
    }

    @Test
    public void dsaNoncesUseTheWholeRangeBelowQ() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        DSAPrivateKey priv = (DSAPrivateKey) pair.getPrivate();
        DsaKeyParams params = new DsaKeyParams();
        params.p = priv.getParams().getP().toByteArray();
        params.q = priv.getParams().getQ().toByteArray();
        params.g = priv.getParams().getG().toByteArray();
        params.y = ((DSAPublicKey) pair.getPublic()).getY().toByteArray();
        params.x = priv.getX().toByteArray();
        DsaSigner dsa = new DsaSigner();
        dsa.setParameters(params);
        BigInteger q = priv.getParams().getQ();
        byte[] data = "message".getBytes(StandardCharsets.US_ASCII);
        BigInteger h = new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data));
        int widest = 0;
        for (int i = 0; i < 32; i++) {
            byte[] sig = dsa.sign(data);
            assertTrue(dsa.verify(data, sig));
            BigInteger r = new BigInteger(1, Arrays.copyOfRange(sig, 0, 20));
            BigInteger s = new BigInteger(1, Arrays.copyOfRange(sig, 20, 40));
            // k = s^-1 (h + x r) mod q, read back with the test's own key
            widest = Math.max(widest, s.modInverse(q).multiply(h.add(priv.getX().multiply(r))).mod(q).bitLength());
        }
        assertTrue("k never exceeded " + widest + " bits", widest > q.bitLength() - 8);
    }

    @Test
    public void digestMd5ChallengeWithoutCharsetAnswersUtf8() {
        DigestAuthenticator digest = new DigestAuthenticator();
        digest.setDigestUri("xmpp/example.org");
        digest.parseChallenge("realm=\"example.org\",nonce=\"OA6MG9tEQGm2hh\",qop=\"auth\",algorithm=md5-sess");
        String response = digest.computeResponse("user", "pass", "");
        assertTrue(response, response.endsWith(",charset=utf-8"));
    }
}
