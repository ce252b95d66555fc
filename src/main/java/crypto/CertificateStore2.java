/*
 * Loads keys and certificates from text or bytes in several encodings (PEM blocks, a raw DER
 * certificate, an SSH public key, a PPK file, XML key info) and answers certificate, key and chain
 * lookups against what was loaded. setKeyEntry must run first: it fills `entries` with certificate
 * entries, sets `key` to the parsed key pair and may set `publicKeyData`, adding a self-signed
 * certificate when a private key arrives without one. getEntry later chooses an entry, or
 * describes `publicKeyData`, and stores the result's encoding in `certificateData`, which
 * getCertificate parses. The static helpers read fields from a decoded certificate structure and
 * turn them into strings, numbers or platform keys. Chains are built by matching issuer names to
 * subject names among the entries and checking each signature.
 */
package crypto;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;
import java.util.Vector;

public class CertificateStore2 extends ConfigurableBase implements KeyStoreAccess
{
    /**
     * Encodes the key pair as subject public key info, using the DSA encoder when the holder's tag
     * is 2 and the RSA encoder for any other tag. It then creates a certificate whose CN is
     * "pem_key_" plus a random UUID, with "SHA1" passed as the algorithm. The casts throw
     * ClassCastException if the holder's keys do not match the chosen branch, and a
     * ConnectionException from certificate creation is rethrown as CryptoException.
     */
    private static CertificateChoice buildSelfSignedCert(KeyPairHolder kp) 
    {
        CertificateChoice cc = new CertificateChoice();
        Object spki = null;
        if (2 == kp.getTag()) {
            spki = CertKeyUtil.encodeDsaKey((DSAPrivateKey) 
                    kp.getPrivateKey(), (DSAPublicKey) kp.getPublicKey());
        }
        else {
            spki = CertKeyUtil.encodeRsaKey((RSAPrivateKey) 
                    kp.getPrivateKey(), (RSAPublicKey) kp.getPublicKey());
        }
        
        try {
            cc.certificate = CertKeyUtil.createCertificate(spki, 
                    "CN=pem_key_" + Base64Codec.randomUuid(), "SHA1");
        }
        catch (ConnectionException e) {
            throw new CryptoException(e);
        }
        
        return cc;
    }
	
    /**
     * Decodes DER bytes into a new CertificateChoice; any decode failure propagates from decode.
     */
    private static CertificateChoice wrapCertificateBytes(byte[] derCertificate)
    {
        CertificateChoice cc = new CertificateChoice();
        cc.decode(derCertificate);
        return cc;
    }
    
    /**
     * Builds a key holder from a puttyKeyPattern match: group 3 is used as the header for
     * decryption, group 6 is the public part and group 8 the private part. The first
     * length-prefixed string of the public blob names the algorithm, and both buffers go on to the
     * key holder's constructor.
     */
    private static KeyPairHolder parsePpkKey(MatchCursor keyCursor,
            String keyPassword, String keyname)
    {
        KeyPairHolder kp = null;
        String header      = keyCursor.group(3);
        String publicData  = keyCursor.group(6);
        String privateData = keyCursor.group(8);
        // The private part goes through stringToBytes and ensureLeadingZero, then it is decrypted
        // with the password and the group 3 header.
        byte[] aes = CertKeyUtil.decryptAes256(
        		CertKeyUtil.ensureLeadingZero(Base64Codec.stringToBytes(privateData)), keyPassword, header);
        PacketBuffer prvp = new PacketBuffer(aes);
        PacketBuffer pubp = new PacketBuffer(CertKeyUtil.ensureLeadingZero(Base64Codec.stringToBytes(publicData)));
        String ft = null;
        // A failure while reading the algorithm name is rethrown as code 271 with a hint about the
        // encoding, keeping the original exception as the cause.
        try {
            ft = Base64Codec.bytesToDefaultString(pubp.readLengthPrefixed());
        }
        catch (CryptoException e2) {
            throw new CryptoException(e2, 271, "Cannot open certificate store: unknown key structure. Please verify that the PEM data is correctly encoded.");
        }
        // The name is compared ignoring case; anything other than "ssh-rsa" or "ssh-dss" fails
        // with 271.
        if (ft.equalsIgnoreCase("ssh-rsa")) {
            kp = new EncryptedDsaKey(pubp, prvp, keyname);
        }
        else if (ft.equalsIgnoreCase("ssh-dss")) {
            kp = new DsaPrivateKey(pubp, prvp, keyname);
        }
        else {
            throw new CryptoException(271,
                    "Cannot open certificate store: unrecognized SSH public key algorithm.");
        }
    	return kp;
    }
    
