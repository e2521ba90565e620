/*
 * Unit tests for the library's reactive operators, without Android. They cover a timed
 * completable, created completables, a merge of completables, map with fusion, count as a deferred
 * scalar, time and size buffers, a scheduler built from combined completables, flat map on a
 * scheduler, reduce cancellation and takeUntil across threads. VirtualTimeScheduler keeps
 * time-based steps deterministic, and PushSource lets a test push items by hand through its stored
 * subscriber. Errors that cannot reach an observer go to the RxJavaPlugins handler, which collects
 * them in undeliverable and is cleared after each test.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ReactiveOperatorsTest {

    /**
     * Records the upstream Disposable, a completion count and every error, so a test can check how
     * often each terminal signal came.
     */
    static final class Recorder implements CallbackObserver {
        Disposable upstream;
        int completions;
        final List<Throwable> errors = new ArrayList<>();

        @Override
        public void onSubscribe(Disposable d) {
            upstream = d;
        }

        @Override
        public void onError(Throwable e) {
            errors.add(e);
        }

        @Override
        public void onComplete() {
            completions++;
        }
    }

    /**
     * Filled by the global plugin handler, for tests that expect an error to be dropped after
     * termination.
     */
    final List<Throwable> undeliverable = new ArrayList<>();

    @Before
    public void captureUndeliverable() {
        RxJavaPlugins.setErrorHandler(undeliverable::add);
    }

    @After
    public void resetPlugins() {
        // The handler is global state; clearing it keeps later tests from writing into this
        // instance's list.
        RxJavaPlugins.setErrorHandler(null);
    }

    @Test
    public void timedSourceCompletesAtItsTimeAndNotAfterDispose() {
        VirtualTimeScheduler scheduler = new VirtualTimeScheduler();
        Recorder kept = new Recorder();
        Recorder disposed = new Recorder();
        new TimedSource(5, TimeUnit.SECONDS, scheduler).subscribe(kept);
        new TimedSource(5, TimeUnit.SECONDS, scheduler).subscribe(disposed);

        // Disposing before any time passes must cancel the scheduled completion.
        disposed.upstream.dispose();
        // At 4 s the 5 s timer has not fired; the next second reaches it.
        scheduler.advanceTimeBy(4, TimeUnit.SECONDS);
        assertEquals(0, kept.completions);
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS);

        assertEquals(1, kept.completions);
        assertEquals(0, disposed.completions);
        assertTrue(disposed.upstream.isDisposed());
    }

    @Test
    public void createdCompletableDropsAnErrorAfterCompletionAndReleasesItsResource() {
        final Disposable resource = Disposables.empty();
        final IOException late = new IOException("late");
        final boolean[] accepted = new boolean[1];
        Recorder recorder = new Recorder();
        // The emitter takes over the resource first, then completes, then tries two late errors.
        new ObservableCreate(emitter -> {
            emitter.onSubscribe(resource);
            emitter.onComplete();
            // After termination, tryOnError reports false, and neither error reaches the recorder.
            accepted[0] = emitter.tryOnError(late);
            emitter.onError(late);
        }).subscribe(recorder);

        assertEquals(1, recorder.completions);
        assertTrue(recorder.errors.isEmpty());
        assertFalse(accepted[0]);
        // Exactly one late error reaches the plugin handler, which the asserts expect from onError
        // and not from tryOnError.
        assertEquals(1, undeliverable.size());
        // Termination disposes both the resource passed to the emitter and the disposable handed
        // to the recorder.
        assertTrue(resource.isDisposed());
        assertTrue(recorder.upstream.isDisposed());
    }

    @Test
    public void mergeArrayFailsOnceAndDisposesTheOtherSources() {
        final Disposable slowResource = Disposables.empty();
        // Subscribes and never terminates, so only disposal by the merge can release slowResource.
        Completable slow = new Completable() {
            @Override
            public void subscribeActual(CallbackObserver observer) {
                observer.onSubscribe(slowResource);
            }
        };
        final boolean[] laterSubscribed = new boolean[1];
        // Flags whether the merge ever subscribed to it.
        Completable later = new Completable() {
            @Override
            public void subscribeActual(CallbackObserver observer) {
                laterSubscribed[0] = true;
            }
        };
        IllegalStateException first = new IllegalStateException("first");
        Recorder recorder = new Recorder();
        // The error from the second source stops the merge before the third is subscribed.
        new CompletableMergeArray(new EventConsumer[] {slow, new ErrorFlowable(first), later}).subscribe(recorder);

        assertEquals(1, recorder.errors.size());
        assertEquals(first, recorder.errors.get(0));
        assertEquals(0, recorder.completions);
        // The failure disposes the resource of the first, still-running source.
        assertTrue(slowResource.isDisposed());
        assertFalse(laterSubscribed[0]);
        assertTrue(recorder.upstream.isDisposed());
    }

    @Test
    public void mapHandsAFusionRequestOnUnlessABoundaryIsAsked() {
        final int[] granted = new int[2];
        for (int i = 0; i < 2; i++) {
            // The first pass asks for mode 2 and the second for 2 | 4. The asserts expect 2 and
            // then 0 granted, so adding 4 makes the map decline fusion.
            final int mode = i == 0 ? 2 : 2 | 4;
            final int slot = i;
            final List<Object> events = new ArrayList<>();
            Function<Object, String> mapper = v -> "mapped " + v;
            new MapOperator<Object, String>(new CompletableToObservable<Object>(new RunnableCompletable2(() -> { })), mapper)
                    .subscribe(new EventObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            granted[slot] = ((QueueDisposable<?>) d).requestFusion(mode);
                        }

                        @Override
                        public void onNext(String s) {
                            events.add(s);
                        }

                        @Override
                        public void onError(Throwable e) {
                            events.add(e);
                        }

                        @Override
                        public void onComplete() {
                            events.add("done");
                        }
                    });
            // Completion still arrives whichever mode was granted.
            assertEquals("done", events.get(events.size() - 1));
        }
        assertEquals(2, granted[0]);
        assertEquals(0, granted[1]);
    }

    @Test
    public void deferredScalarWaitsForTheRequestBeforeEmitting() {
        final List<Object> received = new ArrayList<>();
        final Subscription[] handle = new Subscription[1];
        // Counts a single constant, 7, so the expected count is 1.
        new CountOperator<Integer>(new ConstantPublisher<>(7)).subscribe(new Subscriber<Long>() {
            @Override
            public void onSubscribe(Subscription s) {
                handle[0] = s;
            }

            @Override
            public void onNext(Long value) {
                received.add(value);
            }

            @Override
            public void onError(Throwable t) {
                received.add(t);
            }

            @Override
            public void onComplete() {
                received.add("done");
            }
        });
        // Nothing is delivered before a request, even though the source has already finished.
        assertTrue(received.isEmpty());
        handle[0].request(1);
        // One request releases the count 1 and the completion together.
        assertEquals(2, received.size());
        assertEquals(1L, received.get(0));
    }

    /**
     * Keeps the subscriber it was given, so a test can call onNext and onComplete on it directly.
     * It hands over EmptySubscription.INSTANCE as the subscription.
     */
    static final class PushSource extends Flowable<Integer> {
        Subscriber<? super Integer> subscriber;

        @Override
        public void subscribeActual(Subscriber<? super Integer> s) {
            subscriber = s;
            s.onSubscribe(EmptySubscription.INSTANCE);
        }
    }

    /**
     * Requests without bound and copies each buffer before storing it.
     */
    static List<Object> requestAll(Flowable<List<Integer>> flow) {
        final List<Object> received = new ArrayList<>();
        flow.subscribe(new Subscriber<List<Integer>>() {
            @Override
            public void onSubscribe(Subscription s) {
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(List<Integer> buffer) {
                received.add(new ArrayList<>(buffer));
            }

            @Override
            public void onError(Throwable t) {
                received.add(t);
            }

            @Override
            public void onComplete() {
                received.add("done");
            }
        });
        return received;
    }

    @Test
    public void bufferEmitsByTimeAndByCountThenTheRestOnCompletion() {
        VirtualTimeScheduler scheduler = new VirtualTimeScheduler();
        PushSource timed = new PushSource();
        // With a one-second window and an Integer.MAX_VALUE size limit, only the timer closes
        // buffers.
        List<Object> byTime = requestAll(new BufferOperator<Integer, List<Integer>>(timed, 1, 1, TimeUnit.SECONDS,
                scheduler, ArrayList::new, Integer.MAX_VALUE, false));
        timed.subscriber.onNext(1);
        timed.subscriber.onNext(2);
        // The tick emits [1, 2]. Item 3 then waits and goes out on completion, before "done".
        scheduler.advanceTimeBy(1, TimeUnit.SECONDS);
        timed.subscriber.onNext(3);
        timed.subscriber.onComplete();
        assertEquals(java.util.Arrays.asList(java.util.Arrays.asList(1, 2), java.util.Arrays.asList(3), "done"), byTime);

        PushSource counted = new PushSource();
        // Here the window is 60 s and the size limit is 2. [1, 2] goes out when the second item
        // arrives, and [3] at completion.
        List<Object> byCount = requestAll(new BufferOperator<Integer, List<Integer>>(counted, 60, 60, TimeUnit.SECONDS,
                scheduler, ArrayList::new, 2, false));
        for (int i = 1; i <= 3; i++) {
            counted.subscriber.onNext(i);
        }
        counted.subscriber.onComplete();
        assertEquals(java.util.Arrays.asList(java.util.Arrays.asList(1, 2), java.util.Arrays.asList(3), "done"), byCount);
    }

    @Test
    public void schedulerWhenRunsWorkerTasksThroughTheCombinedCompletables() {
        VirtualTimeScheduler actual = new VirtualTimeScheduler();
        // The combining function gets a flowable of workers, each a flowable of completables. It
        // flattens both levels with Integer.MAX_VALUE concurrency, so each scheduled task runs on
        // the actual scheduler.
        SubscribeOnScheduler scheduler = new SubscribeOnScheduler(
                workers -> new FlatMapCompletable<Flowable<Completable>>(workers,
                        worker -> new FlatMapCompletable<Completable>(worker, c -> c, false, Integer.MAX_VALUE),
                        false, Integer.MAX_VALUE),
                actual);
        final List<String> ran = new ArrayList<>();
        Scheduler.Worker worker = scheduler.createWorker();
        worker.schedule(() -> ran.add("now"));
        worker.schedule(() -> ran.add("later"), 2, TimeUnit.SECONDS);
        // flushActions runs only the tasks due now, so the two-second task waits.
        actual.flushActions();
        assertEquals(java.util.Arrays.asList("now"), ran);

        actual.advanceTimeBy(2, TimeUnit.SECONDS);
        assertEquals(java.util.Arrays.asList("now", "later"), ran);

        worker.dispose();
        // Once the worker is disposed, tasks scheduled on it never run.
        worker.schedule(() -> ran.add("after dispose"));
        actual.flushActions();
        assertEquals(2, ran.size());
        scheduler.dispose();
        assertTrue(scheduler.isDisposed());
    }

    @Test
    public void flatMapMergesTheInnersOnItsSchedulerAndStopsAtCancel() {
        final VirtualTimeScheduler scheduler = new VirtualTimeScheduler();
        PushSource outer = new PushSource();
        final List<Processors<Integer>> inners = new ArrayList<>();
        final List<Object> received = new ArrayList<>();
        final Subscription[] handle = new Subscription[1];
        // Each outer item creates one inner processor and records it, so the test can push into
        // the inners by index.
        new ObservableFlatMap<Integer, Integer>(outer, v -> {
            Processors<Integer> inner = Processors.create();
            inners.add(inner);
            return inner;
        }, 2, 4, scheduler).subscribe(new Subscriber<Integer>() {
            @Override
            public void onSubscribe(Subscription s) {
                handle[0] = s;
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(Integer value) {
                received.add(value);
            }

            @Override
            public void onError(Throwable t) {
                received.add(t);
            }

            @Override
            public void onComplete() {
                received.add("done");
            }
        });
        outer.subscriber.onNext(1);
        outer.subscriber.onNext(2);
        inners.get(0).onNext(10);
        // Inner items are drained on the scheduler, so nothing arrives until its actions are
        // flushed.
        assertTrue(received.isEmpty());
        scheduler.flushActions();
        inners.get(1).onNext(20);
        scheduler.flushActions();
        inners.get(0).onNext(11);
        scheduler.flushActions();
        // Items come out in the order they were pushed across both inners.
        assertEquals(java.util.Arrays.asList(10, 20, 11), received);

        // Cancelling disposes both inners, and items pushed afterwards are dropped.
        handle[0].cancel();
        inners.get(1).onNext(21);
        scheduler.flushActions();
        assertEquals(3, received.size());
        assertTrue(inners.get(0).isDisposed());
        assertTrue(inners.get(1).isDisposed());
    }

    @Test
    public void cancellingAReductionCancelsItsSource() {
        final boolean[] cancelled = {false};
        // The only thing this source records is whether cancel reached it.
        Flowable<Integer> source = new Flowable<Integer>() {
            @Override
            public void subscribeActual(Subscriber<? super Integer> s) {
                s.onSubscribe(new Subscription() {
                    @Override
                    public void request(long n) {
                    }

                    @Override
                    public void cancel() {
                        cancelled[0] = true;
                    }
                });
            }
        };
        final Subscription[] handle = new Subscription[1];
        new FlowableReduce<Integer>(source, (a, b) -> a + b).subscribe(new Subscriber<Integer>() {
            @Override
            public void onSubscribe(Subscription s) {
                handle[0] = s;
            }

            @Override
            public void onNext(Integer value) {
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onComplete() {
            }
        });
        // Cancelling the reduction's subscription must be passed up to the source.
        handle[0].cancel();
        assertTrue(cancelled[0]);
    }

    @Test
    public void takeUntilHoldsTheOthersCompletionWhileAnItemIsDelivered() throws Exception {
        PushSource main = new PushSource();
        PushSource other = new PushSource();
        // inNext signals that onNext has started, and release lets it finish.
        final java.util.concurrent.CountDownLatch inNext = new java.util.concurrent.CountDownLatch(1);
        final java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        final List<String> signals = java.util.Collections.synchronizedList(new ArrayList<String>());
        main.takeUntil(other).subscribe(new Subscriber<Integer>() {
            @Override
            public void onSubscribe(Subscription s) {
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(Integer value) {
                signals.add("next");
                inNext.countDown();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                signals.add("next done");
            }

            @Override
            public void onError(Throwable t) {
                signals.add("error");
            }

            @Override
            public void onComplete() {
                signals.add("complete");
            }
        });
        // The item is delivered on its own thread and blocks inside onNext until release.
        Thread item = new Thread(() -> main.subscriber.onNext(1));
        item.start();
        assertTrue(inNext.await(5, TimeUnit.SECONDS));
        // The other source fires while onNext is still running. join(300) gives it time to try,
        // but the completion must wait for onNext to return.
        Thread end = new Thread(() -> other.subscriber.onNext(0));
        end.start();
        end.join(300);
        release.countDown();
        item.join(5000);
        end.join(5000);
        // The completion comes only after onNext has returned, so the signals are never
        // interleaved.
        assertEquals(java.util.Arrays.asList("next", "next done", "complete"), signals);
    }
}
