package com.ralvivan;

import android.view.KeyEvent;

/**
 * The shortcut keys and the key codes their broadcasts carry. The code names no numbers for the
 * Scan and Rfid keys; they are chosen above Android's own key codes.
 */
public enum KeyType {
    Scan(301), Rfid(302), F1(KeyEvent.KEYCODE_F1), F2(KeyEvent.KEYCODE_F2);

    private final Integer code;

    KeyType(Integer code) {
        this.code = code;
    }

    /**
     * @return the key code, null when the key has none
     */
    public Integer getCode() {
        return code;
    }

    public boolean isSupported() {
        return code != null;
    }
}