    /**
     * Chooses a parser from formatDetail, checked in this order: "SSH2 ENCRYPTED PRIVATE", then
     * "SSH2 PUBLIC", then PEM private formats (decrypted using DEK-Info), then PEM public formats.
     * Every combination that matches no branch leaves kp null and ends in the 271 "private key
     * format is unknown" error. formatDetail must not be null, because equalsIgnoreCase is called
     * on it.
     */
    private static KeyPairHolder parseKeyBlob(byte[] keyBlob, String keyPassword,
            String keyHeaders, String keyType, String formatDetail, String keyname)
    {
        KeyPairHolder kp = null;
        // Only a keyType of "PRIVATE", ignoring case, counts as private; a null keyType takes the
        // public branches.
        boolean isPrivate = (keyType != null && keyType.equalsIgnoreCase("PRIVATE"));
        String algo = null;
        byte[] iv = null;
        
        // Scans the PEM headers for DEK-Info and splits its value at the comma: the first part
        // becomes algo and the second part goes through stringToBytes and encodeWithMode(8, ...)
        // to become iv. For "DEK-Info: X,0011" algo becomes "X" and iv is built from "0011". The
        // value must contain a second part after the comma. If the header appears more than once,
        // the last one wins.
        if (keyHeaders != null && keyHeaders.length() > 0) {
            MatchCursor hCursor = 
                CertKeyUtil.headerPattern.match(keyHeaders);
            if (hCursor.found) {
                do {
                    String headerName  = hCursor.group(1);
                    String headerValue = hCursor.group(2);
                    if (headerValue != null && headerValue.length() > 0) {
                        headerValue = headerValue.trim();
                        if (headerName.equalsIgnoreCase("DEK-Info")) {
                            String[] ival = Base64Codec.splitWithTrim(headerValue, ",", true);
                            algo = ival[0];
                            iv   = Base64Codec.encodeWithMode(8, Base64Codec.stringToBytes(ival[1]));
                        }
                    }
                } while (hCursor.find());
            }
        }
        
        // The blob is normalized once here so that every branch below sees the same bytes.
        keyBlob = CertKeyUtil.ensureLeadingZero(keyBlob);
        if (formatDetail.equalsIgnoreCase("SSH2 ENCRYPTED PRIVATE")) {
            PacketBuffer dp = new PacketBuffer(keyBlob);
            // The encrypted SSH2 container must start with this fixed 32-bit value; anything else
            // is rejected with 271. The next int is skipped. Three length-prefixed fields follow:
            // the key type, the cipher name and the encrypted key data.
            int magic = dp.readInt();
            if (magic == 0x3f6ff9eb) {
                dp.readInt();
                String kt = Base64Codec.bytesToDefaultString(dp.readLengthPrefixed());
                String cipher = Base64Codec.bytesToDefaultString(dp.readLengthPrefixed());
                byte[] keyData = dp.readLengthPrefixed();
                // This call gets no IV and true as its last argument, unlike the PEM path, which
                // passes the DEK-Info IV and false.
                keyData = CertKeyUtil.decryptPem(keyData, keyPassword, cipher, null, true);
                kt = kt.toLowerCase();
                // The key type is lowercased and matched by prefix; if neither prefix matches, kp
                // stays null and the unknown-format error follows.
                if (kt.startsWith("if-modn{sign{rsa")) {
                    kp = new EncryptedRsaKey(keyData, keyname);
                }
                else if (kt.startsWith("dl-modp{sign{dsa")) {
                    kp = new PrivateKeyDecoder(keyData, keyname);
                }
            }
            else {
                String s = "Cannot open certificate store: invalid header in \"" + formatDetail + "\" data.";
                throw new CryptoException(271, s);
            }
        }
        else if (formatDetail.equalsIgnoreCase("SSH2 PUBLIC")) {
            // The SSH2 public blob starts with a length-prefixed algorithm name; the buffer, now
            // positioned after that name, goes to the key constructor.
            PacketBuffer dp = new PacketBuffer(keyBlob);
            String ft = null;
            try {
                ft = Base64Codec.bytesToDefaultString(dp.readLengthPrefixed());
            }
            catch (CryptoException e2) {
                throw new CryptoException(e2, 271, "Cannot open certificate store: unknown key structure. Please verify that the PEM data is correctly encoded.");
            }
            if (ft.equalsIgnoreCase("ssh-rsa")) {
                kp = new RsaPasswordKey(dp, keyname);
            }
            else if (ft.equalsIgnoreCase("ssh-dss")) {
                kp = new PasswordKey(dp, keyname);
            }
            else {
                throw new CryptoException(271,
                        "Cannot open certificate store: unrecognized SSH public key algorithm.");
            }
        }
        else if (isPrivate) {
            // algo and iv stay null when no DEK-Info header was found, and decryptPem receives
            // them as they are. Any formatDetail other than "RSA PRIVATE" or "DSA PRIVATE" falls
            // through to the unknown-format error.
            byte[] tmp = CertKeyUtil.decryptPem(keyBlob, keyPassword, algo, iv, false);
            if (formatDetail.equalsIgnoreCase("RSA PRIVATE")) {
                kp = new DerRsaKey(tmp, keyname);            
            }
            else if (formatDetail.equalsIgnoreCase("DSA PRIVATE")) {
                kp = new DsaKeyDecoder(tmp, keyname);
            }
        }
        else {
            // Public PEM data is parsed without any decryption, so keyPassword is not used here.
            if (formatDetail.equalsIgnoreCase("RSA PUBLIC")) {
                kp = new RsaPublicKey(keyBlob, keyname);            
            }
            else if (formatDetail.equalsIgnoreCase("DSA PUBLIC")) {
                kp = new DsaKeyParser(keyBlob, keyname);
            }
        }
        
        if (null == kp) 
            throw new CryptoException(271, 
                    "Cannot open certificate store: the private key format is unknown.");
        
        return kp;
    }
    
    /**
     * Reads the first validity element and reformats it as "dd-MMM-yyyy HH:mm:ss". Unlike
     * getNotAfter, it adds no century prefix to a two-digit year.
     */
    protected static String getNotBefore(CertificateChoice cc) { 
    	String s = cc.certificate.version.validity.firstElement.stringValue; 
        Date dt = DateFormats.parse2(s);
        String s2 = DateFormats.format2(dt, "dd-MMM-yyyy HH:mm:ss");
        return s2; 
    }

	/**
	 * Appends the issuer chain of cert to vCertificateBytes by recursion, so the vector ends up
	 * ordered leaf's issuer, then that issuer's issuer, and so on. For each entry whose subject
	 * equals cert's issuer, the entry is PEM-wrapped and used to verify cert's signature. The
	 * first entry that verifies is appended and followed; a ConnectionException during
	 * verification skips only that candidate. The search uses getIssuerName and getSubjectName, so
	 * both must build names the same way.
	 */
	private void addIssuerChain(CertificateChoice cert, Vector vCertificateBytes)
    {
    	String myIssuerName  = getIssuerName(cert);
    	String mySubjectName = getSubjectName(cert);
    	// A self-issued certificate (issuer equal to subject) ends the recursion. Without this
    	// check, such a certificate would be matched again as its own issuer.
    	if (myIssuerName.equals(mySubjectName)) return;
        
        // Find the entry whose subject name matches this certificate's issuer name.
    	for (int i=0;i<entries.size();i++) {
	        AuthCredential entry = (AuthCredential) entries.get(i);
	        String checkSubjectName = getSubjectName(entry.keyBlob);
	        if (myIssuerName.equals(checkSubjectName)) {
		        byte[] encCert = Base64Codec.wrapPem(Base64Codec.copyOrEmpty(entry.keyBlob.toBytes()), "CERTIFICATE");
		        CertificateEntry ce = new CertificateEntry(encCert);
		        try {
		            if (CertKeyUtil.verifySignature(cert.certificate, ce)) {
		            	vCertificateBytes.add(ce);
		            	addIssuerChain(entry.keyBlob, vCertificateBytes);
		            	break;
		            }
		        }
		        catch (ConnectionException e) {}
	        }
    	}
    }
    
