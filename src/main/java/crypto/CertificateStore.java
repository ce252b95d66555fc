/*
 * Holds a list of certificates loaded from a PKCS7-style blob or a file, and looks one up by name
 * or by encoded bytes. setKeyEntry gets the bytes, reading a file first when keyType is 11, and
 * passes them to wrapCertificateBytes, which appends one AuthCredential per certificate to the
 * inherited entries list. getEntry scans that list, builds a CertificateInfo from the chosen
 * certificate, and also leaves its issuer name and encoded bytes in the inherited issuerName and
 * certificateData fields.
 */
package crypto;

import java.io.File;
import java.io.FileInputStream;

public final class CertificateStore extends CertificateStore2
  implements KeyStoreAccess
{
  protected CertificateStore()
  {
  }

  /**
   * Decodes the blob and appends to entries, so repeated loads add to what is there; a blob whose
   * decoded content is not SignedDataSeq adds nothing and fails with code 271.
   */
  private void wrapCertificateBytes(byte[] entryType)
  {
    ContentInfo2 contentInfo = new ContentInfo2();
    contentInfo.decode(entryType);

    if ((contentInfo.contentDecoder.next instanceof SignedDataSeq)) {
      SignedDataSeq signedData = (SignedDataSeq)contentInfo.contentDecoder.next;

      for (int i = 0; i < signedData.signedAttrs.stages.size(); i++) {
        AuthCredential credential = new AuthCredential();
        credential.keyBlob = ((CertificateChoice)signedData.signedAttrs.getStage(i));
        // Each credential is labelled with its certificate's issuer name, which getEntry later
        // matches against.
        credential.userName = getIssuerName(credential.keyBlob);

        entries.add(credential);
      }
    }
    else {
      throw new CryptoException(271, "Blob is not a correct PKCS7 structure.");
    }
  }

  @Override
  public final CertificateInfo getEntry(String entryType, byte[] entryValue)
  {
    // The loop keeps the last qualifying entry, so later matches replace earlier ones.
    AuthCredential uix = null;

    for (int i = 0; i < entries.size(); i++) {
      AuthCredential entry = (AuthCredential)entries.get(i);
      String entryName = getIssuerName(entry.keyBlob);

      // A "*" query selects every entry in turn, leaving the last one in the list.
      if (entryType.equals("*")) {
        uix = entry;
      }
      else if (Base64Codec.equalsIgnoreCaseOf(entryName, entryType)) {
        uix = entry;
      }
      else if ((uix == null) && (entryName.toLowerCase().indexOf(entryType.toLowerCase()) >= 0)) {
        uix = entry;
      }

      // An entry whose encoded bytes equal entryValue is chosen regardless of its name, overriding
      // any earlier name match.
      if (!Base64Codec.arraysEqual(entryValue, Base64Codec.copyOrEmpty(entry.keyBlob.toBytes()))) {
        continue;
      }

      uix = entry;
    }

    CertificateInfo ci = new CertificateInfo();

    if (uix != null) {
      issuerName = getIssuerName(uix.keyBlob);
      byte[] certData = Base64Codec.copyOrEmpty(uix.keyBlob.toBytes());
      ci.setEncoded(certData);
      ci.notBefore = getNotBefore(uix.keyBlob);
      ci.notAfter = getNotAfter(uix.keyBlob);
      ci.extensions = getExtensions(uix.keyBlob);
      ci.subject = getSubjectName(uix.keyBlob);
      ci.userName = uix.userName;
      ci.keyAlgorithm = getKeyAlgorithm(uix.keyBlob);
      ci.keyLength = getKeyLength(uix.keyBlob);
      ci.serialNumber = getSerialNumber(uix.keyBlob);
      ci.signatureAlgorithm = getSignatureAlgorithm(uix.keyBlob);
      ci.issuer = issuerName;
      ci.md5 = CertKeyUtil.digestEncoded("MD5", certData);
      ci.sha1 = CertKeyUtil.digestEncoded("SHA1", certData);
      ci.sha256 = CertKeyUtil.digestEncoded("SHA256", certData);
      ci.version = getVersion(uix.keyBlob);
      ci.domainName = uix.domainName;

      certificateData = ci.encoded;
    }
    else {
      // An empty list, or one with no match, ends here with code 272.
      throw new CryptoException(272, "Cannot find specified certificate.");
    }

    return ci;
  }

  @Override
  public final void setKeyEntry(int keyType, byte[] keyValue, String password)
  {
    // With keyType 11, keyValue holds a file path in the default charset; the file's contents
    // replace it as the certificate blob.
    if (keyType == 11)
    {
      File certificateFile = new File(Base64Codec.bytesToDefaultString(keyValue));

      if (!certificateFile.exists()) {
        throw new CryptoException(303, "Could not open file (" + certificateFile.getName() + ").");
      }

      ByteBuilder bytes = new ByteBuilder();
      byte[] dataBlock = new byte[65536];

      try
      {
        FileInputStream fis = new FileInputStream(certificateFile);
        int bytesRead;

        // Reads in 64 KB blocks until read returns 0 or -1, accumulating every block in the
        // ByteBuilder.
        while ((bytesRead = fis.read(dataBlock)) > 0) {
          bytes.append(dataBlock, bytesRead);
        }

        fis.close();
      }
      catch (Exception ex) {
        throw new CryptoException(305, "Could not read file (" + certificateFile.getName() + ").");
      }

      keyValue = bytes.toByteArray();
    }

    // Any other keyType passes keyValue straight through as the encoded blob.
    wrapCertificateBytes(keyValue);
  }
}
