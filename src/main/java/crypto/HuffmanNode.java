package crypto;

/**
 * Utility class for huffman encoder.
 */

final class HuffmanNode {

  public HuffmanNode(int weight, int symbol) {
    this.weight = (int)weight;
    this.symbol = symbol;
    this.left = (HuffmanNode)null;
    this.right = (HuffmanNode)null;
  }

  public HuffmanNode(HuffmanNode leftnode1, HuffmanNode rightnode1) {
    this.left = leftnode1;
    this.right = rightnode1;
    this.weight = leftnode1.weight + rightnode1.weight;
    // -1 marks an internal node; only leaves are written into result.
    this.symbol = -1; /* Error if this is the symbol */
  }

  /**
   * Writes each leaf's depth at result[symbol]. It recurses on left children and loops down right
   * ones, since internal nodes always have both. Two leaves under the root both get 1.
   */
  public final void assignCodeLengths(byte[] result, int depth) {
    HuffmanNode cur = this;

    /* Recurse into the left children while walking down the right spine. */
    while (cur.left != (HuffmanNode)null) {
      cur.left.assignCodeLengths(result, depth + 1);
      cur = cur.right;
      depth++;
    }
    result[cur.symbol] = (byte)depth;
  }

  public int weight;
  public int symbol;

  public HuffmanNode left;

  public HuffmanNode right;
}