    /**
     * Walks the XML tree depth first. Each X509Data element adds at most one certificate entry,
     * taken from its first X509Certificate child. Each RSAKeyValue or DSAKeyValue element adds one
     * key holder to keyEntries. Any other element is searched through its children. The children
     * of a recognized element are not searched further, and a child that is missing leaves its
     * field unset.
     */
    private static void parseXmlKeyInfo(XmlElement elem, String keyname, 
            Vector certEntries, Vector keyEntries) 
    {
        if (null == elem) return;
        if (elem.matchesName("X509Data")) {
            XmlElement xCert = elem.findChild("X509Certificate");
            if (xCert != null) {
                AuthCredential cEntry = new AuthCredential();
                // userName is set to the issuer name, and getChainForAlias later compares the
                // requested name against it.
                cEntry.keyBlob = wrapCertificateBytes(Base64Codec.toEncodedBytes(xCert.getText()));
                cEntry.userName = getIssuerName(cEntry.keyBlob);
                certEntries.add(cEntry);
            }
        } 
        else if (elem.matchesName("RSAKeyValue")) {
            RsaKeyFields rsa = new RsaKeyFields();
            // Each child is matched by name. A repeated child overwrites the earlier value, and
            // unknown children are ignored.
            for (int j = 0; j < elem.getChildCount(); j++) {
                XmlElement xe = elem.getChildAt(j);
                if (xe.matchesName("Modulus"))
                    rsa.modulus = Base64Codec.toEncodedBytes(xe.getText());
                else if (xe.matchesName("Exponent"))
                    rsa.publicExponent = Base64Codec.toEncodedBytes(xe.getText());
                else if (xe.matchesName("D"))
                    rsa.privateExponent = Base64Codec.toEncodedBytes(xe.getText());
                else if (xe.matchesName("P"))
                    rsa.prime1 = Base64Codec.toEncodedBytes(xe.getText());
                else if (xe.matchesName("Q"))
                    rsa.prime2 = Base64Codec.toEncodedBytes(xe.getText());
                else if (xe.matchesName("InverseQ"))
                    rsa.crtCoefficient = Base64Codec.toEncodedBytes(xe.getText());
            }
            // The RsaKeyFields object is added as filled, even if some parts were absent from the
            // XML.
            keyEntries.add(new RsaPrivateKey(rsa, keyname));

        } 
        else if (elem.matchesName("DSAKeyValue")) {
            DsaKeyParams dsa = new DsaKeyParams();
            for (int j = 0; j < elem.getChildCount(); j++) {
                XmlElement xe = elem.getChildAt(j);
                if (xe.matchesName("P"))
                    dsa.p = Base64Codec.toEncodedBytes(xe.getText());
                else if (xe.matchesName("Q"))
                    dsa.q = Base64Codec.toEncodedBytes(xe.getText());
                else if (xe.matchesName("G"))
                    dsa.g = Base64Codec.toEncodedBytes(xe.getText());
                else if (xe.matchesName("Y"))
                    dsa.y = Base64Codec.toEncodedBytes(xe.getText());
                else if (xe.matchesName("X"))
                    dsa.x = Base64Codec.toEncodedBytes(xe.getText());
            }
            // As with RSA, the DSA parameters go to the key holder whether or not all five were
            // present.
            keyEntries.add(new EncryptedKeyLoader(dsa, keyname));

        } 
        else {
            for (int j = 0; j < elem.getChildCount(); j++) {
                parseXmlKeyInfo(elem.getChildAt(j), keyname, certEntries, keyEntries);
            }
        }
    }
    
    /**
     * Rounds the bit length of a two's-complement integer up to a whole number of bytes, in bits.
     * For a 129-byte modulus with a leading zero byte and 1024 significant bits: (1024+7)/8*8 =
     * 1024. A value with 1023 bits also gives 1024. An empty array makes the BigInteger
     * constructor throw NumberFormatException.
     */
    private static int roundBitLength(byte[] encodedInt)
    {
        BigInteger bi = new BigInteger(encodedInt);
        int bitlen = bi.bitLength();
        bitlen += 7;
        bitlen /= 8;
        bitlen *= 8;
        return bitlen;
    }
    
    /**
     * Reads the second validity element and reformats it as "dd-MMM-yyyy HH:mm:ss".
     */
    protected static String getNotAfter(CertificateChoice cc) 
    { 
        String s = cc.certificate.version.validity.secondElement.stringValue; 
        // A 13-character value is taken as UTCTime with a two-digit year. If the year is below 50,
        // "20" is prepended to give a four-digit year, so a year of 49 becomes 2049. Years 50 to
        // 99 are left for parse2 to handle with two digits.
        if (s.length() == 13) { // UTC
        	int cent = Base64Codec.parseIntOrError(s.substring(0, 2));
            if (cent < 50) s = "20" + s;
        }
        Date dt = DateFormats.parse2(s);
        String s2 = DateFormats.format2(dt, "dd-MMM-yyyy HH:mm:ss");
        return s2; 
    }

    
    /**
     * Returns an empty Vector when the extensions field is absent (defaultFlag false). Otherwise
     * each decoded extension becomes a NamedBytes of its OID and value bytes. The boolean is true
     * only when the optional element is present and its first value byte is nonzero, which in the
     * X.509 extension layout is the critical flag.
     */
    protected static Vector getExtensions(CertificateChoice cc) 
    { 
    	Vector v = new Vector();
        if (cc.certificate.version.extensions.defaultFlag) {
    		ExtensionsSet extensions = new ExtensionsSet();
    		extensions.decode(cc.certificate.version.extensions.value);
    		for (int i=0;i<extensions.stages.size();i++) {
    			DerOptionalSequence dos = (DerOptionalSequence) extensions.getStage(i);
    			NamedBytes nb = new NamedBytes(dos.decodeOptionalElements.oid,
    					dos.bodyElement.toBytes(), 
    					dos.optionalElement.defaultFlag && (dos.optionalElement.value[0] != 0x0));
    			v.add(nb);
    		}
        }
        return v; 
    }

