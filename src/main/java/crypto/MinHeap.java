package crypto;

/**
 * Get a minimum value, or put a new one in. Values notionally stored in a binary
 * balanced with binary tree, but efficiently implemented in an array
 *
 */
final class MinHeap {
  public int size = 0;
  /**
   * Missing children weigh this, so they never win a comparison. Real weights must stay below it.
   */
  public static int INFINITY = 50000000; /* Massive weight */

  HuffmanNode[] nodes = null;

  /**
   * Only nonzero weights become nodes, with the array index as the symbol. size is the capacity
   * and must cover every nonzero weight plus later inserts.
   */
  public MinHeap(short[] weights, int size) {
    this.nodes = new HuffmanNode[size];
    int nodecount = 0;
    this.size = 0;

    for (int i = 0; i < weights.length; ++i) {
      if (weights[i] != 0) {
        nodes[nodecount++] = new HuffmanNode((int)weights[i], i);
      }
    }

    this.size = nodecount;
    if (this.size < 2) {
      throw new CryptoException(132 , "Trivial heap exception.");
    }
    // Bottom-up build from the last parent. For example, 5 nodes start at index 1.
    int i = (this.size / 2) - 1; /* Start past the last leaf. */

    while (i >= 0) {
      siftDown(i);
      --i;
    }
  }

  private void siftDown(int i) {
    for (; ; ) {
      int j;
      int jweight;
      int leftweight;
      int rightweight;

      /* Special infinity weight used so we only need to check both children
       * weights once each for each node.
       */
      leftweight = (i * 2 + 1 < size)
                   ? nodes[i * 2 + 1].weight
                   : INFINITY;
      rightweight = (i * 2 + 2 < size)
                    ? nodes[i * 2 + 2].weight
                    : INFINITY;
      j = (leftweight < nodes[i].weight)
          ? (2 * i) + 1
          : i;
      // Ties keep the parent in place, so equal weights are never swapped.
      j = (rightweight < nodes[j].weight)
          ? (2 * i) + 2
          : j;

      /* ensure that nodes are in correct order */
      if (j != i) {
        HuffmanNode t = nodes[i];

        nodes[i] = nodes[j];
        nodes[j] = t;
        i = j;
        continue;
      }
      break;
    }
  }

  public final HuffmanNode extractMin() {
    if (size <= 0) {
      throw new CryptoException(199, "extract attempted of empty heap");
    }
    HuffmanNode ret = nodes[0];
    /* Move the last (deepest layer, rightmost) entry to the top of the heap. */
    nodes[0] = nodes[size - 1];
    size -= 1;
    siftDown(0);
    return ret;
  }

  public final void insert(HuffmanNode toInsert) {
    if (size == nodes.length) {
      throw new CryptoException(199, "heap too large");
    }

    size += 1;
    int i = size - 1;

    // Strict > places a new node below existing nodes of equal weight.
    for (; i > 0 && nodes[(i - 1) / 2].weight > toInsert.weight; i = (i - 1) / 2) {
      nodes[i] = nodes[(i - 1) / 2];
    }
    nodes[i] = toInsert;
  }
}
