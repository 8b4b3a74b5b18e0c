package com.mivorio.dev86290.app229509;

import java.util.List;

/**
 * Orders share targets by their history.
 */
interface ScoreSorter
{
  // scores: ResolveScore items, reordered in place; usages: ResolveUsage items, oldest first
  void sort(List scores, List usages);
}
