/*
 * Emits AdapterItemClickEvent values for item clicks on an AutoCompleteTextView, with one listener
 * per subscription. If MainThreadPreconditions.checkMainThread returns false, subscribing does
 * nothing further. Otherwise the listener is passed to the observer as its disposable before it is
 * installed on the view. Disposing removes the view's item-click listener, and clicks that arrive
 * after disposal are not forwarded.
 */
package com.ralvivan;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

public final class AutoCompleteItemObservable extends Observable<AdapterItemClickEvent> {
  public final AutoCompleteTextView view;

  public AutoCompleteItemObservable(AutoCompleteTextView view) {
    this.view = view;
  }

  @Override public void subscribeActual(EventObserver<? super AdapterItemClickEvent> observer) {
    if (!MainThreadPreconditions.checkMainThread(observer)) {
      return;
    }
    // setOnItemClickListener keeps one listener, so installing this one replaces whatever the view
    // held before.
    ItemClickListener listener = new ItemClickListener(view, observer);
    observer.onSubscribe(listener);
    view.setOnItemClickListener(listener);
  }

  public static final class ItemClickListener extends MainThreadDisposable
      implements AdapterView.OnItemClickListener {
    public final AutoCompleteTextView view;
    public final EventObserver<? super AdapterItemClickEvent> observer;

    public ItemClickListener(AutoCompleteTextView view,
        EventObserver<? super AdapterItemClickEvent> observer) {
      this.view = view;
      this.observer = observer;
    }

    @Override public void onDispose() {
      view.setOnItemClickListener(null);
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (!isDisposed()) {
        observer.onNext(AdapterItemClickEvent.create(parent, view, position, id));
      }
    }
  }
}
