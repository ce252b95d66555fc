/*
 * Package-private contract for a key store: counting entries, looking them up by name and aidData,
 * reading private and public keys, certificates and chains, resolving aliases, and adding keys and
 * certificates.
 */
package crypto;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

interface KeyStoreAccess
{
	public int getEntryCount();
	public CertificateInfo getEntry(String name, byte[] aidData);
	public PrivateKey getPrivateKey(String name, String keyPassword);
	public void setKeyEntry(int entryType, byte[] binaryKey, String name);
	public void addCertificate(X509Certificate certificate);
	public boolean containsAlias(String name);
	public String getCertificateAlias(String name);
	public String getKeyAlias(String certificateName, byte[] aidData);
	public X509Certificate getCertificate();
	public Certificate[] getCertificateChain(String name);
	public PublicKey getPublicKey(String name, byte[] aidData);

}
