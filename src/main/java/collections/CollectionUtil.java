/*
 * Copies collections into fresh ArrayLists, sorted on request, that are independent of the source.
 */
package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public final class CollectionUtil {
    private CollectionUtil() {
    }

    // A copy that stays the same while the source changes.
    public static <T> List<T> snapshotList(Collection<T> items) {
        return new ArrayList<>(items);
    }

    public static <T> List<T> sortedCopy(Collection<T> items, Comparator comparator) {
        List<T> sorted = new ArrayList<>(items);
        // List.sort with a null comparator falls back to natural ordering.
        sorted.sort(comparator);
        return sorted;
    }
}
