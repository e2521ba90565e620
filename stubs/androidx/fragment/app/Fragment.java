// Stand-in for androidx.fragment.app.Fragment (the AndroidX fragment library is served only as an AAR):
// the lifecycle callbacks that RxFragment and RxActivityBase override and call through super. A host
// (or a test) calls them in lifecycle order; they do nothing here.
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class Fragment {

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }
}
