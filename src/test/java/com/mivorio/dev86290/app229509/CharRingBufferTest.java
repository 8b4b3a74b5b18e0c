/*
 * Exercises a fixed-capacity char ring buffer: filled() appends characters one at a time, and once
 * the buffer is full each new one drops the oldest at the head.
 */
package com.mivorio.dev86290.app229509;

import static org.junit.Assert.*;

import java.util.NoSuchElementException;

import org.junit.Test;

public class CharRingBufferTest {
    private static CharRingBuffer filled(int capacity, String text) {
        CharRingBuffer buffer = new CharRingBuffer(capacity);
        for (char c : text.toCharArray()) {
            buffer.addLast(c);
        }
        return buffer;
    }

    @Test
    public void fullBufferOverwritesTheOldestAndReadsAcrossTheWrap() {
        // Capacity 4 with six characters keeps the last four, "cdef", and reads them in order
        // across the wrap.
        CharRingBuffer buffer = filled(4, "abcdef");
        assertEquals("cdef", buffer.toString());
        assertTrue(buffer.endsWith("ef"));
        assertTrue(buffer.endsWith(new char[] {'d', 'e', 'f'}));
        assertFalse(buffer.endsWith("abcdef"));
        assertEquals('c', buffer.removeFirst());
        assertEquals("def", buffer.toString());
        // After removeFirst, "def" has room for one; "x" fills it, and "y" at the head then drops
        // the tail "f".
        buffer.addFirst('x');
        buffer.addFirst('y');
        assertEquals("adding at the head of a full buffer drops the tail", "yxde", buffer.toString());
        assertEquals('e', buffer.peekLast());
    }

    @Test
    public void capacityRoundsUpToAPowerOfTwo() {
        // remaining() on a new buffer reports the rounded capacity: 5 becomes 8, 1 becomes 4, and
        // 8 stays 8.
        assertEquals(8, new CharRingBuffer(5).remaining());
        assertEquals(4, new CharRingBuffer(1).remaining());
        assertEquals(8, new CharRingBuffer(8).remaining());
    }

    @Test(expected = NoSuchElementException.class)
    public void removingFromAnEmptyBufferThrows() {
        CharRingBuffer buffer = new CharRingBuffer(4);
        // An empty buffer gives char 0 from peekFirst, while removeFirst throws.
        assertEquals(0, buffer.peekFirst());
        buffer.removeFirst();
    }
}
