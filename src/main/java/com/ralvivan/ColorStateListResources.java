/*
 * Loads ColorStateList and Drawable resources for a Context. On API 23 and higher it uses the
 * platform; below that it first checks a per-Context cache. On a miss it inflates the resource's
 * XML with the Context theme and stores the result together with the Configuration in effect. The
 * cache is a WeakHashMap from Context to a SparseArray keyed by resource id, and every read or
 * write holds cacheLock. An entry is served only while the Context's current Configuration equals
 * the stored one; a stale entry is removed when it is looked up.
 */
package com.ralvivan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;

@SuppressLint("RestrictedAPI")
public final class ColorStateListResources {


    /**
     * One TypedValue per thread, reused by isColorResource so that a check does not allocate.
     */
    public static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();
    /**
     * Weak keys let a Context be collected without its entries being cleared by hand.
     */
    public static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> cache

            = new WeakHashMap<>(0);
    /**
     * Guards the map and each SparseArray in it, since neither is synchronized.
     */
    public static final Object cacheLock = new Object();


    public static final String TAG = "AppCompatResources";

    /**
     * Pairs an inflated list with the Configuration it was inflated under; a lookup compares that
     * Configuration to decide whether the list can be reused.
     */
    public static class ColorStateListCacheEntry {
        public final ColorStateList colorStateList;
        public final Configuration configuration;

        public ColorStateListCacheEntry(@NonNull ColorStateList csl, @NonNull Configuration config) {
            colorStateList = csl;
            configuration = config;
        }
    }

    /**
     * Simple method to inflate a {@link ColorStateList} from the given {@code id}.
     *
     */
    public static ColorStateList getColorStateList(@NonNull Context context,
                                                   @StyleRes int resId) {
        // From API 23 the Context resolves themed color state lists itself, so the cache is
        // skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }

        final ColorStateList tintList = getCachedColorStateList(context, resId);
        if (tintList != null) {
            return tintList;
        }

        // Returns null for plain color values and for XML that fails to parse; those cases fall
        // through to Resources below and are not cached.
        final ColorStateList stateList = inflateColorStateList(context, resId);
        if (stateList != null) {
            addToCache(context, resId, stateList);
            return stateList;
        }

        // If we reach here then we did not inflate a ColorStateList, just let the framework handle it
        return context.getResources().getColorStateList(resId);
    }



    /**
     * Simple method to inflate a {@link Drawable} from the given {@code id}.
     * This method delegates to {@link AppCompatDrawableManager#getDrawable(Context, int)}.
     *
     * @see AppCompatDrawableManager#getDrawable(Context, int)
     */
    @Nullable
    public static Drawable loadDrawable(@NonNull Context context,
                                        @DrawableRes int resId) {
        // Delegates to Context.getDrawable on every API level.
        return context.getDrawable(resId);
    }

    @NonNull
    public static TypedValue getTypedValue() {
        // Creates this thread's TypedValue on first use. It is overwritten by each later call on
        // the same thread, so a caller must not hold on to it.
        TypedValue tv = typedValueCache.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueCache.set(tv);
        }
        return tv;
    }

    @Nullable
    public static ColorStateList getCachedColorStateList(
            @NonNull Context context,
            @StyleRes int resId) {
        synchronized (cacheLock) {
            final SparseArray<ColorStateListCacheEntry> entries = cache.get(context);
            // The size check skips the lookup for a Context whose entries have all been removed.
            if (entries != null && entries.size() > 0) {
                final ColorStateListCacheEntry entry = entries.get(resId);

                if (entry != null) {
                    // A change in the Configuration, such as rotation, invalidates the entry. It
                    // is removed, so the next call inflates the list and caches it again.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        // If the current Configuration is equal to the one stored, we return early
                        return entry.colorStateList;
                    } else {
                        // Remove the entry
                        entries.remove(resId);
                    }
                }
            }
        }
        return null;
    }

    public static void addToCache(@NonNull Context context,
                                  @StyleRes int resId,
                                  @NonNull ColorStateList value) {
        synchronized (cacheLock) {
            SparseArray<ColorStateListCacheEntry> entries = cache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                cache.put(context, entries);
            }
            // SparseArray.append falls back to an ordinary put when the id is not above the last
            // key, so ids may arrive in any order and a repeated id replaces the old entry.
            entries.append(resId, new ColorStateListCacheEntry(value, context.getResources().getConfiguration()));
        }
    }

    @Nullable
    public static ColorStateList inflateColorStateList(Context context, int resId) {
        // A plain color value is not an XML file, so it cannot be parsed as a state list.
        if (isColorResource(context, resId)) {
            // The resource is a color reference. Just return null and let the
            // ContextCompat code handle it
            return null;
        }

        final Resources r = context.getResources();
        final XmlResourceParser xml = r.getXml(resId);

        try {
            // The Context theme is passed so that theme attributes in the XML resolve.
            return ColorStateList.createFromXml(r, xml, context.getTheme());
        } catch (Exception e) {
            Log.e(TAG, "Failed to inflate ColorStateList, leaving it to the framework", e);
        } finally {
            // The parser is closed on success as well as on failure.
            xml.close();
        }
        return null;
    }

    public static boolean isColorResource(@NonNull Context context, @StyleRes int resId) {
        final Resources r = context.getResources();
        final TypedValue value = getTypedValue();
        // With resolveRefs set to true the value is resolved through references, so a resource
        // that points to a color counts as a color.
        r.getValue(resId, value, true);
        // TypedValue color types form one contiguous range, so a single range check covers every
        // ARGB and RGB form.
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

}
