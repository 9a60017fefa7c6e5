// Stand-in for Simple Voice Chat's Group, not the real API: a voice group with its id, name and members.
package de.maxhenkel.voicechat.api;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class Group {
    private final UUID id = UUID.randomUUID();
    private final String name;
    final Set<UUID> members = new LinkedHashSet<>();

    Group(String name) {
        this.name = name;
    }

    public UUID getId() { return id; }
    public String getName() { return name; }
}
