/*
 * Stand-in for RxLifecycle's RxAppCompatActivity, which no registry serves as a jar: the
 * activity base class that the screen extends, a plain Activity here.
 */
package com.trello.rxlifecycle2.components.support;

import android.app.Activity;

public class RxAppCompatActivity extends Activity {
}
