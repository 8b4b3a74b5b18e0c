package com.mivorio.dev86290.app229509;

import android.content.ComponentName;

/**
 * One past use of a share target, with its weight.
 */
final class ResolveUsage
{
  final ComponentName component;
  final float weight;

  ResolveUsage(ComponentName component, float weight)
  {
    this.component = component;
    this.weight = weight;
  }
}
