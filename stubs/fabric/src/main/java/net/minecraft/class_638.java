// Stand-in for Minecraft's ClientWorld (class_638), not the real game: the world as the local client sees it; particles go to the client.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) {
        super(key, true);
    }

    /** getPlayers: the client players in this world */
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_742 p) players.add(p);
        return players;
    }

    /** getPlayerByUuid, or null */
    public class_1657 method_18470(UUID uuid) {
        for (class_742 p : method_18456()) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** addParticle: the type's registered client factory makes the particle, which the client then ticks */
    @Override
    public void method_8406(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
        class_707<class_2394> factory = ParticleFactoryRegistry.getInstance().get(effect.method_10295());
        if (factory == null) return;
        class_703 particle = factory.method_3090(effect, this, x, y, z, vx, vy, vz);
        if (particle != null) class_310.method_1551().particles().add(particle);
    }
}
