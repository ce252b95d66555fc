/*
 * Carries out a digest-style challenge-response exchange. parseChallenge is called once per server
 * message: the first call reads charset, qop, algorithm, realm, nonce and opaque and may derive a
 * client nonce, and the second stores the rspauth value. computeResponse then builds a nested
 * digest from the credentials, nonces, count and URI and returns the comma-separated reply fields.
 * Every transformation runs through one static codec under its lock, and when the inherited state
 * is not -1 both challenges and replies also pass through codec format state.
 */
package crypto;

import java.util.Vector;

final class DigestAuthenticator extends ActivatableState {
    
    /**
     * Separator placed between every pair of digest inputs.
     */
    private static final byte[] colonBytes = {(byte) ':'};
    /**
     * One codec serves all instances; each use sets the format and buffer and then reads the
     * result, so the three steps must not interleave between threads.
     */
    private static MultiFormatCodec codec;
    /**
     * Counts parseChallenge calls: 1 is the first challenge, 2 the second; later calls only
     * increment it.
     */
    private int stage = 1;
    private String command = "AUTHENTICATE";
    private String digestUri = "";
    private String realm = "";
    private String nonce = "";
    private String opaque = "";
    private String algorithm = "MD5";
    private String qop = "";
    private String cnonce = "";
    private String charset = "utf-8";
    /**
     * Used for the nc value, then incremented; parseChallenge resets it to 1 whenever it generates
     * a new cnonce.
     */
    private int nonceCount = 1;
    /**
     * Appended to the second digest input only when qop is auth-int or auth-conf.
     */
    private String defaultNonceCount = "00000000000000000000000000000000";
    private String rspAuth = "";

    static {
        MultiFormatCodec cipherInstance = null;
        cipherInstance = new MultiFormatCodec(new Object());
        codec = cipherInstance;
    }

    private static byte[] decodeWith(int codecId, byte[] input) {
        byte[] result;
        synchronized (codec) {
            codec.setFormat(codecId);
            codec.setDecodeBuffer(input);
            codec.decode();
            result = codec.getEncodedData();
        }
        return result;
    }

    private static byte[] encodeWith(int codecId, byte[] input) {
        byte[] result;
        synchronized (codec) {
            codec.setFormat(codecId);
            codec.setEncodeBuffer(input);
            codec.encode();
            result = codec.getDecodedData();
        }
        return result;
    }

    public final String getRspAuth() {
        return rspAuth;
    }

    public final String computeResponse(String username, String password, String authzid) {
        String clientNonce = cnonce;
        // A cnonce starting with "*" is kept by parseChallenge instead of regenerated; the marker
        // itself is dropped before the value is used.
        if (clientNonce.startsWith("*")) {
            clientNonce = clientNonce.substring(1);
        }

        ByteBuilder sb = new ByteBuilder();
        // The count is rendered from 4 bytes through format 8 and then incremented, so the first
        // call sends count 1 and the next sends 2.
        byte[] countBytes = encodeWith(8, Base64Codec.longToBytes(nonceCount++, 4));
        
        int digestAlg;
        // Any algorithm beginning with MD5, md5-sess included, uses digest format 6; any other
        // name yields -1 as the format.
        if (algorithm.toUpperCase().startsWith("MD5")) {
            digestAlg = 6;
        }
        else {
            digestAlg = -1;
        }

        byte[] digestResult;
        byte[] lastPart;
        // The first input starts as username:realm:password encoded in the negotiated charset.
        sb.charsetName = charset;
        sb.appendString(username);
        sb.append(colonBytes, colonBytes.length);
        sb.appendString(realm);
        sb.append(colonBytes, colonBytes.length);
        sb.appendString(password);
        // For md5-sess the builder is reset to the raw digest of username:realm:password and
        // extended with :nonce:cnonce, plus :authzid when one is given.
        if (algorithm.equalsIgnoreCase("md5-sess")) {
            digestResult = encodeWith(digestAlg, sb.toByteArray());
            sb.copyFrom(digestResult, digestResult.length);
            sb.append(colonBytes, colonBytes.length);
            sb.appendString(nonce);
            sb.append(colonBytes, colonBytes.length);
            sb.appendString(clientNonce);
            if ((authzid != null) && (authzid.length() > 0)) {
                sb.append(colonBytes, colonBytes.length);
                sb.appendString(authzid);
            }
        }

        byte[] block1 = sb.toByteArray();
        // The second input restarts the builder as command:digest-uri.
        sb.setString(command);
        sb.append(colonBytes, colonBytes.length);
        sb.appendString(digestUri);
        if (qop.equalsIgnoreCase("auth-int") || qop.equalsIgnoreCase("auth-conf")) {
            sb.append(colonBytes, colonBytes.length);
            sb.appendString(defaultNonceCount);
        }

        byte[] block2 = sb.toByteArray();
        // Each of the two inputs is digested and then passed through format 8 before being joined.
        digestResult = encodeWith(8, encodeWith(digestAlg, block1));
        sb.copyFrom(digestResult, digestResult.length);
        sb.append(colonBytes, colonBytes.length);
        // The final input is H1:nonce:nc:cnonce:qop:H2, where H1 and H2 are the two formatted
        // digests; its digest, again through format 8, becomes the response value.
        sb.appendString(nonce);
        sb.append(colonBytes, colonBytes.length);
        sb.append(countBytes, countBytes.length);
        sb.append(colonBytes, colonBytes.length);
        sb.appendString(clientNonce);
        sb.append(colonBytes, colonBytes.length);
        sb.appendString(qop);
        sb.append(colonBytes, colonBytes.length);
        digestResult = encodeWith(8, encodeWith(digestAlg, block2));
        sb.append(digestResult, digestResult.length);
        digestResult = encodeWith(8, encodeWith(digestAlg, sb.toByteArray()));

        // The reply quotes username, realm, nonce, cnonce and digest-uri, but not nc, qop,
        // response or charset; qop and digest-uri are left out when empty.
        sb.setString("username=\"" + username + "\"");
        sb.appendString(",realm=\"" + realm + "\"");
        sb.appendString(",nonce=\"" + nonce + "\"");
        sb.appendString(",cnonce=\"" + clientNonce + "\"");
        sb.appendString(",nc=").append(countBytes, countBytes.length);
        if (qop.length() > 0) {
            sb.appendString(",qop=" + qop);
        }
        if (digestUri.length() > 0) {
            sb.appendString(",digest-uri=\"" + digestUri + "\"");
        }
        sb.appendString(",response=").append(digestResult, digestResult.length);
        sb.appendString(",charset=" + charset);
        // When state is not -1 the whole reply passes through that codec format before it is
        // returned.
        if (state != -1) {
            lastPart = encodeWith(state, sb.toByteArray());
            sb.copyFrom(lastPart, lastPart.length);
        }
        return sb.toString();
    }