    /**
     * Joins every attribute of every RDN into "name=value" pairs separated by ", ". Tag 30
     * (BMPString) is decoded as UTF-16BE and other tags with the default charset. A value
     * containing a comma is wrapped in double quotes, so x,y becomes "x,y". The OID is replaced by
     * CertKeyUtil.oidName's result when that result is non-null; otherwise the dotted OID is kept.
     */
    protected static String getSubjectName(CertificateChoice cc) 
    { 
    	RdnSequence rdns = cc.certificate.version.subject.delegate;
    	String s2 = "";
    	for (int i=0;i<rdns.stages.size();i++) {
    		RdnSequenceCoder rsc = (RdnSequenceCoder) rdns.stages.get(i);
    		for (int j=0;j<rsc.stages.size();j++) {
    			ContextSequence na = (ContextSequence) rsc.stages.get(j);
    			String oidName  = na.context.oid;
    			
    			String sVal;
    			if (na.contents.tag == 30) {
    				sVal = Base64Codec.decodeBytes(na.contents.value, "UTF-16BE");                                                    
    			}
    			else {
    				sVal = Base64Codec.bytesToDefaultString(na.contents.value);
    			}
    			
    			// Put quotes around this if the value contains a comma.
    			if (sVal.indexOf(",") >= 0) sVal = "\"" + sVal + "\"";
    			
    	        String oidValue = CertKeyUtil.oidName(oidName);
    	        if (oidValue != null) oidName = oidValue;
    	        s2 += (s2.length() > 0 ? ", ": "") + oidName + "=" + sVal;
    		}
    	}
    	
        return s2; 
    }
    
    /**
     * Maps the two standard public key OIDs, rsaEncryption and DSA, to "RSA" and "DSA"; any other
     * OID yields an empty string.
     */
    protected static String getKeyAlgorithm(CertificateChoice cc) { 
        String algo = cc.certificate.version.subjectPublicKeyInfo.algorithmId.context.oid;
        if (algo.equals("1.2.840.113549.1.1.1")) {
            return "RSA";
        }
        else if (algo.equals("1.2.840.10040.4.1")) { 
            return "DSA";
        }
        return "";
    }
    
    /**
     * A TwoFieldSequence is measured by its first field, the value that getPublicKey uses as the
     * RSA modulus. An IntegerElement is measured by the integer itself. Any other key structure
     * gives 0.
     */
    protected static int getKeyLength(CertificateChoice cc) { 
        AsnValue val = cc.certificate.version.subjectPublicKeyInfo.keyBits;
        if (val instanceof TwoFieldSequence) {
            return roundBitLength(((TwoFieldSequence) val).first.value);
        }
        else if (val instanceof IntegerElement) {
            return roundBitLength(((IntegerElement) val).value);
        }
        return 0;
    }

    /**
     * The serial number is read as unsigned and printed in uppercase hex, then left-padded to two
     * digits per encoded byte. For bytes 00 0A: the value 10 prints as "A", and padding to 4
     * digits gives "000A".
     */
    protected static String getSerialNumber(CertificateChoice cc) { 
    	byte[] encodedInt = cc.certificate.version.serialNumber.value;
    	BigInteger bi = new BigInteger(1, encodedInt);
    	String n = bi.toString(16).toUpperCase();

    	// Pad with leading zeros to two hex digits per encoded byte.
    	for (int i=n.length(); i < encodedInt.length * 2; i++) {
    		n = "0" + n;
    	}
    	return n; 
    }

    /**
     * Maps four fixed OIDs to fixed labels; any other OID is passed to describeOid.
     */
    protected static String getSignatureAlgorithm(CertificateChoice cc) { 
        String algo = cc.certificate.signature.context.oid;
        if (algo.equals("1.3.14.3.2.29")) {
            return "sha1RSA";
        }
        else if (algo.equals("1.2.840.113549.1.1.5")) {
            return "RSA_SHA1RSA";
        }
        else if (algo.equals("1.2.840.10040.4.3")) {
            return "DATA_STRUCTURE";
        }
        else if (algo.equals("1.2.840.113549.1.1.4")) {
            return "RSA_MD5";
        }
        else {
            return CertKeyUtil.describeOid(algo);
        }
    }
    
    /**
     * Builds the issuer name with exactly the same rules as getSubjectName. Chain building and
     * lookups compare the two results as plain strings, so the two methods must stay in step.
     */
    protected static String getIssuerName(CertificateChoice cc) 
    { 
    	RdnSequence rdns = cc.certificate.version.issuer.delegate;
    	String s2 = "";
    	for (int i=0;i<rdns.stages.size();i++) {
    		RdnSequenceCoder rsc = (RdnSequenceCoder) rdns.stages.get(i);
    		for (int j=0;j<rsc.stages.size();j++) {
    			ContextSequence na = (ContextSequence) rsc.stages.get(j);
    			String oidName  = na.context.oid;
    			
    			String sVal;
    			if (na.contents.tag == 30) {
    				sVal = Base64Codec.decodeBytes(na.contents.value, "UTF-16BE");                                                    
    			}
    			else {
    				sVal = Base64Codec.bytesToDefaultString(na.contents.value);
    			}
    			
    			// Put quotes around this if the value contains a comma.
    			if (sVal.indexOf(",") >= 0) sVal = "\"" + sVal + "\"";
    	    	
    	        String oidValue = CertKeyUtil.oidName(oidName);
    	        if (oidValue != null) oidName = oidValue;
    	        s2 += (s2.length() > 0 ? ", ": "") + oidName + "=" + sVal;
    		}
    	}
    	
        return s2;        	
   }

