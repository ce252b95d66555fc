package crypto;

import java.security.SecureRandom;

public final class SecureRandomSource
extends ByteSink {
    private SecureRandom random = null;

    public SecureRandomSource() {
        this.random = new SecureRandom();
    }

    /**
     * Overwrites the whole given array with random bytes rather than consuming it.
     */
    @Override
    public final void write(byte[] byArray) {
        this.random.nextBytes(byArray);
    }
}
