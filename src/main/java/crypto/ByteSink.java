/*
 * Abstract destination that accepts whole byte arrays through one write method.
 */
package crypto;

public abstract class ByteSink {

        public abstract void write(byte[] buffer);
    }