    /**
     * Reads the version value from the HashStage after the version tag: 0, 1 and 2 map to "V1",
     * "V2" and "V3", and any other value yields an empty string. The cast throws
     * ClassCastException if that stage is not a HashStage.
     */
    protected static String getVersion(CertificateChoice cc) 
    { 
        String rc = "";
    	int certver = ((HashStage) cc.certificate.version.versionTag.next).value2;
    	switch (certver) {
    	case 0:
    		rc = "V1";
    		break;
    	case 1:
    		rc = "V2";
    		break;
    	case 2:
    		rc = "V3";
    		break;
    	}
        return rc; 
    }

    /**
     * Rebuilds a platform PublicKey from the certificate's key structure and returns null for a
     * null certificate. A TwoFieldSequence is read as an unsigned RSA modulus and exponent. An
     * IntegerElement is read as a DSA public value, with p, q and g taken in that order from the
     * decoded algorithm parameters. Any failure while building either key is reported as code 280;
     * an unknown structure is reported as 280 as well.
     */
    protected static PublicKey getPublicKey(CertificateChoice cc) 
    { 
        PublicKey rc = null;
        if (cc == null) return rc;
        
        AsnValue val = cc.certificate.version.subjectPublicKeyInfo.keyBits;
        if (val instanceof TwoFieldSequence) {
            try {
                KeyFactory kf = KeyFactory.getInstance("RSA");
                BigInteger modulus  = new BigInteger(1, ((TwoFieldSequence) val).first.value);
                BigInteger exponent = new BigInteger(1, ((TwoFieldSequence) val).second.value);
                rc = kf.generatePublic(new RSAPublicKeySpec(modulus, exponent));
            }
            catch (Exception e) {
                throw new CryptoException(280, "Could not validate key data.");
            }
        }
        else if (val instanceof IntegerElement) {
            // DSA key.
            try {
                AsnSequence paramSeq = new AsnSequence();
                paramSeq.decode(cc.certificate.version.subjectPublicKeyInfo.algorithmId.contents.toBytes());
                BigInteger y = new BigInteger(1, ((IntegerElement) val).value);
                BigInteger p = new BigInteger(1, paramSeq.v1.value);
                BigInteger q = new BigInteger(1, paramSeq.v2.value);
                BigInteger g = new BigInteger(1, paramSeq.v3.value);
                
                DSAPublicKeySpec specl = new DSAPublicKeySpec(y, p, q, g);
                KeyFactory kf = KeyFactory.getInstance("DSA");
                rc = kf.generatePublic(specl);
            }
            catch (Exception e) {
                throw new CryptoException(280, "Could not validate key data.");
            }
        }
        else {
            // This is an error condition.
            throw new CryptoException(280, "Unrecognized public key format.");
        }
        return rc; 
    }
    
	/**
	 * Passed as the key name to every key holder built by setKeyEntry; it is only read in this
	 * class.
	 */
	protected String keyName = "";
	/**
	 * The key pair from the most recent key block or key source read by setKeyEntry; each new key
	 * replaces the previous one.
	 */
	protected KeyPairHolder key = null;
	/**
	 * Set by setKeyEntry; when it is non-empty, PEM blocks without a type label are treated as
	 * private.
	 */
	protected String passphrase = "";
    /** List of AuthCredential entries */
    protected Vector entries = new Vector();
    /**
     * The issuer name of the entry last chosen by getEntry.
     */
    protected String issuerName = "";
    /**
     * The format code given to setKeyEntry; it selects which fallback parser runs when the text
     * holds no PEM block.
     */
    protected int format = 0;
    /**
     * Holds the encoding stored by getEntry; getCertificate parses it.
     */
    protected byte[] certificateData = EMPTY_BYTES;
    protected byte[] extraData = EMPTY_BYTES;
    /**
     * Set when a public key is loaded. It holds either the whole PEM block text or the raw SSH
     * blob, and when it is non-empty getEntry describes this key instead of a certificate.
     */
    protected byte[] publicKeyData = EMPTY_BYTES;
    protected String decodedText = null; // Original store text for formats that are read in two steps.
    
    /**
     * Passes a new plain Object to ConfigurableBase's constructor.
     */
    protected CertificateStore2()
    {
        super(new Object());
    }

