/*
 * Observer interface that receives a Disposable on subscribe, then items, an error or completion.
 */
package com.ralvivan;

public interface EventObserver<T> {
    void onSubscribe(@NonNull2 Disposable d);
    void onNext(@NonNull2 T t); 
    void onError(@NonNull2 Throwable e); 
    void onComplete(); 

}
