// Stand-in for Create's SimpleRegistry: values attached to keys.
package com.simibubi.create.api.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleRegistry<K, V> {
    private final Map<K, V> values = new ConcurrentHashMap<>();

    public void register(K key, V value) { values.put(key, value); }
    public V get(K key) { return values.get(key); }
}