	/**
	 * Picks an entry and fills a CertificateInfo. An entry whose issuer is "*" or equals
	 * issuerName ignoring case is taken at once. Otherwise the first entry whose issuer contains
	 * issuerName, ignoring case, is kept as a candidate, and any entry whose DER bytes equal
	 * targetKeyBits replaces it. issuerName must not be null.
	 */
	@Override
	public CertificateInfo getEntry(String issuerName, byte[] targetKeyBits)
    {
        AuthCredential entry = null;
        // Try to find a suitable match.
        for (int i=0;i<entries.size();i++) {
            AuthCredential ent = (AuthCredential) entries.get(i);

            String myCertName = "";
			
            if (myCertName != null && myCertName.length() > 0) {
                String subjectbuf = getSubjectName(ent.keyBlob);
                String serialbuf = getSerialNumber(ent.keyBlob);
                if (subjectbuf.equals("") && serialbuf.toUpperCase().equals(
                        "".toUpperCase())) {
                    entry = ent;
                }
            } else {
                String myIssuerName = getIssuerName(ent.keyBlob);

                if (issuerName.equals("*") || 
                	Base64Codec.equalsIgnoreCaseOf(myIssuerName, issuerName)) 
                {
                    entry = ent;
                    break;
                } else {

                    if (entry == null) {
                        // The candidate is kept only while none exists yet, so issuerName "test"
                        // keeps the first entry issued by "CN=Test Root" even if a later issuer
                        // also contains "test".
                        if (myIssuerName.toLowerCase().indexOf(issuerName.toLowerCase()) >= 0) {
                            entry = ent;
                        }
                    }
                    byte[] myKeyBits = Base64Codec.copyOrEmpty(ent.keyBlob.toBytes());
                    if (Base64Codec.arraysEqual(targetKeyBits, myKeyBits)) {
                        entry = ent;
                    }
                }
            }
        }
        
        CertificateInfo ci = new CertificateInfo();
       
         // A loaded public key takes priority over any certificate entry. Its algorithm comes from
         // the key tag (1 for RSA, 2 for DSA), and its fingerprints and key length come from the
         // key data.
         if (publicKeyData != null && publicKeyData.length > 0) {
                  ci.setEncoded(publicKeyData);
                  //Set KeyAlgorithm and KeyLength info
                  if(key.getTag() == 1)
                  {
                	  ci.keyAlgorithm = "RSA";
                  }
                  else if ( key.getTag() == 2)
                  {
                	  ci.keyAlgorithm = "DSA";
                  }
                  byte[] keyBytes;
                  // publicKeyData is either a PEM block's full text, whose body is hashed, or a
                  // raw blob, which is hashed after ensureLeadingZero; the check decides which.
                  if (!CertKeyUtil.pemPattern.match(Base64Codec.bytesToDefaultString(publicKeyData)).found) {
                      keyBytes = CertKeyUtil.ensureLeadingZero(publicKeyData);
                  } else {
                      keyBytes = CertKeyUtil.extractPemBody(publicKeyData);
                  }
                  ci.md5 = CertKeyUtil.digestEncoded("MD5", keyBytes);
                  ci.sha1 = CertKeyUtil.digestEncoded("SHA1", keyBytes);
                  ci.sha256 = CertKeyUtil.digestEncoded("SHA256", keyBytes);
                  if (key != null) {
                      ci.keyLength = key.getKeySize();
                  }
             }
       else{
        // All certificate details come from the chosen entry's decoded structure, and the
        // fingerprints are taken over its DER bytes.
        if (entry != null) {
            this.issuerName = getIssuerName(entry.keyBlob);
            byte[] myKeyBits = Base64Codec.copyOrEmpty(entry.keyBlob.toBytes());
            
            ci.setEncoded(myKeyBits);
            ci.notBefore = getNotBefore(entry.keyBlob);
            ci.notAfter = getNotAfter(entry.keyBlob);
            ci.extensions = getExtensions(entry.keyBlob);
            ci.subject = getSubjectName(entry.keyBlob);
            ci.userName = entry.userName;
            ci.keyAlgorithm = getKeyAlgorithm(entry.keyBlob);
            ci.keyLength = getKeyLength(entry.keyBlob);
            ci.serialNumber = getSerialNumber(entry.keyBlob);
            ci.signatureAlgorithm = getSignatureAlgorithm(entry.keyBlob);
            ci.issuer = this.issuerName;
            ci.md5 = CertKeyUtil.digestEncoded("MD5", myKeyBits);
            ci.sha1 = CertKeyUtil.digestEncoded("SHA1", myKeyBits);
            ci.sha256 = CertKeyUtil.digestEncoded("SHA256", myKeyBits);
            ci.version = getVersion(entry.keyBlob);
            ci.domainName = entry.domainName;
            ci.anonymous = entry.isAnonymous;

        } else {
            // With no matching entry but a loaded key, an otherwise empty CertificateInfo is
            // returned instead of error 272.
            if (key == null) {
                throw new CryptoException(272,
                        "Cannot find specified certificate.");
            }
        }
       }
        // certificateData receives whatever ci.encoded holds after filling; it stays unset in the
        // case where neither branch called setEncoded.
        this.certificateData = ci.encoded;

		return ci;
    }
    
	/**
	 * Returns the loaded key's private part, or null when no key is loaded.
	 */
	@Override
	public PrivateKey getPrivateKey(String issuerName, String alias) {
        // Both arguments are ignored.
        PrivateKey pk = null;
        if (key != null) {
            pk = key.getPrivateKey();
        }
        return pk;
    }

