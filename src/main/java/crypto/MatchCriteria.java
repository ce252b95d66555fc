/*
 * Tests certificate entries reported through ResultListener against subject, host, issuer and
 * fingerprint filters. It remembers the last entry seen and collects warnings in output. A match
 * is signalled by setting result[0], which the caller shares across calls.
 */
package crypto;

public final class MatchCriteria implements ResultListener {
	StringBuffer output;
	private byte[] data;
	private String subjectFilter;
	private String hostFilter;
	private String issuerFilter;
	private String fingerprintFilter;
	private String subject;
	private String host;
	private String issuer;

	@Override
	public final void onPart (byte[] certificateEntry, String linkedFromIssuer, String linkedFromData, String linkedFromType, boolean[] result) {
		this.data = certificateEntry;
		this.issuer = linkedFromIssuer;
		this.subject = linkedFromData;
		this.host = linkedFromType;
		CertificateEntry entry;

		// Once a match is recorded, later entries are stored in the fields but not tested.
		if (result[0]) {
			return;
		}

		// If every filter is empty, no entry matches. Otherwise each non-empty filter must equal
		// its value exactly. The fingerprint is compared with the parsed entry's SubjectKeyId, and
		// an entry that fails to parse is not a match.
		if (subjectFilter.length() != 0 || hostFilter.length() != 0 || issuerFilter.length() != 0 || fingerprintFilter.length() != 0) {
			if (issuerFilter.length() == 0 || issuerFilter.equals(linkedFromIssuer)) {
				if (subjectFilter.length() == 0 || subjectFilter.equals(linkedFromData)) {
					if (hostFilter.length() == 0 || hostFilter.equals(linkedFromType)) {
						if (fingerprintFilter.length() != 0) {
							//Parse into certificate entry and check SubjectKeyId.
							try {
								entry = new CertificateEntry(certificateEntry);
								if (!fingerprintFilter.equals(entry.getSubjectKeyId())) {
									return;
								}
							} catch (CryptoException ce) {
								return;
							}	//Ignore unparsable entries.
						}
						result[0] = true;
					}
				}
			}
		}
	}

	@Override
	public final void onWarning (String warning) {
		output.append(warning + "\r\n");
	}
}
