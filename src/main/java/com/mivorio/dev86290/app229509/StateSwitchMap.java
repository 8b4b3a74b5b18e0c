/*
 * Maps enum ordinals to small case numbers for switches. LOAD_STATE gives 1 to 3 to the three
 * error states, and REPEAT_MODE gives 1 to 3 to off, one track and all tracks. Every other ordinal
 * maps to 0.
 */
package com.mivorio.dev86290.app229509;

final class StateSwitchMap
{
  static final int[] LOAD_STATE = new int[LoadState.values().length];
  static final int[] REPEAT_MODE;

  static
  {
    try
    {
      // Each entry has its own try block, so a missing enum constant leaves only that slot at 0.
      LOAD_STATE[LoadState.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      LOAD_STATE[LoadState.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      LOAD_STATE[LoadState.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    REPEAT_MODE = new int[RepeatMode.values().length];
    try
    {
      REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
  }
}
