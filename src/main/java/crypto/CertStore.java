/*
 * Serves certificate, key and chain lookups from a JDK KeyStore when the store format is below 6,
 * and most overrides hand the call to the superclass when the format is 6 or more. setKeyEntry
 * must run first for store lookups: it clears decoded state, opens the store from a file path or
 * from raw bytes, and only then records the format, bytes and pass phrase that later calls and
 * getChainForAlias reuse. Without a store, lookups fall back to one held certificate, set by
 * addCertificate or describeCertificate, or parsed lazily by getCertificate from the bytes
 * getEntry saved. findCertificate is the shared search, and describeCertificate turns its result
 * into a CertificateInfo.
 */
package crypto;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public final class CertStore extends CertificateStore2 implements KeyStoreAccess
{
	// (Key)Store:

	private KeyStore keyStore = null;
	private X509Certificate certificate = null;
	protected String alias = "";
	/**
	 * Bytes given to the last successful setKeyEntry below format 6: a file name for formats 2 and
	 * 4, the store content for 3 and 5; passed into every CertificateEntry built by
	 * getChainForAlias.
	 */
	private byte[] storeBytes = EMPTY_BYTES;

	private Vector entries2 = new Vector();


	/// <summary>
	/// Returns the specified Certificate.
	/// </summary>
	private X509Certificate findCertificate(String issuer, String serial, String subject, byte[] hash)
	{
		X509Certificate result = null;

		// Without a store only the held certificate can match, and only when its subject DN name
		// equals subject exactly while issuer and serial are empty and no hash is given; a miss
		// returns null, not an error.
		if (this.keyStore == null)
		{
			if ((this.certificate != null) &&
				(this.certificate.getSubjectDN().getName().equals(subject)) &&
				(issuer.length() == 0) && (serial.length() == 0) && ((hash == null) || (hash.length == 0)))
			{
				result = this.certificate;
			}
		}
		else
		{
			// A search runs only if some criterion is given: issuer with serial, a non-empty
			// subject, or a non-empty hash; with none, null is returned.
			if (((issuer != null) && (issuer.length() != 0) && (serial != null) && (serial.length() != 0)) ||
				((subject != null) && (subject.length() != 0)) ||
				((hash != null) && (hash.length != 0)))
			{
				if (subject != null)
				{
					// Lowercased once so the test below is a case-insensitive substring match:
					// subject "Example" matches a DN of "CN=Example Server, O=Org".
					subject = subject.toLowerCase();
				}

				try
				{
					Enumeration enumeration = this.keyStore.aliases();

					// Aliases are tried in the store's enumeration order and the first match is
					// returned.
					while (enumeration.hasMoreElements())
					{
						String currentAlias = (String)enumeration.nextElement();

						if ((this.keyStore.isKeyEntry(currentAlias)) ||
							(this.keyStore.isCertificateEntry(currentAlias)))
						{
							Certificate certificate = this.keyStore.getCertificate(currentAlias);

							if ((certificate != null) && (certificate instanceof X509Certificate))
							{
								result = (X509Certificate)certificate;

								// Issuer and serial together replace the subject test; the serial
								// is compared with BigInteger.toString(16), lowercase hex with no
								// leading zeros, so "1a2b" matches but "1A2B" or "01a2b" do not.
								if ((issuer != null) & (issuer.length() > 0) &&
									(serial != null) && (serial.length() > 0))
								{
									if (issuer.equals(result.getIssuerDN().toString()) &&
										serial.equals(result.getSerialNumber().toString(16)))
									{
										return result;
									}
								}
								else
								{
									if ((subject != null) && (subject.length() > 0) &&
										(subject.equals("*") ||
										(result.getSubjectDN().toString().toLowerCase().indexOf(subject) >= 0)))
									{
										return result;
									}
								}

								// If the name test failed, the DER encoding is still compared with
								// hash, first through Base64Codec.sameCertificate and then byte
								// for byte.
								if ((Base64Codec.sameCertificate(result.getEncoded(), hash)) ||
									(ByteBuilder.equalsBytes(result.getEncoded(), hash)))
								{
									return result;
								}
							}
						}
					}
				}
				catch (Exception x)
				{
					throw new CryptoException(272, "Cannot find specified certificate: " + CryptoException.messageOf(x));
				}
				
				// A criterion was given and no entry matched, so a store miss throws code 272.
				throw new CryptoException(272, "Cannot find specified certificate.");
			}
		}

		return result;
	}


	/**
	 * Builds a CertificateInfo and, as a side effect, makes certificate the held one; null yields
	 * an empty info and clears the held certificate.
	 */
	private CertificateInfo describeCertificate(X509Certificate certificate)
	{
		this.certificate = certificate;
		CertificateInfo result = new CertificateInfo();

		if (certificate != null)
		{
			byte[] encoded = EMPTY_BYTES;

			try
			{
				encoded = certificate.getEncoded();
			}
			catch (Exception x) {}

			result.setEncoded(encoded);
			result.md5 = CertKeyUtil.digestEncoded("MD5", encoded);
			result.sha1 = CertKeyUtil.digestEncoded("SHA1", encoded);
			result.sha256 = CertKeyUtil.digestEncoded("SHA256", encoded);
			result.notBefore = DateFormats.format2(certificate.getNotBefore(), "dd-MMM-yyyy HH:mm:ss");
			result.notAfter = DateFormats.format2(certificate.getNotAfter(), "dd-MMM-yyyy HH:mm:ss");

			Vector cookies = new Vector();
			String oid = "";
			// Critical extensions are listed before non-critical ones, each as a NamedBytes of
			// OID, raw value and critical flag; a null OID set adds nothing.
			Set oids = certificate.getCriticalExtensionOIDs();
			
			if (oids != null)
			{
				Iterator iterator = oids.iterator();

				while (iterator.hasNext())
				{
					oid = (String)iterator.next();
					cookies.add(new NamedBytes(oid, certificate.getExtensionValue(oid), true));
				}
			}

			oids = certificate.getNonCriticalExtensionOIDs();

			if (oids != null)
			{
				Iterator iterator = oids.iterator();

				while (iterator.hasNext())
				{
					oid = (String)iterator.next();
					cookies.add(new NamedBytes(oid, certificate.getExtensionValue(oid), false));
				}
			}

			result.extensions = cookies;

			result.issuer = certificate.getIssuerDN().toString();

			try
			{
				if (this.keyStore != null)
				{
					// The handle is the alias of the first store entry holding this certificate;
					// with no store or on error it stays unset.
					result.handle = this.keyStore.getCertificateAlias(certificate);
				}
			}
			catch (Exception x) {}
			
			byte[] keyBytes = EMPTY_BYTES;
			
			PublicKey publicKey = certificate.getPublicKey();

			if (publicKey != null)
			{
				keyBytes = publicKey.getEncoded();
			}

			result.keyAlgorithm = (publicKey == null) ? "" : publicKey.getAlgorithm();
			
			PublicKey publicKey2 = certificate.getPublicKey();
			
			// Key length in bits: the RSA modulus length, e.g. 2048 for a 2048-bit key, the bit
			// length of the DSA public value y, or 0 for any other key type.
			if (publicKey2 instanceof RSAPublicKey)
			{
				result.keyLength = ((RSAPublicKey)publicKey2).getModulus().bitLength();
			}
			else if (publicKey2 instanceof DSAPublicKey)
			{
				result.keyLength = ((DSAPublicKey)publicKey2).getY().bitLength();
			}
			else
			{
				result.keyLength = 0;
			}
			
			result.serialNumber = certificate.getSerialNumber().toString(16);
			result.signatureAlgorithm = certificate.getSigAlgName();
			result.subject = certificate.getSubjectDN().toString();
			result.version = Integer.toString(certificate.getVersion());
		}

		return result;
	}

	
	/**
	 * Below format 6 store entries are not counted: the result is -1 while a certificate is held
	 * and 0 otherwise.
	 */
	@Override
	public final int getEntryCount()
	{
		return (this.format >= 6) ? super.getEntryCount() :
			((this.certificate != null) ? -1 : 0);
	}


	/**
	 * Saves subject and the bytes as issuerName and certificateData, which getCertificate may
	 * later parse, before searching.
	 */
	@Override
	public final CertificateInfo getEntry(String subject, byte[] certificate)
	{
		this.issuerName = subject;
		this.certificateData = Base64Codec.copyOrEmpty(certificate);
		
		return (this.format >= 6) ? super.getEntry(subject, certificate) :
			describeCertificate(findCertificate("", "", subject, certificate));
	}


	/**
	 * Below format 6 the subject is used directly as the alias, and any exception, a wrong pass
	 * phrase or an unloaded store included, is swallowed, leaving null.
	 */
	@Override
	public final PrivateKey getPrivateKey(String subject, String passPhrase)
	{
		PrivateKey result = null;
		
		if (this.format >= 6)
		{
			result = super.getPrivateKey(subject, passPhrase);
		}
		else
		{
			try
			{
				if ((subject != null) && (this.keyStore.isKeyEntry(subject)))
				{
					char[] data = EMPTY_CHARS;
					
					if ((passPhrase != null) && (passPhrase.length() > 0))
					{
						data = passPhrase.toCharArray();
					}
					
					result = (PrivateKey)this.keyStore.getKey(subject, data);
				}
			}
			catch (Exception x) {}
		}
		
		return result;
	}


	@Override
	public final void setKeyEntry(int format, byte[] keyBytes, String passPhrase)
	{
		if (format >= 6)
		{
			super.setKeyEntry(format, keyBytes, passPhrase);
		}
		else
		{
			// Decoded state is dropped first, so a failed load never leaves the previous store or
			// held certificate in use.
			this.clearDecodedText();

			if (format < 2)
			{
				throw new CryptoException(702, "Functionality not available: cannot open certificate store type \"" + format + "\" in Java.");
			}
			
			InputStream inputStream = null;

			// Formats below 2 were rejected and 6 and above went to the superclass, so only 2 to 5
			// arrive here.
			switch (format)
			{
				case 2:
				case 4:
					try
					{
						inputStream = new FileInputStream(Base64Codec.bytesToDefaultString(keyBytes));
					}
					catch (Exception x)
					{
						throw new CryptoException(271, "Cannot open certificate store: " + CryptoException.messageOf(x));
					}
					break;
				case 3:
				case 5:
					inputStream = new ByteArrayInputStream(keyBytes);
					break;
			}

			try
			{
				this.keyStore = CertKeyUtil.openKeyStore(format, this.keyName);
				char[] passChars = null;
				
				if ((passPhrase != null) && (passPhrase.length() > 0))
				{
					passChars = passPhrase.toCharArray();
				}
				else
				{
					// Only formats 2 and 3 reject an empty pass phrase; 4 and 5 load with a null
					// password.
					if ((format == 2) || (format == 3))
					{
						throw new CryptoException(271, "Cannot open PFX files using empty passwords: this functionality is unavailable when using JDK-provided keystores.");
					}
				}

				this.keyStore.load(inputStream, passChars);
			}
			catch (Exception x)
			{
				throw new CryptoException(271, "Cannot open certificate store: " + CryptoException.messageOf(x));
			}
			finally
			{
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch (IOException x) {}
				}
			}
			
			// Recorded only after a successful load; on failure the earlier format, bytes and pass
			// phrase stay.
			this.format = format;
			this.storeBytes = keyBytes;
			this.passphrase = passPhrase;
		}
	}


	@Override
	public final void addCertificate(X509Certificate certificate)
	{
		this.certificate = certificate;
	}


	@Override
	public final void onStateChanged(boolean connected)
	{
		if (connected)
		{
			this.clearDecodedText();
		}
		
		super.onStateChanged(connected);
	}


	/**
	 * Below format 6 only key entries count; certificate-only entries, a missing alias and any
	 * error give false.
	 */
	@Override
	public final boolean containsAlias(String alias)
	{
		boolean result = false;
		
		if (this.format >= 6)
		{
			result = super.containsAlias(alias);
		}
		else
		{
			try
			{
				result = this.keyStore.isKeyEntry(alias);
			}
			catch (Exception x) {}
		}

		return result;
	}


	/**
	 * Yields the alias of the first entry whose certificate equals the one under alias, which can
	 * differ from alias when one certificate is stored twice.
	 */
	@Override
	public final String getCertificateAlias(String alias)
	{
		String result = null;
		
		if (this.format >= 6)
		{
			result = super.getCertificateAlias(alias);
		}
		else
		{
			try
			{
				if (this.keyStore != null)
				{
					result = this.keyStore.getCertificateAlias(this.keyStore.getCertificate(alias));
				}
			}
			catch (Exception x) {}
		}

		return result;
	}


	/**
	 * Finds the certificate by subject or encoded bytes and returns its public key as text; no
	 * certificate or no key yields an empty string.
	 */
	@Override
	public final String getKeyAlias(String subject, byte[] certificate)
	{
		String result = "";
		
		if (this.format >= 6)
		{
			result = super.getKeyAlias(subject, certificate);
		}
		else
		{
			X509Certificate cert = this.findCertificate("", "", subject, certificate);
			byte[] keyValue = EMPTY_BYTES;
			PublicKey pk = null;
			
			if (cert != null)
			{
				pk = cert.getPublicKey();
			}

			if (pk != null)
			{
				keyValue = pk.getEncoded();
			}

			String algorithm = (pk == null) ? "" : pk.getAlgorithm();
			byte[] pemBytes;

			// RSA and DSA keys are PEM-wrapped. Other algorithms return the raw encoding, one char
			// per byte.
			if (algorithm.equals("RSA"))
			{
				pemBytes = Base64Codec.wrapPem(keyValue, "PUBLIC KEY");
			}
			else if (algorithm.equals("DSA"))
			{
				pemBytes = Base64Codec.wrapPem(keyValue, "PUBLIC KEY");
			}
			else
			{
				pemBytes = keyValue;
			}
			
			result = Base64Codec.bytesToLatin1String(pemBytes);
		}
		
		return result;
	}


	/**
	 * Parses certificateData only when no certificate is held, keeping the result until it is
	 * cleared or replaced.
	 */
	@Override
	public final X509Certificate getCertificate()
	{
		if ((this.certificate == null) && (this.certificateData != null) && (this.certificateData.length > 0))
		{
			this.certificate = CertKeyUtil.parseCertificate(this.certificateData);
		}
		
		return this.certificate;
	}


	@Override
	public final PublicKey getPublicKey(String subjectName, byte[] bytes)
	{
		return (this.format >= 6) ? super.getPublicKey(subjectName, bytes) :
			((this.certificate != null) ? this.certificate.getPublicKey() : null);
	}


	/**
	 * Format, storeBytes and passphrase are kept; store-backed lookups find nothing until
	 * setKeyEntry loads again.
	 */
	@Override
	public final void clearDecodedText()
	{
		this.keyStore = null;
		this.certificate = null;
		this.alias = "";
	}


	@Override
	public final Certificate[] getCertificateChain(String alias)
	{
		Certificate[] result = null;

		if (this.format >= 6)
		{
			result = super.getCertificateChain(alias);
		}
		else
		{
			try
			{
				result = this.keyStore.getCertificateChain(alias);
			}
			catch (Exception x) {}
		}

		return result;
	}
	

	/**
	 * Below format 6 each X.509 certificate in the chain, in chain order, becomes a
	 * CertificateEntry carrying this store's format, bytes and pass phrase plus its subject DN
	 * name.
	 */
	@Override
	public final CertificateEntry[] getChainForAlias(String alias)
	{
		CertificateEntry[] result = null;

		if (this.format >= 6)
		{
			result = super.getChainForAlias(alias);
		}
		else
		{
			Vector vector = new Vector();

			Certificate[] certificates = this.getCertificateChain(alias);

			for (int i = 0; i < certificates.length; i++)
			{
				if (certificates[i] instanceof X509Certificate)
				{
					vector.add(new CertificateEntry(this.format, this.storeBytes, this.passphrase,
						((X509Certificate)certificates[i]).getSubjectDN().getName()));
				}
			}

			result = (CertificateEntry[])vector.toArray(new CertificateEntry[0]);
		}

		return result;
	}
}