	/**
	 * Reads one store, given as text, into entries and key. For formats 6, 8, 13, 14 and 16 the
	 * text is first passed to readFileBytes, and the result replaces keyData. PEM blocks are
	 * handled first. If the text holds none, the format code picks the fallback: 8 or 9 DER
	 * certificate, 10 or 13 SSH public key, 14 or 15 PPK, 16 or 17 XML; any other code fails with
	 * 271. Entries accumulate across calls, while key is replaced.
	 */
	@Override
    public void setKeyEntry(int keyFormat, byte[] keyData, String password) {
        passphrase = password;
        format = keyFormat;

        String wStreamKey = Base64Codec.bytesToDefaultString(keyData);
        // These formats hand in text that has to be read into the actual store data first.
        if (format == 6 || format == 8 || format == 13 || format == 14 || format == 16) {
            // The text as it was given is kept in decodedText before it is replaced by the bytes
            // read.
            decodedText = wStreamKey;
            keyData = CertKeyUtil.readFileBytes(wStreamKey);
            wStreamKey = Base64Codec.bytesToDefaultString(keyData);
        }
        // Empty or null text leaves the store unchanged without an error.
        if (!Base64Codec.isNullOrEmpty(wStreamKey)) {
            int oldCount = entries.size();
            
            MatchCursor pemCursor = 
                CertKeyUtil.pemPattern.match(wStreamKey);
            if (pemCursor.found) {
                do {
                    String fullBlock = pemCursor.group(0);
                    String header  = pemCursor.group(3);
                    String formatDetail  = pemCursor.group(5);
                    String keyType    = pemCursor.group(7);
                    String keyHeaders = pemCursor.group(8);
                    String keyData3 = pemCursor.group(9);

                    // Without a PEM type label, derive the key type from the format and passphrase.
                    if (header == null || header.length() == 0) {
                        switch (format) {
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            throw new CryptoException(271, "Cannot open certificate store: public key encoding method is unknown.");

                        case 10:
                        case 13:
                            formatDetail = "SSH2 " + keyType;
                            break;
                        }

                        if (passphrase != null && passphrase.length() > 0) {
                            keyType = "PRIVATE";
                        }
                        else {
                            keyType = "PUBLIC";
                        }
                    }

                    // Load one key/certificate.
                    if (header != null && header.equalsIgnoreCase("CERTIFICATE")) {
                        AuthCredential cEntry = new AuthCredential();
                        cEntry.keyBlob = wrapCertificateBytes(CertKeyUtil.ensureLeadingZero(Base64Codec.stringToBytes(keyData3)));
                        cEntry.userName = getIssuerName(cEntry.keyBlob);
                        entries.add(cEntry);
                    }
                    else {
                        if (Base64Codec.equalsIgnoreCaseOf(keyType, "PUBLIC")) {
                            // The whole matched block is kept, so getEntry later recognizes it as
                            // PEM and fingerprints its body.
                            publicKeyData = Base64Codec.stringToBytes(fullBlock);
                        }
                        
                        // Each key block replaces key, so with several key blocks only the last
                        // one remains.
                        key = parseKeyBlob(Base64Codec.stringToBytes(keyData3), 
                                passphrase, keyHeaders, keyType, formatDetail, keyName);
                    }
                } while (pemCursor.find());
            }
            else if (format == 8 || format == 9) {

                try {
                    AuthCredential cEntry = new AuthCredential();
                    // A DER decoding failure is rethrown as code 271 "Invalid certificate",
                    // keeping the cause.
                    cEntry.keyBlob = wrapCertificateBytes(CertKeyUtil.ensureLeadingZero(keyData));
                    cEntry.userName = getIssuerName(cEntry.keyBlob);
                    entries.add(cEntry);
                }
                catch (CryptoException e) {
                    throw new CryptoException(e, 271, "Invalid certificate.");
                }
            }
            else if (format == 13 || format == 10) {
                // If sshPublicKeyPattern matches, its group 2 supplies the key bytes; otherwise
                // the bytes read earlier are used as they are. In both cases the bytes are parsed
                // as an SSH2 public blob with no password.
                MatchCursor xmlPat1 = 
                    CertKeyUtil.sshPublicKeyPattern.match(wStreamKey);
                if (xmlPat1.found) {
                    keyData = Base64Codec.stringToBytes(xmlPat1.group(2));
                }
                publicKeyData = keyData;
                key = parseKeyBlob(publicKeyData, "", "", 
                        "PUBLIC", "SSH2 PUBLIC", keyName);
            }
            else if (format == 14 || format == 15) {
                // PPK text must match puttyKeyPattern; otherwise the call fails with 271 before
                // any parsing.
                MatchCursor ppkCursor = CertKeyUtil.puttyKeyPattern.match(wStreamKey);
                if (!ppkCursor.found) {
                    throw new CryptoException(271,
                            "Cannot open certificate store: PPK encoding method is unknown.");
                }
                key = parsePpkKey(ppkCursor, passphrase, keyName);
            }
            else if (format == 16 || format == 17) {
                // A plain substring test for the three element names decides whether the text is
                // parsed as XML at all.
                if (wStreamKey.indexOf("DSAKeyValue") >= 0 || 
                        wStreamKey.indexOf("RSAKeyValue") >= 0 || 
                        wStreamKey.indexOf("X509Data") >= 0) {
                    XmlParser parser = new XmlParser(null, new Object());
                    parser.setBuildDom(true);
                    parser.parse(wStreamKey);
                    Vector keyEntries = new Vector();
                    // Certificates found in the XML go straight into entries; keys are collected
                    // separately.
                    parseXmlKeyInfo(parser.domCursor, keyName, entries, keyEntries);
                    // The check counts all of entries, including entries added by earlier calls,
                    // not only those from this document.
                    if (entries.size() <= 0 && keyEntries.size() <= 0) {
                        throw new CryptoException(271, "Cannot open certificate store: XML encoding method is unknown.");                
                    }
                    // Only the first key found in the XML becomes the key.
                    if (keyEntries.size() > 0) {
                        key = (KeyPairHolder) keyEntries.get(0);
                    }
                }
                else {
                    throw new CryptoException(271, "Cannot open certificate store: XML encoding method is unknown.");                
                }
            }
            else {
                throw new CryptoException(271, "Cannot open certificate store: could not read store data.");
            }

            // If it was a private key but there were no certificates, create a self-signed certificate for it.
			if ((entries.size() == oldCount) && (key != null) && (key.getPrivateKey() != null)) {
				AuthCredential cEntry = new AuthCredential();

				cEntry.keyBlob = buildSelfSignedCert(key);
				Base64Codec.toMimeString(Base64Codec.copyOrEmpty(cEntry.keyBlob.toBytes()));

				cEntry.userName = getIssuerName(cEntry.keyBlob);
				cEntry.isAnonymous = true;

				entries.add(cEntry);
			}
        }
    }
    
	/**
	 * Returns the key's tag when a key is loaded. Without a key it returns 0 for an empty store
	 * and -1 when certificates are present.
	 */
	@Override
	public int getEntryCount() {
		int rc = -1;
		if (key == null) {
		   	 if (entries.size() <= 0) {
		   		rc = 0;
		   	 }
		} else {
			rc = key.getTag();
		}
		return rc;
	}
	
	/**
	 * Always throws CryptoException with code 702.
	 */
	@Override
	public void addCertificate(X509Certificate cert) {
		throw new CryptoException(702, "Functionality not available");	
    }


	/**
	 * Ignores certName and returns true only when a key with a private part is loaded. Any
	 * exception from getPrivateKey yields false.
	 */
	@Override
    public boolean containsAlias(String certName) {
        boolean bReturn = false;

        try {
            if ((key != null) && (key.getPrivateKey() != null)) {
            	bReturn = true;
            }
        } catch (Exception e) {
        }
        return bReturn;
    }

	/**
	 * Always returns an empty string, whatever alias is asked for.
	 */
	@Override
    public String getCertificateAlias(String certAlias) {
    	return "";
    }

