/*
 * Counts how many processes hold a named counter by giving each held count its own temp file, kept
 * under an exclusive file lock for as long as the count is held. A counter file that can be locked
 * has no holder left, so listing the directory deletes such files before counting. Every
 * directory-changing call first takes the shared locker file through ReentrantFileLock so
 * processes do not list, create or delete counters at the same time, while the synchronized
 * methods serialize threads of one process. getInstance caches one ProcessCounter per directory
 * path, and counts are released in reverse order of adding.
 */
package com.ralvivan;

import android.os.SystemClock;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 进程计数器，每个计数对应目录中一个被锁定的临时文件
 */
public class ProcessCounter {
    /**
     * 操作锁文件的名称
     */
    public static final String LOCKER_FILE_NAME = "operation_locker";
    public static final String TAG = "ProcessCounter";
    /**
     * 进程计数器表示文件的目录
     */
    public final File directory;
    /**
     * 操作锁
     */
    public final ReentrantFileLock locker;
    /**
     * 按计数目录缓存的计数实例
     */
    public static final HashMap<String, ProcessCounter> instances = new HashMap<>();
    /**
     * Counts held by this process for this directory, in the order addCounter created them;
     * releaseCounter removes from the end.
     */
    public final ArrayList<CounterFile> counterFiles = new ArrayList<>();

    public ProcessCounter(String directory) throws IOException {
        final String DIR_SF = directory;
        this.directory = new File(DIR_SF);
        // Opening the locker file through FileOutputStream creates or truncates it; its contents
        // are never read, only its lock is used.
        this.locker = ReentrantFileLock.create(DIR_SF + "/" + LOCKER_FILE_NAME);
    }