    public final void setDigestUri(String value) {
        digestUri = value;
    }

    public final void parseChallenge(String challenge) {
        // An empty challenge returns early without advancing the stage.
        if (challenge.length() == 0) {
            return;
        }
        // When state is not -1 the challenge is first decoded with that format, using the current
        // charset, before its parameters are parsed.
        if (state != -1) {
            challenge = Base64Codec.decodeBytes(decodeWith(state, Base64Codec.getBytesWithCharset(challenge, charset)), charset);
        }
        
        Vector params = HeaderParam.parse(challenge, ',');
        if (stage == 1) {
            charset = HeaderParam.lookup(params, "charset");
            // A missing charset defaults to utf-8.
            if (charset.length() == 0) {
                charset = "utf-8";
            }
            qop = HeaderParam.lookup(params, "qop");
            algorithm = HeaderParam.lookup(params, "algorithm");
            // A missing algorithm falls back to MD5.
            if (algorithm.length() == 0) {
                algorithm = "MD5";
            }
            realm = HeaderParam.lookup(params, "realm");
            nonce = HeaderParam.lookup(params, "nonce");
            opaque = HeaderParam.lookup(params, "opaque");

            if (qop.length() > 0) {
                // The first offered option that is exactly "auth" or "auth-int" is chosen; for
                // "auth-conf, auth-int, auth" the result is "auth-int". If no option matches, qop
                // becomes "" and no cnonce is generated.
                String[] options = Base64Codec.splitWithTrim(qop, ",", true);
                qop = "";
                for (int i = 0; i < options.length; i++) {
                    if (options[i].equals("auth") || options[i].equals("auth-int")) {
                        qop = options[i];
                        break;
                    }
                }
            }
            // The cnonce is the format-6 digest of qop, algorithm, realm, nonce, opaque and the
            // 8-byte current time, passed through format 1, so it changes with each challenge.
            if ((qop.length() > 0) && (!cnonce.startsWith("*"))) {
                ByteBuilder sb = new ByteBuilder();
                sb.charsetName = charset;
                sb.appendString(qop);
                sb.appendString(algorithm);
                sb.appendString(realm);
                sb.appendString(nonce);
                sb.appendString(opaque);
                byte[] timestamp = Base64Codec.longToBytes(System.currentTimeMillis(), 8);
                sb.append(timestamp, timestamp.length);
                byte[] nonceBytes = encodeWith(6, sb.toByteArray());
                cnonce = Base64Codec.decodeBytes(encodeWith(1, nonceBytes), charset);
                nonceCount = 1;
            }
        }
        else if (stage == 2) {
            // The second call only records rspauth for getRspAuth; the other fields keep their
            // first-challenge values.
            rspAuth = HeaderParam.lookup(params, "rspauth");
        }
        // The stage advances after every non-empty challenge, whatever its content.
        stage++;
    }
    
    public DigestAuthenticator() {
        super();
    }
}