	/**
	 * Selects an entry with rules that differ from getEntry's. "*" ends on the last entry, because
	 * the loop never breaks. An exact, case-sensitive issuer match replaces the current choice. A
	 * substring match counts only while nothing is chosen, and a byte match with targetKeyBits
	 * replaces the choice for any entry. For issuers "CN=A" then "CN=AB" and certName "CN=A", the
	 * first entry is kept. certName must not be null.
	 */
	@Override
    public String getKeyAlias(String certName, byte[] targetKeyBits) {
        AuthCredential entry = null;
        for (int i=0;i<entries.size();i++) {
            AuthCredential ent = (AuthCredential) entries.get(i);
            if (certName.equals("*")) {
                entry = ent;
            }
            else {
                if (getIssuerName(ent.keyBlob).equals(certName)) entry = ent;
                else if (entry == null) {
                    if (getIssuerName(ent.keyBlob).indexOf(certName) >= 0) {
                        entry = ent;
                    }
                }
            }
            byte[] myKeyBits = Base64Codec.copyOrEmpty(ent.keyBlob.toBytes());
            if (Base64Codec.arraysEqual(targetKeyBits, myKeyBits)) {
                entry = ent;
            }
        }
        
        byte[] publicKeyBytes = EMPTY_BYTES;
        String keyAlgo = "";
        PublicKey pk = null;
        // A chosen certificate entry wins over the loaded key; with neither, the result is an
        // empty string.
        if (entry != null && entry.keyBlob != null) {
            pk = getPublicKey(entry.keyBlob);
            keyAlgo = getKeyAlgorithm(entry.keyBlob);
        }
        else if (key != null) {
            pk = key.getPublicKey();
            if (key.getTag() == 1) {
                keyAlgo = "RSA";
            }
            else if (key.getTag() == 2) { 
                keyAlgo = "DSA";
            }
        }
        if (pk != null) {
            publicKeyBytes = pk.getEncoded();
        }
        // RSA and DSA keys are returned as a PEM "PUBLIC KEY" block of the key's standard
        // encoding; for any other algorithm the encoded bytes are converted to a string unwrapped.
        if (keyAlgo.equals("RSA")) {
            publicKeyBytes = Base64Codec.wrapPem(publicKeyBytes, "PUBLIC KEY");
        }
        else if (keyAlgo.equals("DSA")) {
            publicKeyBytes = Base64Codec.wrapPem(publicKeyBytes, "PUBLIC KEY");
        }
        
        String encodedKey = Base64Codec.bytesToDefaultString(publicKeyBytes);
        return encodedKey;
    }

	/**
	 * Returns null until getEntry has stored a non-empty encoding in certificateData.
	 */
	@Override
    public X509Certificate getCertificate() {
    	X509Certificate rc = null;
    	if(certificateData != null && certificateData.length > 0) {
    	      rc = CertKeyUtil.parseCertificate(certificateData);
    	}
    	return rc;
    }

	/**
	 * A loaded key takes priority. Otherwise the entry is chosen with the same rules as
	 * getKeyAlias, and if none matches, getPublicKey(null) yields null.
	 */
	@Override
    public PublicKey getPublicKey(String certName, byte[] targetKeyBits) {
        PublicKey pk = null;
        AuthCredential entry = null;
        if (key != null) {
            pk = key.getPublicKey();
        } else {
            for (int i=0;i<entries.size();i++) {
                AuthCredential ent = (AuthCredential) entries.get(i);
                if (certName.equals("*")) {
                    entry = ent;
                }
                else {
                    if (getIssuerName(ent.keyBlob).equals(certName)) entry = ent;
                    else if (entry == null) {
                        if (getIssuerName(ent.keyBlob).indexOf(certName) >= 0) {
                            entry = ent;
                        }
                    }
                }
                byte[] myKeyBits = Base64Codec.copyOrEmpty(ent.keyBlob.toBytes());
                if (Base64Codec.arraysEqual(targetKeyBits, myKeyBits)) {
                    entry = ent;
                }
            }
            pk = getPublicKey(entry != null ? entry.keyBlob : null);
        }
        return pk;
    }

	/**
	 * Drops the text kept by setKeyEntry in decodedText.
	 */
	public void clearDecodedText() {
		this.decodedText = null;
	}
	
	/**
	 * Converts each PEM-wrapped chain element from getChainForAlias into a platform certificate,
	 * keeping the leaf-first order.
	 */
	@Override
    public Certificate[] getCertificateChain(String certName) {
        CertificateEntry[] chain = getChainForAlias(certName);
        Certificate[] certs = new Certificate[chain.length];
        for (int i=0;i<chain.length;i++) {
        	byte[] certBytes = chain[i].getEncodedCert();
            certs[i] = CertKeyUtil.parseCertificate(certBytes);
        }
        return certs;
    }

	/**
	 * Picks the last entry whose userName, which holds its issuer name, equals name, because later
	 * matches overwrite earlier ones. Without a match it falls back to the first entry, and an
	 * empty store gives an empty array. The leaf is added first and its verified issuers follow.
	 */
	public CertificateEntry[] getChainForAlias(String name)
    {
		Vector vCertEntries = new Vector();
	    
		CertificateChoice cert = null;
		for (int i=0;i<entries.size();i++) {
		    AuthCredential entry = (AuthCredential) entries.get(i);
			cert = entry.userName.equals(name) ? entry.keyBlob : cert; // autoselect right certificate
		}
		
		if (cert == null && entries.size() > 0) cert = ((AuthCredential) entries.get(0)).keyBlob;
		if (cert != null) {
	        byte[] encodedBytes = Base64Codec.copyOrEmpty(cert.toBytes());
	        byte[] encCert = Base64Codec.wrapPem(encodedBytes, "CERTIFICATE");
	        CertificateEntry ce = new CertificateEntry(encCert);
	        vCertEntries.add(ce);
	        addIssuerChain(cert, vCertEntries);
		}
		return (CertificateEntry[]) vCertEntries.toArray(new CertificateEntry[0]);
    }
}
