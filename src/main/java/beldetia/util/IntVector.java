package beldetia.util;

import java.util.Arrays;

/**
 * A growable list of ints.
 */
public class IntVector {

    /**
     * the elements; only the first size of them are in use
     */
    private int[] data;

    /**
     * the number of elements
     */
    private int size;

    /**
     * Creates an empty vector.
     */
    public IntVector() {
        data = new int[10];
    }

    /**
     * Creates a vector holding a copy of the array.
     *
     * @param array the elements
     */
    public IntVector(int[] array) {
        data = array.clone();
        size = array.length;
    }

    /**
     * @return the number of elements
     */
    public int size() {
        return size;
    }

    /**
     * @return true if the vector has no elements
     */
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * @param index the index
     * @return the element at the index
     * @throws ArrayIndexOutOfBoundsException if the index is not below size()
     */
    public int elementAt(int index) {
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return data[index];
    }

    /**
     * @return the first element
     */
    public int firstElement() {
        return elementAt(0);
    }

    /**
     * @return the last element
     */
    public int lastElement() {
        return elementAt(size - 1);
    }

    /**
     * @param value the value to look for
     * @return the index of its first occurrence, or -1 if it is absent
     */
    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param value the value to look for
     * @return true if the vector holds the value
     */
    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    /**
     * Appends a value.
     *
     * @param value the value
     */
    public void addElement(int value) {
        if (size == data.length) {
            data = Arrays.copyOf(data, 2 * size + 1);
        }
        data[size++] = value;
    }

    /**
     * Appends all elements of another vector.
     *
     * @param other the vector to append
     */
    public void addAll(IntVector other) {
        for (int i = 0; i < other.size; i++) {
            addElement(other.data[i]);
        }
    }

    /**
     * Removes the first occurrence of a value, if any.
     *
     * @param value the value
     */
    public void removeElement(int value) {
        int index = indexOf(value);
        if (index >= 0) {
            System.arraycopy(data, index + 1, data, index, size - index - 1);
            size--;
        }
    }

    /**
     * Sorts the elements in ascending order.
     */
    public void sort() {
        Arrays.sort(data, 0, size);
    }

    /**
     * Copies the elements to the start of an array.
     *
     * @param array the array, at least size() long
     */
    public void copyInto(int[] array) {
        System.arraycopy(data, 0, array, 0, size);
    }
}
