/*
 * Subclass of f whose a(texture, buffer) override does nothing with either argument.
 */
package org.webrtc.videoengine.a;

import java.util.List;

public final class b_2 extends f {

    @Override
    public final void a(org.webrtc.videoengine.e texture, List buffer) {
        /* No-op. */
    }
}
