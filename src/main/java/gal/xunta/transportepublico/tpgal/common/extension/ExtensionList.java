/*
 * Static list helpers. remove deletes matching elements from the passed list in place and returns
 * that same list. map builds a new list and skips null results. joinToString hands off to
 * Android's TextUtils.join. Condition and Mapper are the single-method callbacks that remove and
 * map take.
 */
package gal.xunta.transportepublico.tpgal.common.extension;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ExtensionList
{
    /**
     * Matches are collected first and removed after the loop, because removing inside the for-each
     * would throw ConcurrentModificationException. removeAll goes by equals, so any element equal
     * to a match is removed as well.
     */
    public static <T> List<T> remove(List<T> list, Condition<T> condition) {
        List<T> elements = new ArrayList<>();

        for (T element : list) {
            if (condition.isSatisfied(element)) {
                elements.add(element);
            }
        }

        list.removeAll(elements);

        return list;
    }

    /**
     * A null list gives an empty list. Null mapper results are dropped, so if b maps to null, [a,
     * b] gives a one-element list.
     */
    public static <T, R> List<R> map(List<T> list, Mapper<T, R> mapper) {
        if (list != null) {
            List<R> elements = new ArrayList<>();

            for (T element : list) {
                R mappedElement = mapper.map(element);

                if (mappedElement != null) {
                    elements.add(mappedElement);
                }
            }

            return elements;
        } else {
            return new ArrayList<>();
        }
    }

    public static <T> String joinToString(List<T> list, String separator) {
        return TextUtils.join(separator, list);
    }

    public interface Condition<T> {
        boolean isSatisfied(T element);
    }

    public interface Mapper<T, R> {
        R map(T element);
    }
}
