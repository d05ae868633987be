/*
 * Sorts File objects by last-modified time with the newest first, because both branches compare
 * b's timestamp against a's; the order field only picks between a boxed and a primitive comparison
 * that give the same sign.
 */
package app.bridge;

import java.io.File;
import java.util.Comparator;

public final class FileAgeComparator implements Comparator {
    public final int order;

    public FileAgeComparator(int order) {
        this.order = order;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch(order) {
            case 0:  {
                File ba = (File)b;
                File aa = (File)a;

                Long valA = ba.lastModified();
                Long valB = aa.lastModified();

                // For a modified at 100 and b at 200, valA is 200 and valB is 100, so the result
                // is positive and a sorts after b.
                return valA == valB ? 0 : valA.compareTo(valB);
            }
            default: {
                File ba = (File)b;
                File aa = (File)a;

                long valA = ba.lastModified();
                long valB = aa.lastModified();
                return Long.compare(valA, valB);
            }
        }
    }
}
