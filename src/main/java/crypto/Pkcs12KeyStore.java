package crypto;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Pkcs12KeyStore extends CertificateStore2 {

    private String algorithmOid = "";
    private Vector safeBags = new Vector();

    protected Pkcs12KeyStore() {
    }

    private static String findAttribute(Vector attributes, String oid) {
        for (int i = 0; i < attributes.size(); ++i) {
            ValueWrapper attr = (ValueWrapper) attributes.get(i);
            if (attr.versionElement.oid.equals(oid)) {
                AsnValue value = attr.dataElement.getStage(0);
                byte[] data = value.value;
                if (oid.equals("1.2.840.113549.1.9.21") && value.tag == 4) {
                    return "" + Base64Codec.readBigEndianInt(data, data.length);
                }
                if (oid.equals("1.2.840.113549.1.9.20") && value.tag == 30) {
                    String s = Base64Codec.decodeBytes(data, "UTF-16BE");
                    while (s.length() > 0 && s.charAt(s.length() - 1) == '\u0000') {
                        s = s.substring(0, s.length() - 1);
                    }
                    return s;
                }
            }
        }
        return "";
    }

    private void wrapCertificateBytes(byte[] storeBytes) {
        SequenceType seq = new SequenceType();
        seq.decode(storeBytes);
        ContentInfoList contentInfos = new ContentInfoList();
        if (seq.algorithmField.contentDecoder.next instanceof LengthPrefixedFilter) {
            contentInfos.decode(((LengthPrefixedFilter) seq.algorithmField.contentDecoder.next).value);
        }
        for (int i = 0; i < contentInfos.stages.size(); ++i) {
            ContentInfo2 contentInfo = (ContentInfo2) contentInfos.getStage(i);
            if (contentInfo.contentDecoder.next instanceof LengthPrefixedFilter) {
                byte[] safeContents = ((LengthPrefixedFilter) contentInfo.contentDecoder.next).value;
                roundBitLength(safeContents);
                continue;
            }
            if (!(contentInfo.contentDecoder.next instanceof ElementSequence)) {
                continue;
            }
            ElementSequence encContentInfo = (ElementSequence) contentInfo.contentDecoder.next;
            String algorithm = encContentInfo.contentElement.algorithm.context.oid;
            AsnValue parameters = encContentInfo.contentElement.algorithm.contents;
            byte[] data = encContentInfo.contentElement.body.value;
            byte[] safeContents = decryptBag(data, algorithm, parameters);
            roundBitLength(safeContents);
        }
    }

    private byte[] decryptBag(byte[] data, String algorithm, AsnValue parameters) {
        CipherSpec2 cipher;
        Codec codec;
        byte[] enc;
        int keySize = 128;
        if (algorithm.equals("1.2.840.113549.1.12.1.1")) {
            // 128 bit RC4
        } else if (algorithm.equals("1.2.840.113549.1.12.1.2")) {
            keySize = 40;
        } else if (algorithm.equals("1.2.840.113549.1.12.1.3")) {
            keySize = 192;
        } else if (algorithm.equals("1.2.840.113549.1.12.1.4") || algorithm.equals("1.2.840.113549.1.12.1.5")) {
            // 128 bit key
        } else if (algorithm.equals("1.2.840.113549.1.12.1.6")) {
            keySize = 40;
        } else {
            keySize = 0;
        }
        // derive key
        byte[] bytes = parameters.toBytes();
        SequenceEncoder pbeParams = new SequenceEncoder();
        pbeParams.decode(bytes);
        Pkcs12KeyDerivation pbe = new Pkcs12KeyDerivation();
        pbe.salt = pbeParams.header.value;
        pbe.algorithm = "SHA1";
        pbe.password = passphrase;
        try {
            int rounds = pbeParams.content.value2;
            int size = keySize / 8;
            byte[] IV = new byte[64];
            for (int i = 0; i < IV.length; ++i) {
                IV[i] = (byte) 1;
            }
            byte[] encKey = pbe.derive(rounds, IV, size);
            int length = pbeParams.content.value2;
            byte[] iv = new byte[64];
            for (int i = 0; i < iv.length; ++i) {
                iv[i] = (byte) 2;
            }
            byte[] encIv = pbe.derive(length, iv, 8);
            // decrypt
            if (algorithm.equals("1.2.840.113549.1.12.1.1") || algorithm.equals("1.2.840.113549.1.12.1.2")) {
                SecretKeySpec skeySpec = new SecretKeySpec(encKey, "RC4");
                Cipher rc4 = Cipher.getInstance("RC4");
                rc4.init(2, skeySpec);
                enc = rc4.doFinal(data);
            } else if (algorithm.equals("1.2.840.113549.1.12.1.3") || algorithm.equals("1.2.840.113549.1.12.1.4")) {
                cipher = CipherFactory.getSymmetricAlgorithm("3des");
                CipherFactory.setRounds(cipher, 2);
                CipherFactory.setKeySize(cipher, 1);
                codec = cipher.newEncryptor(encKey, encIv);
                enc = codec.transform(data, data.length);
            } else if (algorithm.equals("1.2.840.113549.1.12.1.5") || algorithm.equals("1.2.840.113549.1.12.1.6")) {
                cipher = CipherFactory.getSymmetricAlgorithm("rc2");
                CipherFactory.setRounds(cipher, 2);
                CipherFactory.setKeySize(cipher, 1);
                CipherFactory.setMode(cipher, keySize);
                codec = cipher.newEncryptor(encKey, encIv);
                enc = codec.transform(data, data.length);
            } else {
                enc = ConfigurableBase.EMPTY_BYTES;
            }
        } catch (Exception e) {
            throw new CryptoException(271, "Cannot open certificate store: The specified password is not correct.");
        }
        return enc;
    }

    private void roundBitLength(byte[] bags) {
        SafeContentsSequence seq = new SafeContentsSequence();
        seq.decode(bags);
        for (int i = 0; i < seq.stages.size(); ++i) {
            ContentInfoDecoder info = (ContentInfoDecoder) seq.getStage(i);
            if (info.cipherDecoder.next instanceof ContentInfo) {
                ContentInfo contentInfo = (ContentInfo) info.cipherDecoder.next;
                if (!contentInfo.contentTypeElement.oid.equals("1.2.840.113549.1.9.22.1")) {
                    continue;
                }
                CertificateChoice cert = new CertificateChoice();
                cert.decode(((SimpleValue) contentInfo.contentElement.next).value);
                AuthCredential x509 = new AuthCredential();
                x509.userName = Pkcs12KeyStore.findAttribute(info.dataDecoder.stages, "1.2.840.113549.1.9.21");
                x509.domainName = Pkcs12KeyStore.findAttribute(info.dataDecoder.stages, "1.2.840.113549.1.9.20");
                x509.keyBlob = cert;
                entries.add(x509);
                continue;
            }
            if (!(info.cipherDecoder.next instanceof DerSetValue)) {
                continue;
            }
            KeyEntry entry = new KeyEntry();
            entry.name = Pkcs12KeyStore.findAttribute(info.dataDecoder.stages, "1.2.840.113549.1.9.21");
            entry.value = Pkcs12KeyStore.findAttribute(info.dataDecoder.stages, "1.2.840.113549.1.9.20");
            entry.certificateKey = (DerSetValue) info.cipherDecoder.next;
            safeBags.add(entry);
        }
    }

    private KeyEntry findEntry(String keyAlias) {
        for (int i = 0; i < safeBags.size(); ++i) {
            KeyEntry entry = (KeyEntry) safeBags.get(i);
            if (!entry.name.equals(keyAlias)) continue;
            return entry;
        }
        return null;
    }

    @Override
    public final int getEntryCount() {
        if (safeBags.size() > 0) {
            KeyEntry item = (KeyEntry) safeBags.get(0);
            DerSetValue certKey = item.certificateKey;
            String algorithmOID = certKey.header.context.oid;
            AsnValue parameters = certKey.header.contents;
            byte[] data = certKey.dataDecoder.value;
            byte[] bytes = decryptBag(data, algorithmOID, parameters);
            DerOptionalTaggedSequence priv = new DerOptionalTaggedSequence();
            priv.decode(bytes);
            algorithmOid = priv.innerElement.context.oid;
            if (algorithmOid.equals("1.2.840.113549.1.1.1")) {
                return 1;
            }
            if (algorithmOid.equals("1.2.840.10040.4.1")) {
                return 2;
            }
        }
        return -1;
    }

    @Override
    public final PrivateKey getPrivateKey(String keyAlias, String keyPassword) {
        PrivateKey privateKey = null;
        KeyEntry key = findEntry(keyAlias);
        if (key == null) {
            throw new CryptoException(289, "Unable to parse private key");
        }
        try {
            byte[] bytes = null;
            if (key.certificateKey != null) {
                String algorithmOid = key.certificateKey.header.context.oid;
                AsnValue parameters = key.certificateKey.header.contents;
                byte[] data = key.certificateKey.dataDecoder.value;
                bytes = decryptBag(data, algorithmOid, parameters);
            }
            DerOptionalTaggedSequence priv = new DerOptionalTaggedSequence();
            priv.decode(bytes);
            algorithmOid = priv.innerElement.context.oid;
            if (algorithmOid.equals("1.2.840.113549.1.1.1")) {
                RsaPrivateKeyAsn1 p = new RsaPrivateKeyAsn1();
                p.decode(priv.subElement.value);
                BigInteger modulus = new BigInteger(1, p.modulus.value);
                BigInteger publicExponent = new BigInteger(1, p.publicExponent.value);
                BigInteger privateExponent = new BigInteger(1, p.privateExponent.value);
                BigInteger primeFactorP = new BigInteger(1, p.prime1.value);
                BigInteger primeFactorQ = new BigInteger(1, p.prime2.value);
                BigInteger primeExponentP = new BigInteger(1, p.exponent1.value);
                BigInteger primeExponentQ = new BigInteger(1, p.exponent2.value);
                BigInteger crtCoefficient = new BigInteger(1, p.coefficient.value);
                RSAPrivateCrtKeySpec spec = new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, primeFactorP, primeFactorQ, primeExponentP, primeExponentQ, crtCoefficient);
                KeyFactory factory = KeyFactory.getInstance("RSA");
                privateKey = factory.generatePrivate(spec);
            } else if (algorithmOid.equals("1.2.840.10040.4.1")) {
                AsnSequence p = new AsnSequence();
                p.decode(priv.innerElement.contents.toBytes());
                RandomStub x = new RandomStub();
                x.decode(priv.subElement.value);
                BigInteger x2 = new BigInteger(1, x.value);
                BigInteger p2 = new BigInteger(1, p.v1.value);
                BigInteger q = new BigInteger(1, p.v2.value);
                BigInteger g = new BigInteger(1, p.v3.value);
                DSAPrivateKeySpec spec = new DSAPrivateKeySpec(x2, p2, q, g);
                KeyFactory factory = KeyFactory.getInstance("DSA");
                privateKey = factory.generatePrivate(spec);
            }
            return privateKey;
        } catch (Exception e) {
            throw new CryptoException(289, "Unable to parse private key");
        }
    }

    @Override
    public final void setKeyEntry(int keyFormat, byte[] storeFileOrBytes, String password) {
        passphrase = password;
        extraData = Base64Codec.copyOrEmpty(storeFileOrBytes);
        format = keyFormat;
        if (keyFormat == 2) {
            String fileName = Base64Codec.bytesToDefaultString(storeFileOrBytes);
            File file = new File(fileName);
            if (!file.exists()) {
                return;
            }
            ByteBuilder buffer = new ByteBuilder();
            try {
                FileInputStream in = new FileInputStream(file);
                byte[] read = new byte[65536];
                int readCount = 0;
                while ((readCount = in.read(read)) > 0) {
                    buffer.append(read, readCount);
                }
                in.close();
            } catch (Exception e) {
                throw new CryptoException(305, "Could not read file (" + file.getName() + ").");
            }
            storeFileOrBytes = buffer.toByteArray();
        } else {
            if (storeFileOrBytes.length == 0) {
                return;
            }
        }
        try {
            this.wrapCertificateBytes(storeFileOrBytes);
        } catch (CryptoException ase) {
            throw new CryptoException(ase, "Cannot open cerificate store: Invalid format or the specified password is not correct.");
        }
    }

    @Override
    public final boolean containsAlias(String keyAlias) {
        return findEntry(keyAlias) != null;
    }

    @Override
    public final String getCertificateAlias(String keyAlias) {
        KeyEntry entry = findEntry(keyAlias);
        String certificateAlias = entry == null ? "" : entry.value;
        return certificateAlias;
    }

    @Override
    public final String getKeyAlias(String keyAlias, byte[] publicKeyBlob) {
        AuthCredential obj = null;
        for (int i = 0; i < entries.size(); ++i) {
            AuthCredential x509 = (AuthCredential) entries.get(i);
            if (keyAlias.equals("*")) {
                obj = x509;
            } else if (getIssuerName(x509.keyBlob).indexOf(keyAlias) >= 0) {
                obj = x509;
            }
            byte[] publicKey = Base64Codec.copyOrEmpty(x509.keyBlob.toBytes());
            if (!Base64Codec.arraysEqual(publicKeyBlob, publicKey)) {
                continue;
            }
            obj = x509;
        }
        if (obj == null) {
            return "";
        }
        CertificateChoice cert = obj.keyBlob;
        byte[] bytes = cert.certificate.version.subjectPublicKeyInfo.toBytes();
        String id = cert.certificate.version.subjectPublicKeyInfo.algorithmId.context.oid;
        if (id.equals("1.2.840.113549.1.1.1")) {
            bytes = Base64Codec.wrapPem(bytes, "PUBLIC KEY");
        } else if (id.equals("1.2.840.10040.4.1")) {
            bytes = Base64Codec.wrapPem(bytes, "PUBLIC KEY");
        }
        String pemStr = Base64Codec.bytesToLatin1String(bytes);
        return pemStr;
    }

    @Override
    public final PublicKey getPublicKey(String keyAlias, byte[] publicKeyBlob) {
        AuthCredential obj = null;
        for (int i = 0; i < entries.size(); ++i) {
            AuthCredential x509 = (AuthCredential) entries.get(i);
            if (keyAlias.equals("*")) {
                obj = x509;
            } else if (getIssuerName(x509.keyBlob).indexOf(keyAlias) >= 0) {
                obj = x509;
            }
            byte[] publicKey = Base64Codec.copyOrEmpty(x509.keyBlob.toBytes());
            if (!Base64Codec.arraysEqual(publicKeyBlob, publicKey)) {
                continue;
            }
            obj = x509;
        }
        PublicKey publicKey2 = obj == null ? null : this.getPublicKey(obj.keyBlob);
        return publicKey2;
    }
}
