// Stand-in for androidx.savedstate.SavedStateRegistry (the AndroidX savedstate library is served only as
// an AAR): the type that SavedStateHolder hands out. No file calls a member of it.
package androidx.savedstate;

public final class SavedStateRegistry {
}
