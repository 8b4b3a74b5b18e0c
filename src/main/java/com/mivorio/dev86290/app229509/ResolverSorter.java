/*
 * Ranks resolve candidates by recent use. Scores are reset to zero, each usage adds its weight to
 * its package's score with decay, and the list is then sorted by the scores' natural order.
 */
package com.mivorio.dev86290.app229509;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ResolverSorter
  implements ScoreSorter
{
  final ResolverSource source;
  private final Map packageToScore;

  private ResolverSorter(ResolverSource source)
  {
    this.source = source;
    this.packageToScore = new HashMap();
  }

  ResolverSorter(ResolverSource source, byte unused)
  {
    this(source);
  }

  @Override
  public final void sort(List scores, List usages)
  {
    this.packageToScore.clear();
    int i = 0;
    int count = scores.size();
    while (i < count)
    {
      ResolveScore score = (ResolveScore)scores.get(i);
      score.score = 0.0F;
      // When candidates share a package, only the last one stays in the map, so the earlier ones
      // keep a score of zero.
      this.packageToScore.put(score.resolveInfo.activityInfo.packageName, score);
      i++;
    }
    // newest usage counts fully, each older one a little less
    float factor = 1.0F;
    // Walking from the end, the last usage gets factor 1, the next 0.95, then 0.9025, so three
    // weight-1 uses of one package total 2.8525. Unmatched usages leave the factor as it is.
    for (int k = -1 + usages.size(); k >= 0; k--)
    {
      ResolveUsage usage = (ResolveUsage)usages.get(k);
      ResolveScore score = (ResolveScore)this.packageToScore.get(usage.component.getPackageName());
      if (score != null)
      {
        score.score = (factor * usage.weight + score.score);
        factor *= 0.95F;
      }
    }
    Collections.sort(scores);
  }
}
