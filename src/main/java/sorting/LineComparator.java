/*
 * Orders line items by their string ids, compared lexicographically, so an id of "10" sorts before
 * "9".
 */
package sorting;

import com.lornelix.common.data.HenLineItem;

import java.util.Comparator;

/** Orders lines by id; every kind orders alike. */
public final class LineComparator implements Comparator<HenLineItem> {
    public final int kind;

    public LineComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(HenLineItem a, HenLineItem b) {
        return a.getId().compareTo(b.getId());
    }
}
