/*
 * Adds no members to CancellableRequest; a task is cancelled only through cancel(boolean).
 */
package com.mivorio.dev86290.app229509;

public interface CancellableTask extends CancellableRequest {
}
