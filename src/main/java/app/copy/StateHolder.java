/*
 * Boxes one StringTriple; clone() builds a new holder around a cloned triple, and the no-argument
 * constructor starts from a new StringTriple.
 */
package app.copy;

import crypto.StringTriple;

public final class StateHolder implements Cloneable {
	StringTriple state;

	public StateHolder() {
	  state = new StringTriple();
	}

	StateHolder(StringTriple s) {
	state = s;
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
	return new StateHolder((StringTriple)state.clone());
	}
}
