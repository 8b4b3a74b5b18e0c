/*
 * Holds one shared ConstructorToken, created when this class is initialized.
 */
package com.mivorio.dev86290.app229509;

final class ConstructorTokenHolder {
	public static final ConstructorToken instance = new ConstructorToken((byte) 0);
}
