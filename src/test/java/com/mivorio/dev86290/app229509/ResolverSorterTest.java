/*
 * Tests ResolverSorter.sort. It gives each ResolveScore a score from ResolveUsage entries, each a
 * component and a weight, then reorders the list highest first. The asserts show the newest usage
 * counting its full weight, and each older usage of a package in the list counting 0.95 times the
 * one before. Usages of packages not in the list are skipped without decaying the factor.
 */
package com.mivorio.dev86290.app229509;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResolverSorterTest {
    private final ResolverSorter sorter = new ResolverSorter(null, (byte) 0);

    /**
     * Only activityInfo.packageName is set. The usages name a ".Share" class in the same package,
     * so scores and usages can only be matched by package.
     */
    private static ResolveScore score(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        return new ResolveScore(info);
    }

    private static ResolveUsage use(String packageName, float weight) {
        return new ResolveUsage(new ComponentName(packageName, packageName + ".Share"), weight);
    }

    @Test
    public void ranksScoresByWeightedRecentUsage() {
        ResolveScore a = score("a"), b = score("b"), c = score("c");
        List scores = new ArrayList(Arrays.asList(c, b, a));
        // oldest first: a twice, then b
        sorter.sort(scores, Arrays.asList(use("a", 1f), use("a", 1f), use("b", 1f)));
        assertArrayEquals(new Object[] {a, b, c}, scores.toArray());
        // Scanned newest first: b gets 1, then a gets 0.95 and then 0.95 × 0.95 = 0.9025, giving a
        // 1.8525 and the order a, b, c.
        assertEquals(0.95f + 0.9025f, a.score, 1e-5f);
        assertEquals(1f, b.score, 1e-5f);
        assertEquals(0f, c.score, 0f);
    }

    @Test
    public void newestUsageCountsFullyOlderOnesDecayOnlyOnMatchesAndWeightsScale() {
        ResolveScore a = score("a"), b = score("b");
        List scores = new ArrayList(Arrays.asList(a, b));
        // the unknown package between them does not shrink the factor
        List usages = Arrays.asList(use("a", 2f), use("gone", 1f), use("b", 1f));
        sorter.sort(scores, usages);
        // b, the newest, gets factor 1. "gone" is skipped, so a gets weight 2 × 0.95 = 1.9. Had
        // "gone" decayed the factor, a would get 2 × 0.9025 = 1.805.
        assertEquals(1.9f, a.score, 1e-5f);
        assertArrayEquals(new Object[] {a, b}, scores.toArray());
        // sorting again starts from zero
        sorter.sort(scores, usages);
        assertEquals(1.9f, a.score, 1e-5f);
        assertEquals(1f, b.score, 1e-5f);
    }
}
