/*
 * Adds four fragments in separate transactions so they take indices 0 to 3, then removes the
 * fragments at indices 1 and 3, in that order. After FragmentTransactionBugFixHack.reorderIndices,
 * two fragments are added, and the first must get index 1 and the second index 3. The test sits in
 * android.support.v4.app so it can read the package-private Fragment.mIndex.
 */
package android.support.v4.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * After fragments are removed, new fragments take the freed indices; once the indices are
 * reordered, they take them in ascending order, so later fragments get higher indices.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentTransactionBugFixHackTest {

    @Test
    public void freedIndicesAreHandedOutInAscendingOrder() {
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get()
                .getSupportFragmentManager();
        Fragment[] fragments = new Fragment[4];
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = new Fragment();
            fm.beginTransaction().add(fragments[i], "f" + i).commit();
            // Executing after each commit makes every fragment active before the next one is
            // added, so they get indices 0, 1, 2 and 3 in order.
            fm.executePendingTransactions();
        }
        fm.beginTransaction().remove(fragments[1]).commit();
        fm.executePendingTransactions();
        // Index 1 is freed before index 3.
        fm.beginTransaction().remove(fragments[3]).commit();
        fm.executePendingTransactions();

        FragmentTransactionBugFixHack.reorderIndices(fm);

        Fragment first = new Fragment();
        fm.beginTransaction().add(first, "first").commit();
        fm.executePendingTransactions();
        Fragment second = new Fragment();
        fm.beginTransaction().add(second, "second").commit();
        fm.executePendingTransactions();
        // Ascending order means the lower freed index 1 goes first, even though index 3 was the
        // most recently freed.
        assertEquals(1, first.mIndex);
        assertEquals(3, second.mIndex);
    }
}
