// Stand-in for authlib's PropertyMap (not Mojang's code): a profile's properties by name, several under one name allowed.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PropertyMap {
    private final Map<String, List<Property>> properties = new LinkedHashMap<>();

    public boolean put(String name, Property property) {
        return properties.computeIfAbsent(name, key -> new ArrayList<>()).add(property);
    }

    public Collection<Property> values() {
        return properties.values().stream().flatMap(List::stream).toList();
    }
}
