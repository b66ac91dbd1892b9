/*
 * Stand-in for the sibling module's list utilities: hands a list on in chunks of a given size.
 */
package kd.opmc.pbs.common.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ListUtils {
    public static <T> void excute(List<T> list, int batchSize, Consumer<List<T>> action) {
        for (int from = 0; from < list.size(); from += batchSize) {
            action.accept(new ArrayList<>(list.subList(from, Math.min(list.size(), from + batchSize))));
        }
    }
}
