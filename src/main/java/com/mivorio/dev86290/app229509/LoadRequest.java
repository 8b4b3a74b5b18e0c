package com.mivorio.dev86290.app229509;

/**
 * Request for a drawable
 */
final class LoadRequest {

	/**
	 * The owner.
	 */
	final DrawableLoader owner;
	
	/**
	 * the destination/target
	 */
	public DrawableTarget target;
	/**
	 * The resource id to request
	 */
	public int resourceId;
	
	/**
	 * Ctor.
	 * @param owner owner
	 */
	private LoadRequest(final DrawableLoader owner) {
		this.owner = owner;
	}

	/**
	 * The byte argument is ignored; it gives package code access to the private constructor.
	 */
	LoadRequest(final DrawableLoader owner, final byte unused) {
		this(owner);
	}
	
}
