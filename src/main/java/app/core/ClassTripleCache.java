package app.core;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Caches class lists keyed by a triple of classes.
 */
public class ClassTripleCache {
    public final AtomicReference<ClassTriple> cachedKey = new AtomicReference<>();
    public final LookupMap<ClassTriple, List<Class<?>>> cache = new LookupMap<>();

    public List<Class<?>> lookup(Class<?> a, Class<?> b, Class<?> c) {
        // Taking the reusable key out exclusively stops two threads from changing the same key
        // object; a caller that finds it taken builds its own.
        ClassTriple key = cachedKey.getAndSet(null);
        if (key == null) {
            key = new ClassTriple(a, b, c);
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
            // Stores a new key because the map keeps it, and the lookup key is changed on later
            // calls.
            cache.put(new ClassTriple(a, b, c), value);
        }
    }
}
