/*
 * Plain holder for a user and domain name, key blob and anonymity flag.
 */
package crypto;

final class AuthCredential {

  String userName = "", domainName = "";
  CertificateChoice keyBlob = null;
  boolean isAnonymous = false;
}
