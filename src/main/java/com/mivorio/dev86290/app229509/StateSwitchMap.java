package com.mivorio.dev86290.app229509;

/**
 * Maps enum ordinals to case numbers 1 to 3. Unlisted constants stay 0, which falls to the default
 * case.
 */
final class StateSwitchMap
{
  static final int[] $SwitchMap$com$mivorio$dev86290$app229509$LoadState = new int[LoadState.values().length];
  static final int[] $SwitchMap$com$mivorio$dev86290$app229509$RepeatMode;

  static
  {
    // NoSuchFieldError is swallowed, so a missing constant only drops its entry instead of failing
    // class setup.
    try
    {
      $SwitchMap$com$mivorio$dev86290$app229509$LoadState[LoadState.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev86290$app229509$LoadState[LoadState.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev86290$app229509$LoadState[LoadState.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
    $SwitchMap$com$mivorio$dev86290$app229509$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev86290$app229509$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev86290$app229509$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev86290$app229509$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e)
    {
    }
  }
}
