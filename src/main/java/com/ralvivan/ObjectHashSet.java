/*
 * Keeps a set of non-null objects in one power-of-two array, placing each at its mixed hash and
 * probing forward one slot at a time on a collision. add puts a value into the first empty slot of
 * its probe run and doubles the table once size reaches threshold. remove finds the value the same
 * way and then compacts the run through shiftKeys, so a gap cannot cut a later probe short. All
 * three paths share table, mask and hash, and null must never be passed because hashCode is called
 * on every value.
 */
package com.ralvivan;

/**
 * Open addressing hash set with linear probing.
 * This set cannot contain a null value.
 */
public final class ObjectHashSet<T>
{
    public final float loadFactor;
    public int mask;
    public int size;
    public int threshold;
    public T[] table;

    public ObjectHashSet(final int initialCapacity, final float loadFactor)
    {
        this.loadFactor = loadFactor;
        // mask works as a modulo only because capacity is a power of two; with the defaults,
        // capacity 16 gives mask 15 and threshold (int)(16 * 0.75) = 12.
        final int capacity = BitUtil.roundUpToPowerOfTwo(initialCapacity);
        this.mask = capacity - 1;
        this.threshold = (int)((float)capacity * loadFactor);
        table = (T[])new Object[capacity];
    }

    public ObjectHashSet(int initialCapacity) {
        this(initialCapacity, 0.75F);
    }

    public ObjectHashSet() {
        this(16, 0.75F);
    }

    public boolean add(final T value)
    {
        final T[] table = this.table;
        final int mask = this.mask;
        int index = hash(value.hashCode()) & mask;

        T existingValue = table[index];
        if (null != existingValue)
        {
            if (existingValue.equals(value)){
                return false;
            }

            while (true)
            {
                // The probe wraps past the end: at index 15 with mask 15, ++index & mask gives 0.
                index = ++index & mask;
                existingValue = table[index];

                if (null == existingValue)
                {
                    break;
                }

                if (existingValue.equals(value)){
                    return false;
                }
            }
        }

        table[index] = value;

        // Growing as soon as size reaches threshold keeps empty slots in the table, which the
        // probe loops need in order to stop; the 12th insert into 16 slots doubles the table to
        // 32.
        if (++size >= threshold)
        {
            resize();
        }

        return true;
    }

    /**
     * Returns the backing array itself, with null slots included, so its length is the capacity
     * and not size.
     */
    public Object[] toArray()
    {
        return table ;
    }

    public void resize()
    {
        final int newCapacity = table.length << 1;
        final int mask = newCapacity - 1;

        final T[] newValues = (T[])new Object[newCapacity];
        int remaining = size;
        // re-insert the values starting from the highest slot
        int i = table.length - 1;


        // The walk goes down from the top slot and ends once count reaches zero, that is, after
        // size values have been placed again.
        for (int count = remaining; count != 0; i--)
        {
            final T key = table[i];
            if (null != key)
            {
                // Each key is placed again under the wider mask: a mixed hash of 21 lands in slot
                // 5 with mask 15 but in slot 21 with mask 31.
                int index = hash(key.hashCode()) & mask;
                if (null != newValues[index])
                {
                    while (true)
                    {
                        index = ++index & mask;
                        if (null == newValues[index])
                        {
                            break;
                        }
                    }
                }

                newValues[index] = key;
                count--;
            }
        }

        // mask, threshold and table are replaced only after the new array is full, so add and
        // remove never see a half-built table.
        this.mask = mask;
        threshold = (int)((float)newCapacity * loadFactor);
        this.table = newValues;
    }


    public boolean remove(final T value)
    {
        final T[] table = this.table;
        final int mask = this.mask;
        int index = hash(value.hashCode()) & mask;

        T existingValue = table[index];
        if (null == existingValue)
        {
            return false;
        }

        if (existingValue.equals(value)){
            return shiftKeys(index, table, mask);
        }

        while (true)
        {
            index = ++index & mask;
            existingValue = table[index];

            if (null == existingValue)
            {
                return false;
            }

            if (existingValue.equals(value)){
                return shiftKeys(index, table, mask);
            }
        }
    }

    /**
     * Closes the hole left at index by pulling a later entry of the same run back into it,
     * repeating from that entry's old slot until an empty slot ends the run. size is decremented
     * at the start, and the method returns true in every case.
     */
    public boolean shiftKeys(int index, final T[] table, final int mask)
    {
        --this.size;
        while (true)
        {
            final int last = index;
            index = ++index & mask;
            while (true)
            {
                final T curr = table[index];
                if (null == curr)
                {
                    table[last] = null;
                    return true;
                }

                final int slot = hash(curr.hashCode()) & mask;
                // curr may fill the hole at last only if its home slot does not lie cyclically in
                // (last, index]. With no wrap, take last 3 and index 5: home slot 2 moves, but
                // home slot 4 stays, because moving it ahead of its home would hide it. In the
                // wrapped case, take last 14 and index 1: curr moves only when slot <= 14 and slot
                // > 1.
                if (last <= index ? last >= slot || slot > index : last >= slot && slot > index)
                {
                    table[last] = curr;
                    break;
                }

                index = ++index & mask;
            }
        }
    }

    public int size()
    {
        return size;
    }

    public static final int GOLDEN_RATIO = 0x9E3779B9;

    public static int hash(final int value)
    {
        // Multiplying by the constant and folding the high 16 bits into the low ones makes the low
        // bits that mask keeps depend on the whole hashCode.
        final int hash = value * GOLDEN_RATIO;
        return hash ^ (hash >>> 16);
    }
}
