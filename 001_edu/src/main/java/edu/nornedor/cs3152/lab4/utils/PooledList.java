package edu.nornedor.cs3152.lab4.utils;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A doubly linked list whose entries can unlink themselves in O(1) during a walk. Unlinked
 * entries are kept in a pool and reused by later adds.
 */
public class PooledList<E> implements Iterable<E> {
	/** One link of the list */
	public class Entry {
		private E value;
		private Entry prev;
		private Entry next;

		public E getValue() {
			return value;
		}

		/** Unlinks this entry from the list */
		public void remove() {
			if (prev == null) {
				head = next;
			} else {
				prev.next = next;
			}
			if (next == null) {
				tail = prev;
			} else {
				next.prev = prev;
			}
			value = null;
			prev = null;
			next = free;
			free = this;
			size--;
		}
	}

	private Entry head;
	private Entry tail;
	private Entry free;
	private int size;

	public boolean isEmpty() {
		return size == 0;
	}

	public int size() {
		return size;
	}

	/** Adds the value at the end */
	public void add(E value) {
		Entry entry = free != null ? free : new Entry();
		free = entry.next;
		entry.value = value;
		entry.prev = tail;
		entry.next = null;
		if (tail == null) {
			head = entry;
		} else {
			tail.next = entry;
		}
		tail = entry;
		size++;
	}

	/** Removes and returns the first value, or null when empty */
	public E poll() {
		if (head == null) {
			return null;
		}
		E value = head.value;
		head.remove();
		return value;
	}

	public void clear() {
		while (head != null) {
			head.remove();
		}
	}

	/** Walks the entries, so that the walk can unlink the entry it stands on */
	public Iterator<Entry> entryIterator() {
		return new Iterator<Entry>() {
			private Entry next = head;

			public boolean hasNext() {
				return next != null;
			}

			public Entry next() {
				if (next == null) {
					throw new NoSuchElementException();
				}
				Entry current = next;
				next = current.next;
				return current;
			}
		};
	}

	public Iterator<E> iterator() {
		Iterator<Entry> entries = entryIterator();
		return new Iterator<E>() {
			public boolean hasNext() {
				return entries.hasNext();
			}

			public E next() {
				return entries.next().getValue();
			}
		};
	}
}
