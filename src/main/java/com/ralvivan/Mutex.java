/*
 * Reentrant locks that exclude other threads and other processes, with blocking, timed and
 * interruptible acquisition; times are milliseconds measured with SystemClock.elapsedRealtime.
 * ProcessMutex holds the lock by binding an Android LocalServerSocket to a name derived from the
 * mutex name, because a second bind of the same name fails until the first socket closes. A second
 * guard socket is bound around every acquire, release and probe so those steps don't interleave
 * across processes. ThreadMutex puts a fair ReentrantLock in front of a ProcessMutex, so threads
 * of one process queue on the Java lock and only a thread's outermost acquisition touches the
 * sockets.
 */
package com.ralvivan;

import android.net.LocalServerSocket;
import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 互斥锁
 *
 *
 * 特点：
 *       可以保证线程之间、进程之间的可重入性。
 *       兼容线程的中断状态
 *       既支持中断方式，也支持可超时方式
 *
 * @see ThreadMutex 线程间互斥器（同时兼容进程间互斥）
 * @see ProcessMutex 进程间互斥器
 */
public abstract class Mutex {
    /**
     * 是否被锁
     *
     * @return true 表示被锁， false 表示未被锁
     */
    public abstract boolean isLocked();

    /**
     * 是否被本进程之外的锁
     *
     * @return true 表示被锁， false 表示未被锁
     */
    public abstract boolean isLockedByOthers();

    /**
     * 是否被本进程内的锁
     *
     * @return true 表示被锁， false 表示未被锁
     */
    public abstract boolean isLockedHere();

    /**
     * 锁定
     *
     * 会一直等待直到锁定成功
     */
    public abstract void lock();

    /**
     * 锁定
     *
     * 在指定的时间内等待锁定成功，如果失败退出
     *
     * @param time 等待时间
     * @return true 表示锁定成功，false 表示锁定失败（超时）
     */
    public abstract boolean tryLock(long time);

    /**
     * 锁定
     *
     * 等待锁定成功，等待锁可中断
     *
     * @throws InterruptedException 抛出中断异常
     */
    public abstract void lockInterruptibly() throws InterruptedException;

    /**
     * 锁定
     *
     * 在指定的时间内等待锁定成功，如果失败退出。等待锁可中断
     *
     * @param time 等待时间
     * @return true 表示锁定成功，false 表示锁定失败（超时）
     */
    public abstract boolean tryLockInterruptibly(long time) throws InterruptedException;

    /**
     * 解锁
     */
    public abstract void unlock();


    //-------------------------------------------------------------------------------------------


    /**
     * 获取一个线程互斥器<br>
     * name 是用于区分不同互斥作用区域，同名互斥器会被视作作用于同一区域
     *
     * @param name 互斥作用区标识
     * @return 线程互斥器
     */
    public static final ThreadMutex newThreadMutex(String name) {
        // Each call makes a new instance; instances with the same name share no Java state and
        // contend only through the socket names.
        return new ThreadMutex(name);
    }

    /**
     * 获取一个进程互斥器<br>
     * name 是用于区分不同互斥作用区域，同名互斥器会被视作作用于同一区域
     *
     * @param name 互斥作用区标识
     * @return 进程互斥器
     */
    public static final ProcessMutex newProcessMutex(String name) {
        return new ProcessMutex(name);
    }
    //=========================================================================

    /**
     * 基于本地套接字的进程间可重入互斥锁<br>
     * <br>
     * 特点：<br>
     * &nbsp;兼容线程的中断状态<br>
     * &nbsp;既支持中断方式，也支持可超时方式<br>
     *
     */
    public static class ProcessMutex extends Mutex {
        public final static String TAG = "ReentrantProcessLock";

        /**
         * localName stays bound while the lock is held; globalName is bound only briefly, as the
         * guard around acquire, release and probe.
         */
        public final String localName;
        public final String globalName;
        /**
         * Each ref holds the bound socket or null; a non-null localSocketRef means this instance
         * holds the lock.
         */
        public final AtomicReference<LocalServerSocket> globalSocketRef = new AtomicReference<>();
        public final AtomicReference<LocalServerSocket> localSocketRef = new AtomicReference<>();
        public final String name;

