/*
 * Maps triples of classes to class lists under a lock on the map, and reuses one mutable lookup
 * key across calls instead of allocating one per lookup.
 */
package app.core;

import androidx.collection.ArrayMap;

import com.bumptech.glide.util.MultiClassKey;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Caches class lists keyed by a triple of classes.
 */
public class ClassTripleCache {
    public final AtomicReference<MultiClassKey> cachedKey = new AtomicReference<>();
    public final ArrayMap<MultiClassKey, List<Class<?>>> cache = new ArrayMap<>();

    public List<Class<?>> lookup(Class<?> a, Class<?> b, Class<?> c) {
        // getAndSet(null) gives this call sole use of the shared key; a concurrent caller finds
        // null and builds its own key. A missing triple returns null.
        MultiClassKey key = cachedKey.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey(a, b, c);
        } else {
            key.set(a, b, c);
        }
        final List<Class<?>> result;
        synchronized (cache) {
            result = cache.get(key);
        }
        cachedKey.set(key);
        return result;
    }

    public void store(Class<?> a, Class<?> b, Class<?> c, List<Class<?>> value) {
        synchronized (cache) {
            // A fresh key is stored because the shared lookup key is changed on every lookup.
            cache.put(new MultiClassKey(a, b, c), value);
        }
    }
}
