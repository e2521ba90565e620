/*
 * Abstract callback receiving one event as a code, two ints and an object.
 */
package com.ralvivan;

/**
 * 结果事件监听
 */
public abstract class ResultListener {
    public abstract void onEvent(int what, int arg1, int arg2, Object obj);
}
