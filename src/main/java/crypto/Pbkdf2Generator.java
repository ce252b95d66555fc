/*
 * Derives a key of keyLength/8 bytes by running a MAC, keyed with the password, over the salt plus
 * a 4-byte block index, and XOR-folding every round's MAC output into that block. Setters fill the
 * shared fields first. deriveKey then reads them, stores the result in derivedKey and returns it.
 */
package crypto;

public final class Pbkdf2Generator {
  private static byte[] EMPTY = new byte[0];
  private int iterations;
  private int keyLength;
  private byte[] derivedKey;
  private String algorithm = "HMACSHA1";
  private byte[] password = new byte[0];
  private byte[] salt = new byte[0];

  /**
   * Sets the round count that deriveKey reads for each output block to one.
   */
  public final void resetIterations() {
    this.iterations = 1;
  }

  public final void setKeyLength(int keyLength) {
    this.keyLength = keyLength;
  }

  public final void setAlgorithm(final String algorithm) {
    this.algorithm = algorithm;
  }

  public final void setPassword(final byte[] password) {
    this.password = password;
  }

  /**
   * Derives the key: each output block is the XOR of the chained MAC
   * results of salt and block index over the configured iterations.
   */
  public final byte[] deriveKey() throws ConnectionException {

    EncodedValue mac = CipherFactory.getMac(this.algorithm);

    byte[] password = this.password;
    byte[] salt = this.salt;
    int iterations = this.iterations;
    // keyLength is read as bits, so i is the output byte count; for example, 256 gives 32 bytes.
    int i = keyLength / 8;

    int j = CipherFactory.getKeyLength(mac) / 8;

    derivedKey = new byte[i];
    if (i > (Math.pow(2D, 32D) - 1) * j) {
      throw new CryptoException(200, "derived key too long");
    }
    // A null password or salt is treated as an empty array.
    if (password == null) password = EMPTY;
    if (salt == null) salt = EMPTY;

    int k = i / j + (i % j > 0 ? 1 : 0), m = 0;

    byte[] output = new byte[k * j];
    byte[] block;
    byte[] xorSum;
    for (int n = 0; n < k; ++n) {
      int blockIndex = n + 1;
      block = new byte[salt.length + 4];
      NetUtils.copyBytes(salt, 0, block, 0, salt.length);

      block[salt.length + 0] = (byte) (blockIndex & 0xFF000000);
      block[salt.length + 1] = (byte) (blockIndex & 0xFF0000);
      block[salt.length + 2] = (byte) (blockIndex & 0xFF00);
      block[salt.length + 3] = (byte) (blockIndex & 0xFF);
      xorSum = new byte[CipherFactory.getKeyLength(mac) / 8];
      // Each round feeds the previous MAC output back as input, so after round one block holds a
      // digest instead of the salt and index.
      for (int round = 0; round < iterations; ++round) {
        mac.reset();

        CipherFactory.setMacKey(mac, password);

        mac.transform(block, block.length);
        block = CipherFactory.getKeyBytes(mac);
        for (int pos = 0; pos < xorSum.length; ++pos) {
          xorSum[pos] = (byte) (xorSum[pos] ^ block[pos]);
        }
      }

      NetUtils.copyBytes(xorSum, 0, output, m, xorSum.length);
      m += j;
    }

    // Only the first i bytes are kept, dropping the padding of the last block.
    NetUtils.copyBytes(output, 0, this.derivedKey, 0, i);
    return this.derivedKey;
  }
}
