// Stand-in for Minecraft's ServerAdvancementLoader (class_2989), not the real game: the advancements the data pack defines.
// MinecraftServer fills it from data/<ns>/advancement/**.json on the classpath.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2989 {
    private final Map<class_2960, class_8779> byId = new LinkedHashMap<>();

    public void add(class_2960 id) {
        byId.put(id, new class_8779(id));
    }

    /** get(id): null when there is no such advancement */
    public class_8779 method_12896(class_2960 id) {
        return byId.get(id);
    }
}
