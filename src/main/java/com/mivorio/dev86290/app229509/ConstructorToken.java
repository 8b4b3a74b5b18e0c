/*
 * Instances can only be created inside this package, through the byte constructor.
 */
package com.mivorio.dev86290.app229509;

public final class ConstructorToken {
	
	private ConstructorToken() {
	}

	ConstructorToken(byte unused) {
		this();
	}
}
