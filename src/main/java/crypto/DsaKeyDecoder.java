package crypto;

import java.math.BigInteger;

/**
 * Decodes a DSA key from DER-encoded data.
 */
final class DsaKeyDecoder extends DsaKey
{

	DsaKeyDecoder(byte[] keyData, String password) {

		try {

			// Put expected elements into DerStream.
			DerStream encoder = new DerStream(keyData);

			// A failure while reading the outer structure is reported as a
			// wrong password.
			try {

				// Reading the outer wrapper and its leading integer checks that the data decrypted
				// into a structure at all.
				encoder.unwrapContents();
				encoder.readIntegerValue();
			}
			catch (Exception e) {

				throw new CryptoException(280,
					"Error decoding key: password was incorrect.");
			}

			// This element holds q directly, or, when its tag has bit 0x10 set, an identifier
			// followed by the parameter sequence.
			byte[] encodedValue = encoder.readContents();
			// With no identifier, encoder2 stays the outer stream, so q, g and y come from it.
			DerStream encoder2 = encoder;

			// Decode algorithm identifier, if present.
			if ((encoder.getTag() & 0x10) == 0x10) {

				DerStream oidEncoder = new DerStream(encodedValue);
				oidEncoder.readOid();
				encoder2 = new DerStream(oidEncoder.readContents());
				encodedValue = encoder2.readContents();
			}

			if ((encoder2.getTag() & 0x02) != 0x02)
				throw new CryptoException(280,
					"Unknown ASN.1 format for DSA key.");

			// Read q.
			q = new BigInteger(1, encodedValue);

			// Read g.
			g = new BigInteger(1, encoder2.readContents());

			// Read y.
			y = new BigInteger(1, encoder2.readContents());

			// Read octet string if present.
			encodedValue = encoder.readContents();

			// Tag bit 0x04 means the rest is wrapped in an octet string, which is then read in
			// place of the outer stream.
			if ((encoder.getTag() & 0x04) == 0x04) {

				encoder = new DerStream(encodedValue);
				encodedValue = encoder.readContents();
			}

			if ((encoder.getTag() & 0x02) != 0x02)
				throw new CryptoException(280,
					"Unknown ASN.1 format for DSA key.");

			// If more elements follow, the current integer is x and p comes next; otherwise it is
			// p and this code leaves x unassigned.
			if (encoder.hasMoreElements()) {

				// Read private key.
				x = new BigInteger(1, encodedValue);

				encodedValue = encoder.readContents();

				if ((encoder.getTag() & 0x02) != 0x02) {

					throw new CryptoException(280,
						"Unknown ASN.1 format for DSA key.");
				}
			}

			// Read p.
			p = new BigInteger(1, encodedValue);

		} // endTry
		catch (Exception e) {

			// Any exception raised while decoding is reported with code 280 as a wrong password.
			throw new CryptoException(280,
				"Error decoding key: password was incorrect.");
		}

		// validate reads the decoded fields, so it must run after the try block.
		validate(password);
	}
	// end constructor

}
// endClass