    /**
     * 判断文件当前能否被锁定；能锁定说明没有其它进程持有该文件的锁。
     */
    private boolean isLockable(File file) {
        // Opening a FileOutputStream recreates a file deleted in the meantime and truncates it;
        // any open failure becomes IllegalStateException.
        FileOutputStream stream;
        try {
            stream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new IllegalStateException();
        }
        FileChannel chan = stream.getChannel();
        FileLock flock = null;
        try {
            // tryLock returns null when another process holds the lock; an IOException is treated
            // the same way, as not lockable.
            flock = chan.tryLock();
        } catch (IOException ex) {
            /* no code */
        }
        // The probe lock is released at once, and both branches close the channel and stream so no
        // descriptor or lock stays open.
        if (flock != null) {
            // 独占性文件，可锁定
            try {
                flock.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                chan.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            // 不可锁定文件
            try {
                chan.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Every held CounterFile must still own a valid lock; a null entry or lost lock throws
     * IllegalStateException instead of letting the count drift.
     */
    private synchronized void verifyCounters() {
        CounterFile data;
        int i = counterFiles.size();
        while (--i >= 0) {
            data = counterFiles.get(i);
            if (data == null) {
                throw new IllegalStateException();
            }
            if (!data.isLocked()) {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * 获取指定的计数实例
     *
     * @param counterTag 计数标识
     */
    public synchronized static ProcessCounter getInstance(CounterLocation location, String counterTag) {
        if (location == null) {
            throw new IllegalArgumentException();
        }
        if (counterTag == null) {
            throw new IllegalArgumentException();
        }
        // Example: location Data with tag " scan " is trimmed to scan and resolves to the Data
        // container path plus "/scan", which is also the cache key.
        counterTag = counterTag.trim();
        String pathname = CounterLocation.pathFor(location) + "/" + counterTag;
        try {
            // FileUtil.ensureFile runs on the locker path before the constructor opens it; an
            // IOException from it returns null.
            FileUtil.ensureFile(new File(pathname + "/" + LOCKER_FILE_NAME));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        ProcessCounter instance = instances.get(pathname);
        if (instance != null) {
            return instance;
        }
        // A constructor IOException returns null and caches nothing, so a later call tries again.
        try {
            instance = new ProcessCounter(pathname);
            instances.put(pathname, instance);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return instance;
    }

    /**
     * Files this instance already holds are matched by path so listUnlockedFiles never probes
     * them; locking a file already locked by the same JVM throws OverlappingFileLockException
     * rather than returning null.
     */
    private boolean hasCounterFor(File file) {
        for (int i = 0; i < counterFiles.size(); i++) {
            if (CounterFile.matches(counterFiles.get(i), file)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 列出目录中的计数文件，并删除已不再被任何进程锁定的文件。
     */
    private final File[] listUnlockedFiles() {
        File[] files = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                return !f.getName().equals(LOCKER_FILE_NAME);
            }
        });
        // 判断文件是否已经被锁
        ArrayList<File> aa = new ArrayList<File>(Arrays.asList(files));
        // Walks backwards so that aa.remove(i) does not shift entries not yet visited.
        for (int i = aa.size() - 1; i >= 0; i--) {
            File file = aa.get(i);
            if (hasCounterFor(file)) {
                continue;
            }
            // Files made by another user may lack the permissions needed to open them for writing,
            // so chmod 777 is run before probing.
            if (!file.canExecute() || !file.canRead() || !file.canWrite()) {
                ShellExecutor.execute("chmod 777 " + file.getAbsolutePath());
            }
            // A lockable file has no process holding it, so it is a leftover; it is deleted and
            // left out of the count.
            if (isLockable(file)) {
                file.delete();
                aa.remove(i);
            }
        }
        return aa.toArray(new File[0]);
    }

    /**
     * 释放一个计数
     */
    public synchronized void releaseCounter() throws InterruptedException {
        // Throws IllegalStateException when this process holds no count, before the locker is
        // touched.
        verifyCounters();
        if (counterFiles.size() <= 0) {
            throw new IllegalStateException();
        }
        int lockDepth = locker.lock();
        try {
            // Releases the newest count, unlocking, closing and deleting its file while the
            // directory lock keeps other listings from running.
            CounterFile data = counterFiles.remove(counterFiles.size() - 1);
            data.release();
        } finally {
            // unlock must return one less than lock did: lock 1 then unlock 0 passes, while any
            // other pair means unbalanced nesting and throws.
            if (lockDepth != locker.unlock() + 1) {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * 获取当前所有进程占有的计数器数量。
     */
    public synchronized int getUnlockedFileCount() throws InterruptedException {
        int lockDepth = locker.lock();
        try {
            // The total includes this process's own counts, because their files stay locked and
            // are skipped by listUnlockedFiles.
            return listUnlockedFiles().length;
        } finally {
            if (lockDepth != locker.unlock() + 1) {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * 获取当前已占有的计数器数量。
     */
    public synchronized int getCounterCount() {
        verifyCounters();
        return counterFiles.size();
    }

    /**
     * 获取其它进程占有的计数器数量
     */
    public synchronized int getAvailableCount() throws InterruptedException {
        int lockDepth = locker.lock();
        int remained;
        try {
            int total = listUnlockedFiles().length;
            // Example: 5 files remain after stale ones are deleted and this process holds 2, so 3
            // belong to other processes.
            remained = total - counterFiles.size();
        } finally {
            if (lockDepth != locker.unlock() + 1) {
                throw new IllegalStateException();
            }
        }
        return remained;
    }

    /**
     * 增加一个计数
     */
    public synchronized void addCounter() throws InterruptedException {
        int lockDepth = locker.lock();
        try {
            // CounterFile.create throws IllegalStateException if the file cannot be created or
            // locked, and then nothing is added.
            counterFiles.add(CounterFile.create(directory));
        } finally {
            if (lockDepth != locker.unlock() + 1) {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * Takes the directory lock and returns the new depth; it stays held until getUnlockDepth has
     * been called as many times.
     */
    public synchronized int getLockDepth() throws InterruptedException {
        return locker.lock();
    }

    public synchronized int getUnlockDepth() {
        return locker.unlock();
    }

    public static final class ReentrantFileLock {
        public final File file;
        public FileOutputStream stream;

        public FileChannel channel;

        public FileLock lock;

        public int depth = 0;

        public ReentrantFileLock(String pathname) {
            file = new File(pathname);

            try {
                stream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new IllegalStateException();
            }
            channel = stream.getChannel();
        }

        public static final ReentrantFileLock create(String pathname) {
            return new ReentrantFileLock(pathname);
        }

        /**
         * At depth 0 the file lock is not held, so it spins on tryLock, yielding with
         * SystemClock.sleep(0) and throwing InterruptedException once the thread is interrupted;
         * at higher depths it only increments the depth.
         */
        public int lock() throws InterruptedException {
            int last = this.depth;
            if (last < 0) {
                throw new IllegalStateException();
            } else if (last == 0) {
                Thread currntHread = Thread.currentThread();
                while (true) {
                    if (currntHread.isInterrupted()) {
                        throw new InterruptedException();
                    }
                    try {
                        // An IOException from tryLock counts as not acquired and the loop tries
                        // again.
                        lock = channel.tryLock();
                    } catch (IOException ex) {
                        lock = null;
                        if (LogUtil.isLoggable()) {
                            ex.printStackTrace();
                        }
                    }
                    if (lock != null) {
                        break;
                    }
                    SystemClock.sleep(0);
                }
            }
            return ++this.depth;
        }

        /**
         * Only the call that takes depth from 1 to 0 releases the file lock; unlocking at depth 0
         * throws IllegalStateException.
         */
        public int unlock() {
            int last = depth;
            if (last < 0) {
                throw new IllegalStateException();
            } else if (last == 0) {
                throw new IllegalStateException();
            } else if (last == 1) {
                try {
                    lock.release();
                } catch (IOException ex) {
                    if (LogUtil.isLoggable()) {
                        ex.printStackTrace();
                    }
                    throw new IllegalStateException();
                }
            }
            return --this.depth;
        }
    }

    public static final class CounterFile {
        public final File file;
        public final FileChannel channel;
        public final FileOutputStream stream;
        public final FileLock lock;

        public static boolean matches(CounterFile data, File file) {
            return data.isFor(file);
        }

        public static final CounterFile create(File directory) {
            return new CounterFile(directory);
        }

        /**
         * The suffix is pid_uid of the creating process, and createTempFile adds a unique part
         * after the prefix, so several counts of one process get distinct files.
         */
        public CounterFile(File directory) {
            File file = null;
            try {
                String prefix = "counter_";
                String sufix = android.os.Process.myPid() + "_" + android.os.Process.myUid();
                file = File.createTempFile(prefix, sufix, directory);
            } catch (IOException e) {
                if (LogUtil.isLoggable()) {
                    String part = "在";
                    String logMsg = "" + part + directory + "创建临时文件失败，详情如下";
                    LogUtil.e(TAG, logMsg);
                }
                e.printStackTrace();
                throw new IllegalStateException();
            }
            this.file = file;
            // deleteOnExit covers normal VM exit; a file left after a crash is no longer locked,
            // so a later listUnlockedFiles deletes it.
            this.file.deleteOnExit();
            // With ownerOnly false these grant the rights to every user, which lets processes of
            // other users open the file for the lock probe; chmod 777 is the fallback when any
            // call fails.
            if (!file.setExecutable(true, false)
                    || !file.setReadable(true, false)
                    || !file.setWritable(true, false)) {
                ShellExecutor.execute(" chmod 777 " + file.getAbsolutePath());
            }
            try {
                stream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw new IllegalStateException();
            }
            this.channel = this.stream.getChannel();
            try {
                // Exclusive lock over the whole file range; a null result aborts construction with
                // IllegalStateException.
                this.lock = this.channel.tryLock(0, Long.MAX_VALUE, false);
            } catch (IOException e1) {
                e1.printStackTrace();
                throw new IllegalStateException();
            }
            if (this.lock == null) {
                throw new IllegalStateException();
            }
        }

        private boolean isFor(File file) {
            return this.file.compareTo(file) == 0;
        }

        /**
         * Errors while unlocking and closing are only printed; a failed delete throws
         * IllegalStateException after the lock is already gone.
         */
        public void release() {
            try {
                this.lock.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                this.channel.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                this.stream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (!file.delete()) {
                throw new IllegalStateException();
            }
        }

        /**
         * False once the lock is released or its channel closed, which verifyCounters treats as an
         * error.
         */
        public boolean isLocked() {
            return lock != null && lock.isValid();
        }
    }

    /**
     * Two storage roots; each appends the shared container path to its base, giving the parent
     * directory of every counter tag.
     */
    public enum CounterLocation {
        Data("/data"), Data2("/data2");
        public static final String CountersContainerPath = "/senter/private/sdk/platform/counter";
        public final String base;
        public final String counterContainerPath;

        private CounterLocation(String base) {
            this.base = base;
            this.counterContainerPath = this.base + CountersContainerPath;
        }

        public static String pathFor(CounterLocation location) {
            return location.counterContainerPath;
        }

        public String getBase() {
            return base;
        }

        public String getCounterPath() {
            return counterContainerPath;
        }
    }
}
