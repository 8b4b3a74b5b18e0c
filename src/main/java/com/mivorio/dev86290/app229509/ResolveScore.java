package com.mivorio.dev86290.app229509;

import android.content.pm.ResolveInfo;

/**
 * A share target with its score; sorts higher scores first.
 */
final class ResolveScore
  implements Comparable
{
  final ResolveInfo resolveInfo;
  float score;

  ResolveScore(ResolveInfo resolveInfo)
  {
    this.resolveInfo = resolveInfo;
  }

  @Override
  public final int compareTo(Object other)
  {
    return Float.compare(((ResolveScore)other).score, this.score);
  }
}
