/*
 * Keeps a shared stack of spare segments so they can be reused instead of allocated. take pops the
 * head, or allocates a new segment when the pool is empty. recycle resets a segment and pushes it
 * back. Both guard the static head and byte count with the class lock.
 */
package com.ralvivan;

public final class SegmentPool {
  /** 最多保持 64 KB 的字节数组待复用 */
  public static final long MAX_POOL_SIZE = 64 * 1024;

  /** 单链表的头。可能为空。 */
  public static Segment pool;

  /** 池中的字节总和。将为 0 和 {@link #MAX_POOL_SIZE} 之间。 */
  public static long poolSize;

  /** 返回一个空片段，要么是从池中复用的，要么是新分配的。 */
  public static Segment take() {
    synchronized (SegmentPool.class) {
      if (pool != null) {
        Segment result = pool;
        pool = result.next;
        result.next = null;
        poolSize -= 8192L;
        return result;
      }
    }

    return new Segment(); // 池为空。分配一个新的。
  }

  /** 将 {@code segment} 添加到池中。 */
  public static void recycle(Segment segment) {
    if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();
    if (segment.shared) return; // 不能放入池中，因为其数据可能live.

    synchronized (SegmentPool.class) {
      // Each pooled segment counts as 8192 bytes, so the 64 KB cap holds at most 8 segments.
      if (poolSize + 8192L > MAX_POOL_SIZE) return; // 池已满。
      poolSize += 8192L;
      segment.next = pool;
      segment.pos = segment.limit = 0;
      pool = segment;
    }
  }
}