        /**
         * Reentrancy count for this instance, not per thread; it is above zero exactly when
         * localSocketRef is non-null, which isLockedHere checks. Every access is inside a
         * synchronized method.
         */
        public int holdCount = 0;

        /**
         * Requires a bound socket, else IllegalStateException. Retries close, yielding with
         * sleep(0), until it succeeds, and clears the ref only after a successful close, so a
         * failing close leaves the socket still recorded as held.
         */
        public static final void closeSocket(AtomicReference<LocalServerSocket> socketRef, String name) {
            if (socketRef.get() == null) {
                throw new IllegalStateException();
            }
            while (true) {
                try {
                    socketRef.get().close();
                    socketRef.set(null);
                    if (LogUtil.isEnabled()) {
                        LogUtil.info(TAG, name + " close: " + "ok");
                    }
                    break;
                } catch (IOException e) {
                    if (LogUtil.isEnabled()) {
                        e.printStackTrace();
                    }
                    if (LogUtil.isEnabled()) {
                        LogUtil.error(TAG, name + " close: " + e.getMessage());
                    }
                    SystemClock.sleep(0);
                }
            }
        }

        /**
         * Uninterruptible wrapper around acquireSocket: the interrupt flag is cleared on entry,
         * and any interruption met while waiting is remembered and restored in the finally block,
         * so the caller still sees it afterwards.
         */
        public static final boolean tryLockSocket(AtomicReference<LocalServerSocket> socketRef, long timeout, String name) {
            // Both socket helpers require a non-null ref that is currently empty and a non-null
            // name, else IllegalArgumentException.
            if (socketRef == null) {
                throw new IllegalArgumentException();
            }
            if (socketRef.get() != null) {
                throw new IllegalArgumentException();
            }
            if (name == null) {
                throw new IllegalArgumentException();
            }
            long subTimeout;
            long startTime = SystemClock.elapsedRealtime();
            boolean needInterrupt = Thread.interrupted();
            try {
                while (true) {
                    try {
                        // 每次重试都以完整的超时时间获取
                        return acquireSocket(socketRef, timeout, name);
                    } catch (InterruptedException e) {
                        if (LogUtil.isEnabled()) {
                            e.printStackTrace();
                        }
                        needInterrupt = true;
                        if (LogUtil.isEnabled()) {
                            LogUtil.info(TAG, "ReentrantProcessLock:lsCreate:" + e.getMessage());
                        }
                    }
                    // Remaining time is measured from the first attempt; with timeout
                    // Long.MAX_VALUE it never reaches zero, so the loop retries until the socket
                    // is bound.
                    subTimeout = timeout - (SystemClock.elapsedRealtime() - startTime);
                    if (subTimeout <= 0) {
                        // This path is reached only after an interruption, and it sets the
                        // interrupt flag at once as well as in the finally block.
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }
            } finally {
                if (needInterrupt) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        /**
         * Spins on binding the name, yielding with sleep(0) after each failed bind, until it
         * succeeds, the time runs out or the thread is found interrupted. The interrupt flag is
         * only read, not cleared, before InterruptedException is thrown. With timeout 0 at most
         * one bind is tried: a failure after 0 ms gives 0 - 0 = 0, which returns false.
         */
        public static final boolean acquireSocket(AtomicReference<LocalServerSocket> socketRef, long timeout, String name) throws InterruptedException {
            if (socketRef == null) {
                throw new IllegalArgumentException();
            }
            if (socketRef.get() != null) {
                throw new IllegalArgumentException();
            }
            if (name == null) {
                throw new IllegalArgumentException();
            }
            LocalServerSocket socket;
            long subTimeout;
            long startTime = SystemClock.elapsedRealtime();
            Thread curThread = Thread.currentThread();
            while (true) {
                try {
                    // Binding throws IOException while another socket already holds this name,
                    // which is what makes the name work as a lock.
                    socket = new LocalServerSocket(name);
                    if (LogUtil.isEnabled()) {
                        LogUtil.info(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!  lock:" + name + " ok");
                    }
                    break;
                } catch (IOException e) {
                    if (LogUtil.isEnabled()) {
                        e.printStackTrace();
                    }
                    if (LogUtil.isEnabled()) {
                        LogUtil.warn(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!  lock:" + name + " " + e.getMessage());
                    }
                    if (curThread.isInterrupted()) {
                        throw new InterruptedException();
                    }
                    subTimeout = timeout - (SystemClock.elapsedRealtime() - startTime);
                    if (subTimeout <= 0) {
                        if (LogUtil.isEnabled()) {
                            LogUtil.info(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!  lock:" + name + "  failed:" + e.getMessage());
                        }
                        return false;
                    }
                    SystemClock.sleep(0);
                }
            }
            // Stored only after a successful bind, so the ref is non-null exactly while this
            // caller owns the name.
            socketRef.set(socket);
            if (LogUtil.isEnabled()) {
                LogUtil.info(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!  lock:" + name + " ok     return");
            }
            return true;
        }


        /**
         * True when this instance holds the lock or when the probe finds another holder.
         */
        @Override
        public synchronized boolean isLocked() {
            if (isLockedHere()) {
                if (LogUtil.isEnabled()) {
                    LogUtil.info(TAG, name + " isLocked:true");
                }
                return true;
            }
            if (isLockedByOthers()) {
                if (LogUtil.isEnabled()) {
                    LogUtil.info(TAG, name + " isLocked:true");
                }
                return true;
            }
            if (LogUtil.isEnabled()) {
                LogUtil.info(TAG, name + " isLocked:false");
            }
            return false;
        }

        @Override
        public synchronized boolean isLockedByOthers() {
            if (isLockedHere()) {
                if (LogUtil.isEnabled()) {
                    LogUtil.info(TAG, name + " isLockedByOthers:false");
                }
                return false;
            }
            // Probe: take the guard, waiting without limit, so no acquire or release runs in
            // between; then try the lock name once with zero wait, and if that bind succeeds
            // nobody held it, so the socket is closed again at once.
            tryLockSocket(globalSocketRef, Long.MAX_VALUE, globalName);
            boolean isUnlocked = tryLockSocket(localSocketRef, 0, localName);
            if (isUnlocked) {
                closeSocket(localSocketRef, localName);
            }
            closeSocket(globalSocketRef, globalName);
            // A successful bind means nobody held the lock, so the result is its negation.
            boolean result = !isUnlocked;
            if (LogUtil.isEnabled()) {
                LogUtil.info(TAG, name + " isLockedByOthers:" + result);
            }
            return result;
        }

        @Override
        public synchronized boolean isLockedHere() {
            // Checks the invariant between the socket ref and holdCount; a mismatch throws
            // IllegalStateException.
            if (localSocketRef.get() != null) {
                if (holdCount <= 0) {
                    throw new IllegalStateException();
                }
                if (LogUtil.isEnabled()) {
                    LogUtil.info(TAG, name + " isLockedHere:true");
                }
                return true;
            } else {
                if (holdCount != 0) {
                    throw new IllegalStateException();
                }
                if (LogUtil.isEnabled()) {
                    LogUtil.info(TAG, name + " isLockedHere:false");
                }
                return false;
            }
        }

        @Override
        public synchronized void lock() {
            // Waits without limit; the boolean result is discarded.
            tryLock(Long.MAX_VALUE);
            if (LogUtil.isEnabled()) {
                LogUtil.info(TAG, name + " lock");
            }
        }

        @Override
        public synchronized boolean tryLock(long time) {
            // Timed, uninterruptible acquire: interruptions are caught and the attempt is retried
            // with the time still left, measured from entry, and the interrupt flag is restored on
            // exit.
            long subTimeout = time;
            long startTime = SystemClock.elapsedRealtime();
            boolean needInterrupt = Thread.interrupted();
            try {
                while (true) {
                    try {
                        return tryLockInterruptibly(subTimeout);
                    } catch (InterruptedException e) {
                        if (LogUtil.isEnabled()) {
                            e.printStackTrace();
                        }
                        needInterrupt = true;
                        // The flag is still set when acquireSocket throws, so clearing it keeps
                        // the retry from failing at once at the interrupt check.
                        Thread.interrupted();
                    }
                    subTimeout = time - (SystemClock.elapsedRealtime() - startTime);
                    if (subTimeout <= 0) {
                        // A timeout found on this retry path also sets the interrupt flag on exit.
                        needInterrupt = true;
                        return false;
                    }
                }
            } finally {
                if (needInterrupt) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public synchronized void lockInterruptibly() throws InterruptedException {
            // The result is discarded; with Long.MAX_VALUE the call ends only by acquiring or by
            // throwing.
            tryLockInterruptibly(Long.MAX_VALUE);
        }

        @Override
        public synchronized boolean tryLockInterruptibly(long time) throws InterruptedException {
            long startTime = SystemClock.elapsedRealtime();
            // An interrupt that is already pending is reported before any socket work.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            // Reentrant case: this instance already holds the lock socket, so only the count
            // rises, whichever thread calls.
            if (localSocketRef.get() != null) {
                if (holdCount <= 0) {
                    throw new IllegalStateException();
                }
                holdCount++;
                return true;
            } else {    //原本未锁
                try {
                    // The guard is taken first, so the lock bind can't interleave with another
                    // process's release or probe.
                    boolean isLocked = acquireSocket(globalSocketRef, time, globalName);
                    if (!isLocked) {
                        return false;
                    }
                } catch (InterruptedException e) {
                    if (LogUtil.isEnabled()) {
                        e.printStackTrace();
                    }
                    throw e;
                }
                // The lock bind gets only the time left: time 100 with 30 ms spent on the guard
                // leaves 70. A time of 0 skips this, so the lock bind still gets its single try.
                if (time > 0) {
                    time -= (SystemClock.elapsedRealtime() - startTime);
                    if (time <= 0) {
                        closeSocket(globalSocketRef, globalName);
                        return false;
                    }
                }
                try {
                    boolean isLocked = acquireSocket(localSocketRef, time, localName);
                    if (!isLocked) {
                        // Every failure after the guard was taken closes the guard before
                        // returning or rethrowing, so it never stays bound.
                        closeSocket(globalSocketRef, globalName);
                        return false;
                    }
                } catch (InterruptedException e) {
                    if (LogUtil.isEnabled()) {
                        e.printStackTrace();
                    }
                    closeSocket(globalSocketRef, globalName);
                    throw e;
                }
                // The guard is held only during acquisition; from here on the lock socket alone
                // marks ownership.
                closeSocket(globalSocketRef, globalName);
                if (holdCount != 0) {
                    throw new IllegalStateException();
                }
                holdCount++;
                return true;
            }

        }

        @Override
        public synchronized void unlock() {
            // Requires a held lock: an unbound socket or a non-positive count throws
            // IllegalStateException.
            if (localSocketRef.get() == null) {
                throw new IllegalStateException();
            }
            if (holdCount <= 0) {
                throw new IllegalStateException();
            }
            holdCount--;
            if (holdCount == 0) {
                // Last release: take the guard without a time limit, close the lock socket, then
                // close the guard, so a process that is probing or acquiring never sees a
                // half-finished release.
                tryLockSocket(globalSocketRef, Long.MAX_VALUE, globalName);
                closeSocket(localSocketRef, localName);
                closeSocket(globalSocketRef, globalName);
            }
            if (LogUtil.isEnabled()) {
                LogUtil.info(TAG, name + " unlock");
            }
        }

        public ProcessMutex(final String name) {
            // The two prefixes keep the guard and lock names apart. A given name always maps to
            // the same pair, so every instance with that name contends for them, in any process,
            // including two instances inside one process.
            localName = "MockMutexByLsc." + name;
            globalName = "MockMutexByLscG." + name;
            this.name = name;
        }

    }
    //=========================================================================

    /**
     * 可重入互斥锁，先获取线程锁，再获取进程间锁<br>
     * <br>
     * 特点：<br>
     * &nbsp;可以保证线程之间的可重入性。<br>
     * &nbsp;兼容线程的中断状态<br>
     * &nbsp;既支持中断方式，也支持可超时方式<br>
     *
     */
    public static class ThreadMutex extends Mutex {
        /**
         * processMutex belongs to this ThreadMutex alone; reentrantLock is fair, so timed waits
         * are granted in arrival order.
         */
        public final ProcessMutex processMutex;
        public final ReentrantLock reentrantLock;

        public ThreadMutex(String name) {
            this.reentrantLock = new ReentrantLock(true);
            this.processMutex = newProcessMutex(name);
        }

        @Override
        public boolean isLocked() {
            if (isLockedHere()) {
                return true;
            }
            if (isLockedByOthers()) {
                return true;
            }
            return false;
        }

        @Override
        public boolean isLockedByOthers() {
            return processMutex.isLockedByOthers();
        }

        /**
         * Both queries report on the process lock, so they tell whether this process holds it, not
         * which thread does.
         */
        @Override
        public boolean isLockedHere() {
            return processMutex.isLockedHere();
        }

        @Override
        public void lock() {
            tryLock(Long.MAX_VALUE);
        }

        @Override
        public boolean tryLock(long time) {
            // Same uninterruptible retry scheme as ProcessMutex.tryLock, with the remaining time
            // measured from entry.
            long restTime = time;
            long startTime = SystemClock.elapsedRealtime();
            boolean needInterrupt = Thread.interrupted();
            try {
                while (true) {
                    try {
                        return tryLockInterruptibly(restTime);
                    } catch (InterruptedException e) {
                        if (LogUtil.isEnabled()) {
                            e.printStackTrace();
                        }
                        needInterrupt = true;
                        // Clearing the flag lets the retry get past the interrupt check in
                        // tryLockInterruptibly.
                        Thread.interrupted();
                    }
                    restTime = time - (SystemClock.elapsedRealtime() - startTime);
                    if (restTime <= 0) {
                        needInterrupt = true;
                        return false;
                    }
                }
            } finally {
                if (needInterrupt) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public void lockInterruptibly() throws InterruptedException {
            tryLockInterruptibly(Long.MAX_VALUE);
        }

        @Override
        public boolean tryLockInterruptibly(long time) throws InterruptedException {
            long startTime = SystemClock.elapsedRealtime();
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            // The untimed tryLock takes a free lock at once even when other threads are waiting;
            // only when it fails does the timed, interruptible tryLock queue fairly.
            if (!reentrantLock.tryLock()) {
                if (!reentrantLock.tryLock(time, TimeUnit.MILLISECONDS)) {
                    return false;
                }
            }
            // A hold count above 1 means this thread already owned the lock, so the process lock
            // must already be held here; the extra hold is simply kept.
            if (reentrantLock.getHoldCount() > 1) {
                if (!processMutex.isLockedHere()) {
                    reentrantLock.unlock();
                    //线程的锁定状态应该不会进入此判断。
                    throw new IllegalStateException("线程拥有了本地锁，锁定数大于1，但并没有获取到系统本地套接字锁");
                }
                return true;
            } else {    //原本未锁
                // First hold by this thread: if no time is left, the Java lock is released again
                // so the counts stay balanced.
                if (time > 0) {
                    if (time - (SystemClock.elapsedRealtime() - startTime) <= 0) {
                        reentrantLock.unlock();
                        return false;
                    }
                }
                boolean isLocked = false;
                try {
                    // The process lock gets the original time, not what remains after waiting for
                    // the Java lock.
                    isLocked = processMutex.tryLockInterruptibly(time);
                } finally {
                    // Any failure or exception releases the Java lock, so a thread never keeps it
                    // without the process lock.
                    if (!isLocked) {
                        reentrantLock.unlock();
                    }
                }
                return isLocked;
            }
        }

        @Override
        public void unlock() {
            // Only the owning thread may unlock, else IllegalStateException.
            if (!reentrantLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("本线程并不拥有此锁");
            }
            // At the outermost release the process lock goes first: ProcessMutex counts reentrancy
            // per instance, so if the Java lock were released first, another thread of this
            // process could find the socket still held and take it as a reentrant hold.
            if (reentrantLock.getHoldCount() == 1) {
                processMutex.unlock();
            }
            reentrantLock.unlock();
        }
    }
}
