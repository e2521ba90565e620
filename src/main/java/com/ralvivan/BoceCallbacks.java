package com.ralvivan;

/**
 * Callbacks of the dial test.
 */
public class BoceCallbacks {

    /**
     * Passes the module's dial-test reports (the flag byte and the text) to the callback of the
     * running SpeedTestController test.
     */
    public static class ResultCallback extends ResultListener {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj) {
            SpeedTestController controller = SpeedTestController.instance;
            if (controller != null && controller.callback != null) {
                controller.callback.onResult(arg1, (String) obj);
            }
        }
    }
}
