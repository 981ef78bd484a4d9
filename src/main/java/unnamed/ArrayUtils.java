/*
 * Helpers for growable arrays where the caller keeps both the array and its own element count.
 * append writes at index currentSize and returns either the same array or a larger copy, so the
 * caller must store the result and then increment its count.
 */
package unnamed;

import java.lang.reflect.Array;

@SuppressWarnings("unchecked")
public final class ArrayUtils {

    public static <T> T[] append(T[] array, int currentSize, T element) {
        // The array grows only when it is full. The new array takes its runtime component type
        // from the old one through reflection, so it stays a real T[] and not an Object[].
        if (currentSize + 1 > array.length) {
            Class<?> elementType = array.getClass().getComponentType();
            T[] newArray = (T[]) Array.newInstance(elementType, computeCapacity(currentSize));
            System.arraycopy(array, 0, newArray, 0, currentSize);
            array = newArray;
        }
        array[currentSize] = element;
        return array;
    }

    public static int[] append(int[] array, int currentSize, int element) {
        if (currentSize + 1 > array.length) {
            int[] newArray = new int[computeCapacity(currentSize)];
            System.arraycopy(array, 0, newArray, 0, currentSize);
            array = newArray;
        }
        array[currentSize] = element;
        return array;
    }

    public static int computeCapacity(int size) {
        // Sizes up to 4 jump straight to 8, and larger sizes double. Size 3 gives 8, and size 10
        // gives 20.
        return size <= 4 ? 8 : size * 2;
    }
}
