// Stand-in for authlib's PropertyMap, not the real library: properties by name, several per name.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> map = new LinkedHashMap<>();

    /** The properties under the name; empty when there are none. */
    public Collection<Property> get(String name) {
        return Collections.unmodifiableList(map.getOrDefault(name, List.of()));
    }

    public boolean put(String name, Property property) {
        return map.computeIfAbsent(name, k -> new ArrayList<>()).add(property);
    }
}
