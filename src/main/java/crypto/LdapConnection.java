/*
 * Speaks LDAP over the inherited byte connection, encoding requests as BER messages and decoding
 * replies as their bytes arrive. sendRequest builds one operation with its controls, writes it,
 * and, when given a FlaggedInt, polls until the reply handler sets that flag or the connection
 * drops. onOutputData buffers incoming bytes in berReader, decodes each complete message into
 * fields such as resultCode, matchedDn, errorMessage, attributes and the response control vectors,
 * and then marks the pending request as answered. A search-done reply that carries a non-empty
 * paging cookie sends the next page request automatically, reusing the saved attribute names. In
 * connection mode 2, finishIfIdle sends StartTLS and blocks until tlsState leaves 1.
 */
package crypto;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public final class LdapConnection extends FileOutput {
	/**
	 * OIDs are kept as Latin-1 bytes so they can be written as octet strings and compared byte by
	 * byte with OIDs read from replies.
	 */
	private static final byte[] PAGED_RESULTS_OID = Base64Codec.stringToLatin1Bytes("1.2.840.113556.1.4.319");
	private static final byte[] SORT_REQUEST_OID = Base64Codec.stringToLatin1Bytes("1.2.840.113556.1.4.473");
	private static final byte[] START_TLS_OID = Base64Codec.stringToLatin1Bytes("1.3.6.1.4.1.1466.20037");

	/**
	 * Parallel vectors: index i of responseControls holds a control OID and the same index of
	 * responseControlValues holds its raw value.
	 */
	private Vector responseControls;
	private Vector responseControlValues;
	/**
	 * An empty stream with tagNumber 0 means no paging control; setupPagingControl rebuilds it
	 * from pageSize and pagingCookie.
	 */
	private DerStream pagingControl;
	private int resultCode;
	private byte[] pagingCookie;
	/**
	 * True only while onOutputData sends a follow-up page request, so that the search reuses
	 * attributeNames.
	 */
	private boolean useRequestAttrs;
	/**
	 * Collects reply bytes across onOutputData calls, so a message split over several reads is
	 * decoded once it is complete.
	 */
	private DerStream berReader;
	private int pageSize;
	/**
	 * 0 after pushThread, 1 while a StartTLS reply is awaited, 2 once SSL has been started.
	 */
	private int tlsState;
	private Vector results;

	/**
	 * Parallel vectors of OIDs and values, sent as controls on every request.
	 */
	private Vector requestControls;
	private Vector requestControlValues;
	private DerStream extraControl;

	private String errorMessage;
	private byte[] extendedValue;
	private String newSuperior;
	private boolean deleteOldRdn;
	private byte[] extendedOid;
	private byte[] saslCredentials;
	private boolean listenerPending;
	private String matchedDn;
	private boolean ignoreUnidentifiedPackets;
	private LdapListener listener5;
	/** The request whose response is awaited; its flag is set once the response arrives. */
	private FlaggedInt pendingFlag;

	/**
	 * Entries with an empty name hold further values of the nearest earlier named entry;
	 * parseAttributes and buildAttributeList both keep this layout.
	 */
	private Vector attributes;
	private Vector attributeNames;

	private int protocolVersion;
	private boolean friendlyGuid;
	private boolean typesOnly;
	private int maxAttributes;
	private String password;
	private int sizeLimit;
	private int derefAliases;
	private String filter;
	/**
	 * Post-incremented per request, so a FlaggedInt built from messageId before sendRequest
	 * carries the id that request will use.
	 */
	private int messageId;
	private int timeLimit;
	private int responseCode;
	private String newRdn;
	private boolean friendlySid;
	private int modifyOp;
	private String dn;
	private int scope;

	protected LdapConnection() {
		super(null, null);
	}

	/**
	 * For each index it appends the first vector's bytes as text, a space, and the second vector's
	 * bytes run through codec operation 2 of format 8, writing "-" when that result is empty;
	 * parseControlSpec reads tokens of this shape back using operation 1.
	 */
	private String controlsToString(Vector ctrlValues, Vector ctrlOids) {
		StringBuffer sb = new StringBuffer();
		MultiFormatCodec codec = new MultiFormatCodec(lock);
		codec.setFormat(8);
		for (int i = 0; i < ctrlValues.size(); i++) {
			codec.setEncodeBuffer((byte[]) ctrlOids.elementAt(i));
			codec.runOperation(2);
			sb.append(Base64Codec.bytesToDefaultString((byte[]) ctrlValues.elementAt(i)));
			sb.append(' ');
			byte[] b = codec.getDecodedData();
			sb.append(b.length>0 ? Base64Codec.bytesToDefaultString(b) : "-");
		}
		return sb.toString();
	}

	/**
	 * Builds SEQUENCE{messageId, operation, optional [0] controls}; opType 1 to 10 selects bind,
	 * unbind, search, add, modDn, modify, delete, compare, abandon or extended.
	 */
	private void sendRequest(int opType, FlaggedInt statusFlag) {
		// clear response controls
		responseControls.setSize(0);
		responseControlValues.setSize(0);

		// build request
		DerStream message = new DerStream();
		DerStream seq = new DerStream();
		DerStream seq2 = new DerStream();
		message.writeInteger(messageId++, 2);

		switch(opType) {
		case 1: // bind
			seq.writeInteger(protocolVersion, 2);
			seq.writeOctets(encodeString(dn), 4);
			// The line length holds the authentication mechanism; 0 is a simple bind with the
			// password written as context tag [0] (128).
			if (getLineLength() == 0) { // simple, encode password
				seq.writeOctets(encodeString(password), 128);
			} else { // SASL
				DerStream auth = new DerStream();
				String authMechanism = null;
				// Mechanism 1 maps to DIGEST-MD5 and 2, 3 or 6 to GSS-SPNEGO; setLineLength admits
				// no other non-zero values.
				switch(getLineLength()) {
					case 1: authMechanism = "DIGEST-MD5"; break;
					case 2: case 3: case 6:
						authMechanism = "GSS-SPNEGO";
						break;
				}
				auth.writeOctets(encodeString(authMechanism), 4);
				// Credentials kept from a reply with result code 14 are sent back in the next bind
				// step.
				if (saslCredentials != null) auth.writeOctets(saslCredentials, 4);
				// 163 is context-specific constructed [3], the SASL choice of the bind
				// authentication.
				seq.writeOctets(auth.toEncoded().data, 163);
			}
			seq.tagNumber = 96;
			break;
		case 2: // unbind
			// Unbind has an empty body, written as tag 66 with zero length; the server sends no
			// reply, so the wait below is skipped for it.
			try { DerStream.writeTagAndLength(seq.output, 66, 0); }
			catch(IOException e) { throw new CryptoException(e); }
			break;
		case 3: // search
			seq.writeOctets(encodeString(dn), 4);
			seq.writeInteger(scope, 2);
			seq.writeInteger(derefAliases, 2);
			seq.writeInteger(sizeLimit, 2);
			seq.writeInteger(timeLimit, 2);
			seq.writeBoolean(typesOnly, 1);

			// The filter text is parsed into its BER form before being added after the scalar
			// search fields.
			FilterParser fp = new FilterParser(encodeString(filter), 0);
			seq.writeStream(fp.parseFilter());

			// parseAttributes replaces attributes with the returned entry's values, so follow-up
			// pages must take the names saved when the first page was requested.
			if (useRequestAttrs) {
				// reuse the attribute names of the original request
				for (int i=0; i < attributeNames.size(); i++) seq2.writeOctets(encodeString((String) attributeNames.get(i)), 4);
			} else {
				for (int i=0; i < attributes.size(); i++) {
					EncodedMessage attr = getAttribute(i);
					seq2.writeOctets(encodeString(attr.getName()), 4);
				}
	
				// keep the attribute names for the following page requests
				if (pageSize > 0) {
					attributeNames.clear();
					for (int i=0; i < attributes.size(); i++) {
						EncodedMessage attr = getAttribute(i);
						attributeNames.add(attr.getName());
					}
				}
			}
			seq2.tagNumber = 48; // seq
			seq.writeStream(seq2);
			seq.tagNumber = 99;
			break;
		case 4: // add
			seq.writeOctets(encodeString(dn), 4);
			// true lets an attribute's version wrap it; modify passes false, so no attribute is
			// wrapped there.
			seq.writeStream(buildAttributeList(true));
			seq.tagNumber = 102;
			break;
		case 5: // modDn
			seq.writeOctets(encodeString(dn), 4);
			seq.writeOctets(encodeString(newRdn), 4);
			seq.writeBoolean(deleteOldRdn, 1);
			// The new superior is optional and is written as [0] only when it is non-empty.
			if (newSuperior.length() != 0) seq.writeOctets(encodeString(newSuperior), 128);
			seq.tagNumber = 108;
			break;
		case 6: // modify
			seq.writeOctets(encodeString(dn), 4);
			seq.writeStream(buildAttributeList(false));
			seq.tagNumber = 104;
			break;
		case 7: // delete
			// The delete request is the DN itself, written as primitive tag 74 without an inner
			// sequence.
			seq.writeOctets(encodeString(dn), 74);
			break;
		case 8: // compare
			{
				// Only attribute 0 is used, as the name/value assertion; with no attributes
				// getAttribute throws 202.
				EncodedMessage a = getAttribute(0);
				seq2.writeOctets(encodeString(a.getName()), 4);
				seq2.writeOctets(a.getData(), 4);
				seq2.tagNumber = 48;
			}
			seq.writeOctets(encodeString(dn), 4);
			seq.writeStream(seq2);
			seq.tagNumber = 110;
			break;
		case 9: // abandon
			// responseCode is written as the message id to abandon.
			seq.writeInteger(responseCode, 80);
			break;
		case 10: // extended
			seq.tagNumber = 119;
			seq.writeOctets(extendedOid, 128);
			// The request value is added only when it is non-empty.
			if (extendedValue != null && extendedValue.length > 0) seq.writeOctets(extendedValue, 128);
			break;
		}

		message.writeStream(seq);

		// controls
		seq = null;
		// Paging and the extra control are only attached to searches; tagNumber 0 marks either as
		// unset.
		if (opType == 3) {
			if (pagingControl.tagNumber != 0 || extraControl.tagNumber != 0) {
				seq = new DerStream();
				seq.writeStream(pagingControl);
				seq.writeStream(extraControl);
			}
		}

		// Each configured control becomes SEQUENCE{oid, FALSE, value}; the value is left out when
		// it is empty.
		if (requestControls.size() > 0) {
			if (seq == null) seq = new DerStream();
			for(int i=0; i < requestControls.size(); i++) {
				seq2 = new DerStream();
				seq2.writeOctets((byte[]) requestControls.elementAt(i), 4);
				// criticality
				seq2.writeBoolean(false, 1);
				byte[] b = (byte[]) requestControlValues.elementAt(i);
				if (b.length > 0) seq2.writeOctets(b, 4);
				seq2.tagNumber = 48; // seq
				seq.writeStream(seq2);
			}
		}

		if (seq != null) {
			seq.tagNumber = 160; // [0] controls
			message.writeStream(seq);
		}
		message.tagNumber = 48; // seq

		writeRaw(message.toEncoded().data);

		// onOutputData sets the flag when the reply arrives; a null flag returns right after
		// writing, and a dropped connection ends the wait with error 336.
		if (opType != 2) {
			while (statusFlag != null && statusFlag.flag == false) {
				if (!isConnected()) throw new CryptoException(336, "Protocol error.");
				sleepRemaining();
			}
		}
	}

	/**
	 * Reads elements 0, 1, 2 and so on as strings into results until reading past the last one
	 * throws, which ends the loop; for search references (115) a pending listener event is fired
	 * after each string.
	 */
	private void readResultStrings(int type, DerStream reply) {
		try {
			results.clear();
			int i = 0;
			while (true) {
				String dn = decodeString(reply.readElementBytes(i));
				results.add(new TextAttribute(dn));

				if (type == 115) {
					if (listener5 != null) {
						LdapListener l = listener5;
					}
					if (listenerPending) fireListenerEvent();
				}

				i++;
			}
		} catch (CryptoException e) {}
	}

	/**
	 * Each entry is SEQUENCE{name, SET of values}: the first value is stored under the name and
	 * each later value under "". With maxAttributes 2 and an entry cn{v1,v2,v3}, only cn/v1 and
	 * ""/v2 are kept, and -1 means no limit.
	 */
	private void parseAttributes(DerStream subSeq) {
		attributes = new Vector();
		byte[] cached = EMPTY_BYTES;
		DerStream entry;
		DerStream subSeq2;
		for (int i=0; true; i++) {
			entry = subSeq.getOptionalSubStream(i);
			if (entry == null) break;
			subSeq2 = entry.getSubStream(1);

			// An attribute with no values is stored with empty bytes.
			try { cached = subSeq2.readElementBytes(0); }
			catch (CryptoException e) { cached = EMPTY_BYTES; }

			if (maxAttributes == -1 || attributes.size() < maxAttributes) 
				attributes.add(new EncodedMessage(this, decodeString(entry.readElementBytes(0)), cached));
			
			// further values of the same attribute get an empty name
			for (int j=1; (cached = subSeq2.readBytesAt(j)) != null; j++)
				if (maxAttributes == -1 || attributes.size() < maxAttributes) attributes.add(new EncodedMessage(this, "", cached));
		}
	}

	/**
	 * Splits on whitespace into pairs: the first token is an OID and the optional second token is
	 * decoded by codec operation 1. "oid1 val1 oid2" yields oid1 with the decoded val1 and oid2
	 * with empty data.
	 */
	private void parseControlSpec(String sControls, Vector values, Vector data) {
		StringTokenizer st = new StringTokenizer(sControls);
		MultiFormatCodec codec = new MultiFormatCodec(lock);
		codec.setFormat(8);
		values.setSize(0);
		data.setSize(0);
		while (st.hasMoreTokens()) {
			String ctrlValue = st.nextToken();
			byte[] ctrlData = EMPTY_BYTES;
			if (st.hasMoreTokens()) {
				codec.setDecodeBuffer(Base64Codec.stringToLatin1Bytes(st.nextToken()));
				codec.runOperation(1);
				ctrlData = codec.getEncodedData();
			}
			values.addElement(Base64Codec.stringToLatin1Bytes(ctrlValue));
			data.addElement(ctrlData);
		}
	}

	/**
	 * Walks the controls until getSubStream throws past the last one; a failure inside one control
	 * skips only that control.
	 */
	private void parseControls(DerStream seq) {
		try {
			DerStream subSeq2 = null;
			for (int i = 0; true; i++) {
				DerStream subSeq = seq.getSubStream(i);
				byte[] oid = subSeq.readElementBytes(0);
				int ctrlData = 1;
				try {
					subSeq2 = subSeq.getSubStream(ctrlData);
				}
				catch (CryptoException e) {}
				// Element 1 may be the boolean criticality (tag 1), in which case the control
				// value is element 2.
				if (subSeq2 != null && subSeq2.getTag() == 1)
					try {subSeq2 = subSeq.getSubStream(++ctrlData);} catch (CryptoException e) {}
				byte[] value = subSeq2!=null ? subSeq.readElementBytes(ctrlData) : EMPTY_BYTES;

				// PagedResultsControl: size ?, cookie
				try {
					// The paged-results value is SEQUENCE{size, cookie}; the cookie at element 1
					// drives the paging loop in onOutputData.
					if (ByteBuilder.equalsBytes(oid, PAGED_RESULTS_OID)) {
						subSeq2.unwrapContents();
						pagingCookie = subSeq2.readElementBytes(1);
						// the paging control is only reported while no paged search is active
						if (pagingControl.tagNumber == 0) {
							responseControls.addElement(oid);
							responseControlValues.addElement(value);
						}
					} else {
						responseControls.addElement(oid);
						responseControlValues.addElement(value);
					}
				} catch (CryptoException x) {}
			}
		} catch (CryptoException eoList) {} // end of list
	}

	/**
	 * Throws error 202 for any index outside the list.
	 */
	private EncodedMessage getAttribute(int attributeIndex) {
		if (attributeIndex < 0 || attributeIndex >= attributes.size()) 
			throw new CryptoException(202, "Invalid LDAPAttributeIndex.");
		return (EncodedMessage) attributes.elementAt(attributeIndex);
	}

	/**
	 * Supplies text for a result code when the server's diagnostic message is empty; codes not
	 * listed give "".
	 */
	private static String resultCodeMessage(int resultCode) {
		switch(resultCode) {
		case 0x00: return "[ok]";
		case 0x01: return "[operations error]";
		case 0x02: return "[protocol error]";
		case 0x03: return "[time limit exceeded]";
		case 0x04: return "[size limit exceeded]";
		case 0x05: return "[false]";
		case 0x06: return "[true]";
		case 0x07: return "[auth method not supported]";
		case 0x08: return "[strong auth required]";
		case 0x10: return "[no such attribute]";
		case 0x11: return "[undefined attribute type]";
		case 0x12: return "[inappropriate matching]";
		case 0x13: return "[constraint violation]";
		case 0x14: return "[attribute or value exists]";
		case 0x15: return "[invalid attribute syntax]";
		case 0x20: return "[no such object]";
		case 0x21: return "[alias problem]";
		case 0x22: return "[invalid dn syntax]";
		case 0x23: return "[is leaf]";
		case 0x24: return "[alias dereferencing problem]";
		case 0x30: return "[inappropriate authentication]";
		case 0x31: return "[invalid credentials]";
		case 0x32: return "[insufficient access rights]";
		case 0x33: return "[busy]";
		case 0x34: return "[unavailable]";
		case 0x35: return "[unwilling to perform]";
		case 0x36: return "[loop detect]";
		case 0x40: return "[naming violation]";
		case 0x41: return "[object class violation]";
		case 0x42: return "[not allowed on non leaf]";
		case 0x43: return "[not allowed on rdn]";
		case 0x44: return "[entry already exists]";
		case 0x45: return "[object class mods prohibited]";
		case 0x50: return "[other]";
		}
		return "";
	}

	/**
	 * Version 3 and later use UTF-8, with trimming when decoding; older versions use Latin-1.
	 */
	private String decodeString(byte[] reply) {
		return protocolVersion >= 3 ? Base64Codec.bytesToTrimmedString(reply) : Base64Codec.bytesToLatin1String(reply);
	}

	private byte[] encodeString(String s) {
		return protocolVersion >= 3 ? Base64Codec.stringToUtf8Bytes(s) : Base64Codec.stringToLatin1Bytes(s);
	}

	// build attribute list; values following an attribute with an empty name belong to that attribute
	private DerStream buildAttributeList(boolean attachValuesToObjectName) {
		DerStream attributeList = new DerStream();
		DerStream attribute = null;
		DerStream setSeq = null;
		EncodedMessage rawAttribute;
		byte[] eachValue;

		int objectVersion = -1;
		for (int i=0; i <= attributes.size(); i++) {
			if (i == attributes.size() || getAttribute(i).getName().length() > 0) {
				// close the previous attribute
				if (setSeq != null) {
					setSeq.tagNumber = 49; // set
					attribute.writeStream(setSeq);
					attribute.tagNumber = 48; // seq
					if (objectVersion != -1) {
						DerStream versionedAttr = new DerStream();
						versionedAttr.writeInteger(objectVersion, 10);
						versionedAttr.writeStream(attribute);
						versionedAttr.tagNumber = 48; // seq
						attributeList.writeStream(versionedAttr);
					} else attributeList.writeStream(attribute);
				}

				attribute = new DerStream();
				setSeq = new DerStream();

				if (i < attributes.size()) {
					attribute.writeOctets(encodeString(getAttribute(i).getName()), 4);
					objectVersion = attachValuesToObjectName ? getAttribute(i).getVersion() : -1;
				}
			}
			if (i < attributes.size()) {
				rawAttribute = getAttribute(i);
				eachValue = rawAttribute.getData();

				// skip empty values for operation 1 when modifyOp is 4
				if (modifyOp == 4 && objectVersion == 1 && (eachValue == null || eachValue.length <= 0)) continue;

				setSeq.writeOctets(eachValue, 4);
			}
		}

		attributeList.tagNumber = 48; // seq
		return attributeList;
	}

	private void setupPagingControl() {
		pagingControl = new DerStream();
		if (pageSize != 0) {
			DerStream controlSeq = new DerStream();

			// build control
			controlSeq.writeInteger(pageSize, 2);
			controlSeq.writeOctets(pagingCookie, 4);
			controlSeq.tagNumber = 48; // seq
			pagingControl.writeOctets(PAGED_RESULTS_OID, 4);
			pagingControl.writeBoolean(false, 1); // criticality
			pagingControl.writeOctets(controlSeq.toEncoded().data, 4);
			pagingControl.tagNumber = 48; // seq
		}
	}

	private void fireListenerEvent() {
		if (listener5 != null) {
			LdapListener l = listener5;
		}
	}

	@Override
	protected final String applyConfig(ConfigProperty cp) {
		if (cp.matchesKey("IgnoreUnidentifiedPackets")) {
			if (cp.valueless) return ""+ignoreUnidentifiedPackets;
			ignoreUnidentifiedPackets = cp.getBoolean();
			return "";
		}
		if (cp.matchesKey("RequestControls")) {
			if (cp.valueless) return controlsToString(requestControls, requestControlValues);
			parseControlSpec(cp.value, requestControls, requestControlValues);
			return "";
		}
		if (cp.matchesKey("ResponseControls")) {
			if (cp.valueless) return controlsToString(responseControls, responseControlValues);
			parseControlSpec(cp.value, responseControls, responseControlValues);
			return "";
		}
		if (cp.matchesKey("MaxAttributes")) {
			if (cp.valueless) return ""+maxAttributes;
			maxAttributes = cp.getInt();
			return "";
		}
		// Both keys set the authentication mechanism that sendRequest reads through getLineLength.
		if (cp.matchesKey("AuthMechanism") || cp.matchesKey("AuthScheme")) {
			if (cp.valueless) return ""+getLineLength();
			setLineLength(cp.getInt());
			return "";
		}
		if (cp.matchesKey("FriendlyGUID")) {
			if (cp.valueless) return ""+friendlyGuid;
			friendlyGuid = cp.getBoolean();
			return "";
		}
		if (cp.matchesKey("FriendlySID")) {
			if (cp.valueless) return ""+(friendlySid);
			friendlySid = cp.getBoolean();
			return "";
		}
		return super.applyConfig(cp);
	}

	// only mechanisms 0 to 3 and 6 are accepted, anything else falls back to 0
	@Override
	public final void setLineLength(int lineLength) {
		super.setLineLength(lineLength == 6 || (lineLength >= 0 && lineLength < 4) ? lineLength : 0);
	}

	@Override
	public final void logNumbered(int listenerEventCode, String listenerParams) {
		if (listener5 != null) {
			LdapListener l = listener5;
		}
	}

	@Override
	public final void setListener(Object l) {
		// A listener of this type is also kept locally, and every listener still goes to the
		// superclass.
		if (l instanceof LdapListener) listener5 = (LdapListener) l;
		super.setListener(l);
	}

	@Override
	public final void onTrace(String protocolCmd, int level, String response) {
	}

	@Override
	public final void onErrorCode(int statusType, String message) {
	}

	@Override
	public final void onCloseStatus(int closeReason, String stateMsg) {
	}

	/**
	 * Decodes every complete message in berReader; a CryptoException goes to onError and stops
	 * processing the remaining messages in this call.
	 */
	@Override
	public final void onOutputData(byte[] data, boolean urgent) {
		DerStream reply;
		berReader.appendData(data);

		try {
			DerStream resultParams;
			while (berReader.hasMoreElements()) {
				if (!isConnected()) return;
				reply = berReader.readNextStream();

				// The message id comes first and is checked against the pending request when
				// unidentified packets are ignored.
				int i = reply.readInteger();
				// drop packets that do not answer the pending request
				if (ignoreUnidentifiedPackets && pendingFlag != null && (pendingFlag.value != i || pendingFlag.flag == true)) continue;

				// The protocol operation is element 1, and its tag selects the handling below.
				resultParams = reply.getSubStream(1);
				int type = resultParams.tagNumber;

				switch(type) {
					case 97: // bind
					case 101: // search done
					case 103: // modify
					case 105: // add
					case 107: // delete
					case 109: // modDn
					case 111: // compare
						// LDAPResult layout: code, matched DN, diagnostic message, then an
						// optional referral at element 3.
						resultCode = resultParams.readInteger();
						matchedDn = decodeString(resultParams.readElementBytes(1));
						errorMessage = decodeString(resultParams.readElementBytes(2));
						if (errorMessage.length() == 0) errorMessage = resultCodeMessage(resultCode);

						// Result code 14 means the SASL bind is still in progress; the server
						// credentials at element 3 are kept for the next bind request, and the
						// request is marked answered.
						if (resultCode == 14) { // SASL bind in progress
							saslCredentials = resultParams.readElementBytes(3);
							if (pendingFlag != null) pendingFlag.flag = true;
							break;
						}
						try {
							// A missing referral makes reading throw, and that is ignored.
							readResultStrings(101, resultParams.getSubStream(3));
						} catch (Exception x) {}

						// Search-done is not completed here; the second switch decides that once
						// the paging cookie is known.
						if (type != 101) {
							results = new Vector();
							if (pendingFlag != null) pendingFlag.flag = true;
						}
						break;
					case 100: // search entry
						{
							// For an entry, matchedDn holds the entry DN and attributes are
							// replaced by its values.
							matchedDn = decodeString(resultParams.readElementBytes(0));
							parseAttributes(resultParams.getSubStream(1));
							fireListenerEvent();
						}
						break;
					case 115: // search reference
						readResultStrings(115, resultParams);
						break;
					case 120: // extended
						resultCode = resultParams.readInteger();
						matchedDn = decodeString(resultParams.readElementBytes(1));
						errorMessage = decodeString(resultParams.readElementBytes(2));
						if (errorMessage.length() == 0) errorMessage = resultCodeMessage(resultCode);

						try {
							extendedOid = resultParams.readElementBytes(3);
						} catch (CryptoException e) {
							extendedOid = EMPTY_BYTES;
						}
						try {
							extendedValue = resultParams.readElementBytes(4);
						} catch (CryptoException e) {
							extendedValue = EMPTY_BYTES;
						}
						// Only in state 1 is the reply taken as the StartTLS answer: a different
						// OID or a non-zero code records error 336, and success starts SSL and
						// sets state 2, which ends the wait in finishIfIdle.
						if (tlsState == 1) {
							// answer to StartTLS
							if (extendedOid.length != 0 && !ByteBuilder.equalsBytes(extendedOid, START_TLS_OID)) {
								setError(new CryptoException(336, "Protocol error."));
							} else if (resultCode != 0) {
								String tlsException = "Cannot establish secure connection. Server error code [" + resultCode + "]";
								setError(new CryptoException(336, tlsException));
							} else {
								startSsl();
								tlsState = 2;
							}
							extendedOid = extendedValue = EMPTY_BYTES;
						} else {
							charsetSettings.decodeBytes(extendedOid);
							byte[] value = extendedValue;
						}
						if (pendingFlag != null) pendingFlag.flag = true;
						break;
					default:
						// An unknown operation tag records error 336 and drops the connection.
						resultCode = 336;
						errorMessage = "unknown response type: " + resultParams.tagNumber + ".";
						setError(new CryptoException(336, "LDAP protocol error. " + errorMessage));
						connectOrDisconnect(false, false);
						break;
				}

				switch(type) {
					case 97: case 103: case 105: case 107: case 109: case 111:
						// Controls are optional element 2 of the message.
						try {parseControls(reply.getSubStream(2));} catch (CryptoException x) {}
						break;
					case 101:
						// Reset first, so a reply without a paging control counts as the last
						// page.
						pagingCookie = EMPTY_BYTES;
						try {parseControls(reply.getSubStream(2));} catch (CryptoException x) {}

						// An empty cookie ends paging: the control is rebuilt with an empty cookie
						// so a later search starts over, and the request is marked answered.
						if (pagingCookie.length <= 0) {
							setupPagingControl();
							results = new Vector();
							if (pendingFlag != null) pendingFlag.flag = true;
							break;
						}

						boolean[] stopPaging = {false};
						if (pagingControl.tagNumber == 0 || stopPaging[0]) {
							if (pendingFlag != null) pendingFlag.flag = true;
							break;
						}

						// request the next page with the original attribute names
						setupPagingControl();
						try {
							useRequestAttrs = true;
							sendRequest(3, null);
						} finally {
							useRequestAttrs = false;
						}
						break;
				}
			}
		} catch (CryptoException ce) {
			onError(ce);
		}

		// Bytes of messages already handled are dropped, while a partial message stays in
		// berReader for the next call.
		berReader.discardConsumed();
	}

	@Override
	final void finishIfIdle() {
		super.finishIfIdle();
		// Connection mode 2 negotiates TLS on the open connection with an extended StartTLS
		// request.
		if (connectionMode == 2) {
			// explicit TLS: send StartTLS and wait for the answer
			extendedOid = START_TLS_OID;
			extendedValue = EMPTY_BYTES;
			tlsState = 1;

			setAutoFlush(true);
			try {
				// With a zero timeout, no flag is created and sendRequest returns without waiting;
				// the loop below still waits on tlsState.
				pendingFlag = timeout != 0 ? new FlaggedInt(messageId) : null;
				sendRequest(10, pendingFlag);
			} catch (CryptoException e) {
				// Error 336 from sending is rethrown with a message naming the explicit SSL
				// failure.
				if (e.getErrorCode() == 336)
					throw new CryptoException(336, "Explicit SSL Failed. Protocol Error.");
				throw e;
			}

			while (tlsState == 1) {
				if (!isConnected()) throw new CryptoException(336, "Explicit SSL Failed. Protocol Error.");
				sleepRemaining();
			}
		}
	}

	@Override
	final void pushThread() {
		super.pushThread();

		// A new thread starts with no TLS negotiation pending.
		tlsState = 0;
	}

	@Override
	public final void setAutoFlush(boolean flush) {
		super.setAutoFlush(flush);

		// Processes any bytes already buffered in berReader once output is flushed.
		if (isConnected()) onOutputData(EMPTY_BYTES, false);
	}
}
