// Stand-in for androidx.activity.OnBackPressedDispatcher (the AndroidX activity library is served only as
// an AAR): the type that OnBackPressedOwner hands out. No file calls a member of it.
package androidx.activity;

public final class OnBackPressedDispatcher {
}
