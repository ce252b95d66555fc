package crypto;

import java.util.Set;

/**
 * Adds the Set contract to MappedCollection. Both arguments pass through unchanged.
 */
abstract class SetWrapper
extends MappedCollection
implements Set {
    public SetWrapper(Set set, boolean bl) {
        super(set, bl);
    }
}
