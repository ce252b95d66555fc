package crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * DER OBJECT IDENTIFIER (tag 6). Decoding turns the content octets into the dotted string in oid,
 * and encoding turns oid back into octets.
 */
class ObjectIdentifier extends AsnValue {

	String oid;

	public ObjectIdentifier() {
		super();
		tag = 6;
	}

	private static final int MaxObjID = 255;

	@Override
	protected final void onComplete() {

		// Empty content cannot hold even the first combined subidentifier, so it is rejected.
		if (length == 0) {
			throw new CryptoException(446, "Error decoding.");
		}

		// split elements out
		int[] octetArray = new int[MaxObjID];

		int runSum = 0;
		int runLength = length;
		int valueIndex = 0;
		// Slot 0 is left free because the first subidentifier holds two arcs; they are split into
		// slots 0 and 1 after the loop.
		int index = 1;

		while (runLength > 0) {

			runSum = 0;

			// Read one subidentifier as base-128 digits
			while (true) {
				int currentByte = value[valueIndex++] & 0xFF;
				// If any of the top 7 bits is already set, the next 7-bit shift would overflow 32
				// bits.
				if ((runSum & 0xfe000000) != 0)
					throw new CryptoException(446,
							"Error decoding: subidentifier too loong.");
				// Example: bytes 0x86 0x48 give (6 << 7) + 0x48 = 840.
				runSum = (runSum << 7) + (currentByte & ~0x80);
				runLength--;

				// Check the top bit
				if ((currentByte & 0x80) == 0)
					break;
			}

			// Slot 0 is reserved, so at most 254 subidentifiers fit.
			if (index == MaxObjID)
				throw new CryptoException(446,
						"Error decoding: MaxObjID value (" + MaxObjID + ") has been reached.");

			octetArray[index++] = runSum;
		}

		// ... handle root branch
		int[] arr = new int[index];
		System.arraycopy(octetArray, 0, arr, 0, index);
		// The first subidentifier is 40 * first + second. For example, 42 splits into 1 and 2.
		int second = arr[1];
		if (second >= 0 && second < 80) {
			arr[0] = second / 40;
			arr[1] = second % 40;
		} else {
			arr[0] = 2;
			arr[1] = second - 80;
		}

		StringBuffer sb = new StringBuffer();
		for (int i=0,l=arr.length; i<l; ++i) {
			// convert to unsigned
			sb.append(arr[i] & 0xFFFFFFFFL);
			if (i < (l-1))
				sb.append('.');
		}
		oid = sb.toString();
	}

	/*
	 * Encodes the dotted OID string and writes it, preceded by the OID tag
	 * and the length, to the DER stream.
	 */
	@Override
	public final void encodeValue(DerStream dest) {
		String myOID = oid;

		String oid = myOID;

		int[] octetArray = new int[MaxObjID];

		// 1. Parse it out (1.2.3.4.5)
		int next = 0;
		int count = 0;
		int e = oid.length();

		// Any run of non-digits separates arcs, so "1.2.3" and "1 2 3" parse alike.
		for (int i=0; i<e;) {		// move to numeric
			while ((i<e) && (!Character.isDigit(oid.charAt(i)))) {
				++i;
			}
			// step this element out
			next = i;
			while ((next<e) && (Character.isDigit(oid.charAt(next)))) {
				++next;
			}

			if (i != next) {
				octetArray[count++] = (int)Long.parseLong(oid.substring(i,next));
				i = next;
			} else {
				i = next;
			}
		}
		// trim to length
		int[] ops = new int[count];
		System.arraycopy(octetArray, 0, ops, 0, ops.length);

		// 2. Massage to correct values.
		int pos = 0;
		int x;
		int valueLen = ops.length;

		ByteArrayOutputStream psBuf = new ByteArrayOutputStream();

		if (valueLen<2) {
			psBuf.write(0);
			pos = 1;
		} else {
			int num,val;
			// The first two arcs merge into one value, so 1.2 becomes 42.
			val = ops[pos++]*40;
			x = ops[pos++];
			val += x;
			num = val;
			psBuf.write(num);
		}

		while (pos < valueLen) {		// loop through the array
			int mask,top;
			int num,ss,bitPos;
			int ival;

			x = pos++;

			// find the highest non-zero 7-bit group
			ival = ops[x];

			// The scan ends with top holding the mask of the highest non-zero 7-bit group and ss
			// holding its shift. The mask becomes 0 after the 4-bit group at bit 28.
			mask = top = 127;
			ss = 0;
			bitPos = 0;
			while (mask != 0) {
				if ((ival & mask)!=0) {
					top = mask;
					ss  = bitPos;
				}
				mask <<=7;
				bitPos += 7;
			}

			// Every group above the lowest is written with 0x80 set to mark continuation. For
			// example, 840 becomes 0x86 0x48.
			while (top != 127) {
				// Shifting the 4-bit mask 0xF0000000 right by 7 gives 0x01E00000, so the full mask
				// for bits 21-27 is restored here.
				if (top == 0x01E00000)
					top = 0x0FE00000;
				num = ival & top;
				num = num >>> ss;
				num |= 0x80;
				psBuf.write(num);

				ss -= 7;
				top = top >>> 7;		// unsigned shift
			}

			num = ival & top;
			psBuf.write(num);
			}

		byte [] self4 = psBuf.toByteArray();

		// 3. write it to the destination buffer
			try {
				DerStream.writeTagAndLength(dest.output, 6, self4.length);
				dest.output.write(self4);

			} catch (IOException io) {
			throw new CryptoException(io);
			}
	}

}
