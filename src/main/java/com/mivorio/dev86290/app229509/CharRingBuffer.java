package com.mivorio.dev86290.app229509;

import java.util.NoSuchElementException;

/**
 * Fixed-capacity char deque; when full, adding at one end overwrites the char at the other end
 * instead of growing.
 */
public final class CharRingBuffer {
   final char[] buffer;
   int head;
   int size;
   int mask;

   /**
    * Creates a new instance of CharRingBuffer with specified capacity.
    *
    * @param capacity Capacity of the deque, rounded up to a power of 2 (at least 4)
    */
   public CharRingBuffer(final int capacity) {
      // assign a power of two capacities
      int newCapacity = capacity;
      if (newCapacity < 4) {
         newCapacity = 4;
      }
      else {
         // Rounds up to a power of two by copying the top set bit downward: 5 becomes 4, then 7,
         // then 8; subtracting 1 first keeps exact powers unchanged.
         newCapacity -= 1;
         newCapacity |= newCapacity >>> 1;
         newCapacity |= newCapacity >>> 2;
         newCapacity |= newCapacity >>> 4;
         newCapacity |= newCapacity >>> 8;
         newCapacity |= newCapacity >>> 16;
         newCapacity += 1;
      }
      buffer = new char[newCapacity];
      // Because the capacity is a power of two, masking wraps every index, including negative
      // ones: (0 - 1) & 7 = 7.
      mask = buffer.length - 1;
   }

   /**
    * Returns the number of available spaces in the deque.
    *
    * @return the number of available spaces in the deque
    */
   public int remaining() {
      return buffer.length - size;
   }

   /**
    * Inserts the specified element at the head of the deque.
    *
    * @param offer element to insert
    */
   public void addFirst(final char offer) {
      head = (head - 1) & mask;
      buffer[head] = offer;
      if (size != buffer.length) {
         size++;
      }
   }

   /**
    * Test if the deque ends with the input element.
    *
    * @param value search value
    * @return true if search value is found at the end of the deque
    */
   public boolean endsWith(final CharSequence value) {
      if (size < value.length()) {
         return false;
      }
      int i = 0;
      final int len = value.length();
      // Start of the last len chars: with head 6, size 4, capacity 8 and len 2, (6 + 4 - 2) & 7 =
      // 0.
      final int offset = (head + size - value.length()) & mask;
      while (i < len) {
         if (buffer[(i + offset) & mask] != value.charAt(i)) {
            return false;
         }
         i++;
      }
      return true;
   }

   public boolean endsWith(final char[] value) {
      if (size < value.length) {
         return false;
      }
      int i = 0;
      final int len = value.length;
      final int offset = (head + size - value.length) & mask;
      while (i < len) {
         if (buffer[(i + offset) & mask] != value[i]) {
            return false;
         }
         i++;
      }
      return true;
   }

   /**
    * Retrieves and removes the head of this deque (in other words, the first element of this list).
    *
    * @return the head of this deque
    * @throws NoSuchElementException if this deque is empty
    */
   public char removeFirst() {
      if (size == 0) {
         throw new NoSuchElementException();
      }
      final char e = buffer[head];
      head = (head + 1) & mask;
      size--;
      return e;
   }


   /**
    * Inserts the specified element at the end of the deque.
    *
    * @param offer element to insert to the end of the deque
    * @return always true
    */
   public boolean addLast(final char offer) {
      buffer[(head + size) & mask] = offer;
      if (size == buffer.length) {
         head = (head + 1) & mask;
      }
      else {
         size++;
      }
      return true;
   }

   /**
    * Retrieves, but does not remove, the head of this deque, returning zero if this deque is empty.
    *
    * @return the head of this deque, returns zero if empty
    */
   public char peekFirst() {
      if (size == 0) {
         return 0;
      }
      return buffer[head];
   }

   /**
    * Retrieves, but does not remove, the tail of this deque, returning zero if this deque is empty.
    *
    * @return the tail of this deque, returns zero if empty
    */
   public char peekLast() {
      if (size == 0) {
         return 0;
      }
      return buffer[(head + size - 1) & mask];
   }

   @Override
   public String toString() {
      final char[] chars = new char[size];

      if (size > 0) {
         int end = (head + size) & mask;
         // end equals head when the buffer is full. With head 0, one straight copy covers all
         // chars; otherwise the contents wrap and are copied in two pieces.
         if (head < end) {
            System.arraycopy(buffer, head, chars, 0, size);
         }
         else if (head == 0) {
            System.arraycopy(buffer, 0, chars, 0, size);
         }
         else if (head >= end) {
            int len = buffer.length - head;
            System.arraycopy(buffer, head, chars, 0, len);
            System.arraycopy(buffer, 0, chars, len, end);
         }
      }
      return new String(chars);
   }
}
