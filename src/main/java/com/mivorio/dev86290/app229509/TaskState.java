/*
 * Values a background task's state takes, from PENDING through RUNNING to an outcome.
 */
package com.mivorio.dev86290.app229509;

/**
 * State of a background task such as a playlist load or expansion.
 */
public enum TaskState
{
  PENDING,
  RUNNING,
  CANCELLED,
  ERROR,
  DONE
}
