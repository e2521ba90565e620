/*
 * Runs under Robolectric to exercise Android-bound parts of the library. These are a
 * checked-change observable on a CheckBox, Gson-based codecs (a java.sql.Time adapter, a
 * collection factory and a serializer/deserializer delegate) and the binding of streams to a
 * fragment's lifecycle. Each test subscribes a recording observer, drives the widget, source or
 * fragment, and compares the recorded events with the expected sequence.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryFamiliesAndroidTest {

    @Test
    public void checkedChangesStartWithTheStateAndStopOnDispose() {
        CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());
        final List<Object> events = new ArrayList<>();
        // A one-element array lets the anonymous observer hand its Disposable back to the test
        // body.
        final Disposable[] handle = new Disposable[1];
        new CompoundButtonCheckedObservable(box).subscribe(new EventObserver<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                handle[0] = d;
            }

            @Override
            public void onNext(Boolean checked) {
                events.add(checked);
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
        // The first recorded event, false, is the box's state at subscription time; true comes
        // from this change.
        box.setChecked(true);
        handle[0].dispose();
        // After dispose, this change must not reach the list, and no completion is recorded
        // either.
        box.setChecked(false);

        assertEquals(Arrays.asList(false, true), events);
    }

    @Test
    public void sqlTimeAndCollectionCodecsRoundTrip() throws IOException {
        SqlTimeAdapter timeAdapter = new SqlTimeAdapter();
        @SuppressWarnings("deprecation")
        Time time = new Time(13, 45, 30);
        String json = timeAdapter.toJson(time);
        // Reading the adapter's output back must give a Time equal to the original.
        assertEquals(time, timeAdapter.fromString(json));
        // The JSON literal null decodes to null rather than failing.
        assertNull(timeAdapter.fromString("null"));

        JsonContext context = new JsonContext(new Gson());
        @SuppressWarnings("unchecked")
        TypeToken<Collection<Integer>> listType =
                (TypeToken<Collection<Integer>>) TypeToken.getParameterized(List.class, Integer.class);
        // Gson's ConstructorConstructor supplies the instance creator that makes the collection
        // this codec fills.
        JsonCodec<Collection<Integer>> listCodec = new CollectionTypeAdapterFactory(
                new ConstructorConstructor(Collections.emptyMap(), true, Collections.emptyList()))
                .create(context, listType);
        Collection<Integer> numbers = listCodec.fromString("[3,1,2]");
        // The order 3, 1, 2 is kept, so the created collection does not sort its elements.
        assertEquals(Arrays.asList(3, 1, 2), new ArrayList<>(numbers));
        assertEquals("[3,1,2]", listCodec.toJson(numbers));
        // The factory answers only for its own type and returns null for String, so Gson can ask
        // other factories.
        assertNull(SqlTimeAdapter.FACTORY.create(context, TypeToken.get(String.class)));
    }

    interface LengthCodec extends JsonSerializer<StringBuilder>, JsonDeserializer<StringBuilder> {
    }

    @Test
    public void treeCodecWritesAndReadsThroughItsSerializerPair() throws IOException {
        LengthCodec codec = new LengthCodec() {
            @Override
            public com.google.gson.JsonElement serialize(StringBuilder src, java.lang.reflect.Type type,
                    com.google.gson.JsonSerializationContext ctx) {
                // Writes the length, a colon and the text, so "hello" becomes "5:hello".
                return new JsonPrimitive(src.length() + ":" + src);
            }

            @Override
            public StringBuilder deserialize(com.google.gson.JsonElement json, java.lang.reflect.Type type,
                    com.google.gson.JsonDeserializationContext ctx) {
                String s = json.getAsString();
                // Drops everything up to and including the first colon, which reverses serialize.
                return new StringBuilder(s.substring(s.indexOf(':') + 1));
            }
        };
        JsonContext context = new JsonContext(new Gson());
        JsonCodec<StringBuilder> adapter = DelegatingTypeAdapter
                .newFactory(TypeToken.get(StringBuilder.class), codec)
                .create(context, TypeToken.get(StringBuilder.class));

        assertEquals("\"5:hello\"", adapter.toJson(new StringBuilder("hello")));
        assertEquals("hello", adapter.fromString("\"5:hello\"").toString());
        // A null value still gives the literal null, although serialize would throw on it because
        // of src.length().
        assertEquals("null", adapter.toJson(null));
        assertNull(DelegatingTypeAdapter.newFactory(TypeToken.get(StringBuilder.class), codec)
                .create(context, TypeToken.get(String.class)));
    }

    /**
     * Subscribes a recorder that logs values, errors and "done" in arrival order. It returns the
     * list while the source stays live, so later pushes keep appending to it.
     */
    static List<Object> record(ObservableSource4<String> source) {
        final List<Object> events = new ArrayList<>();
        source.subscribe(new EventObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String value) {
                events.add(value);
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
        return events;
    }

    @Test
    public void fragmentBoundStreamsEndAtTheirEventAndReleaseTheSource() {
        // The fragment is walked through attach, create, start and resume by hand, so lifecycle()
        // binds to the state reached at this point.
        RxFragment fragment = new RxFragment() { };
        fragment.onAttach(null);
        fragment.onCreate(null);
        fragment.onStart();
        fragment.onResume();
        EventSubject<String> source = EventSubject.create();
        // Bound at resume, this stream is expected to end at the matching pause.
        List<Object> boundAtResume = record(fragment.<String>lifecycle().apply(source));
        List<Object> untilDestroy = record(fragment.<String>bindUntilEvent(FragmentLifecycleEvent.DESTROY).apply(source));
        final List<Object> single = new ArrayList<>();
        // This Maybe only subscribes and never signals, so anything it receives at stop comes from
        // the binding.
        fragment.<String>bindUntilEvent(FragmentLifecycleEvent.STOP).apply(new Flow<String>() {
            @Override
            public void subscribeActual(MaybeObserver<? super String> observer) {
                observer.onSubscribe(Disposables.empty());
            }
        }).subscribe(new MaybeObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onSuccess(String value) {
                single.add(value);
            }

            @Override
            public void onError(Throwable e) {
                single.add(e);
            }
        });
        ReactiveOperatorsTest.Recorder completable = new ReactiveOperatorsTest.Recorder();
        // The same check for a completable: it never terminates itself, so the error recorded at
        // stop is the binding's.
        fragment.bindUntilEvent(FragmentLifecycleEvent.STOP).apply(new ObservableCreate(emitter -> { })).accept(completable);

        source.onNext("a");
        // Pause ends boundAtResume, so "b" reaches only untilDestroy.
        fragment.onPause();
        source.onNext("b");
        fragment.onStop();
        fragment.onDestroyView();
        // After onDestroyView the DESTROY-bound stream still gets "c"; only onDestroy ends it.
        source.onNext("c");
        fragment.onDestroy();
        source.onNext("d");

        assertEquals(Arrays.asList("a", "done"), boundAtResume);
        assertEquals(Arrays.asList("a", "b", "c", "done"), untilDestroy);
        // Both bound streams have left the subject by now, so no subscriber stays attached.
        assertTrue(source.subscribers.isEmpty());
        assertEquals(1, single.size());
        // The binding ends a Maybe and a completable with a CancellationException instead of
        // completing them.
        assertTrue(single.get(0) instanceof CancellationException);
        assertEquals(1, completable.errors.size());
        assertTrue(completable.errors.get(0) instanceof CancellationException);
    }
}
