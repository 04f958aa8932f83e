package android.support.v4.app;

import java.util.Collections;

/**
 * Lives in the support library's package to reach FragmentManagerImpl's package-private state
 * (support-v4 23.1.1).
 *
 * After a restore, the free fragment indices (mAvailIndices) are in no particular order, and
 * makeActive hands out the LAST entry of that list to the next new fragment. So fragments added
 * later could get lower indices than fragments added before them, and the manager (which walks
 * mActive by index) would then treat them out of their adding order. Sorting the list in
 * descending order makes new fragments get ascending indices again.
 */
public class FragmentTransactionBugFixHack {

    /**
     * Only affects fragments made active after the call; indices already in use stay as they are.
     */
    public static void reorderIndices(FragmentManager fragmentManager) {
        // Other FragmentManager implementations carry no mAvailIndices, so they are left
        // untouched.
        if (!(fragmentManager instanceof FragmentManagerImpl)) {
            return;
        }
        FragmentManagerImpl fragmentManagerImpl = (FragmentManagerImpl) fragmentManager;
        // A null list or a single free index has nothing to order.
        if (fragmentManagerImpl.mAvailIndices != null && fragmentManagerImpl.mAvailIndices.size() > 1) {
            // E.g. [2, 5, 0] becomes [5, 2, 0]; taking from the end then hands out 0, 2, 5.
            Collections.sort(fragmentManagerImpl.mAvailIndices, Collections.<Integer>reverseOrder());
        }
    }
}
