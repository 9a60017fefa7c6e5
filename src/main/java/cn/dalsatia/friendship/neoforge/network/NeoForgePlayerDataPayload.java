/*
 * Bundles per-player data for a world, named by a string id, into one packet on
 * "friendship:player_data": a list of partners, a list of skill on/off flags and a list of integer
 * settings. Encode writes the world id and then each list as a VarInt count followed by its
 * entries. Decode reads the id and then calls the three list readers in the same order, each
 * consuming its own count and entries. The readers and encode must keep the same field order per
 * entry, since nothing in the stream marks field boundaries.
 */
package cn.dalsatia.friendship.neoforge.network;

import static net.minecraft.network.codec.ByteBufCodecs.BOOL;
import static net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8;
import static net.minecraft.network.codec.ByteBufCodecs.VAR_INT;
import static net.minecraft.network.codec.ByteBufCodecs.VAR_LONG;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NeoForgePlayerDataPayload(String worldId, List<PartnerItem> partners, List<SkillItem> skills, List<SettingsItem> settings) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<NeoForgePlayerDataPayload> TYPE = new CustomPacketPayload.Type<>(Objects.requireNonNull(ResourceLocation.fromNamespaceAndPath("friendship", "player_data")));
    public static final StreamCodec<RegistryFriendlyByteBuf, NeoForgePlayerDataPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public NeoForgePlayerDataPayload decode(RegistryFriendlyByteBuf buf) {
            // The three list reads are argument expressions evaluated left to right, which keeps
            // partners, skills and settings in the order encode wrote them.
            return new NeoForgePlayerDataPayload(
                STRING_UTF8.decode(buf),
                readPartnerList(buf),
                readSkillList(buf),
                readSettingsList(buf)
            );
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, NeoForgePlayerDataPayload msg) {
            STRING_UTF8.encode(buf, msg.worldId());
            VAR_INT.encode(buf, msg.partners().size());
            // Each partner is written as name, UUID, online, offline seconds, relation state, afk
            // and total, and readPartnerList reads these seven fields in exactly this order.
            for (PartnerItem p : msg.partners()) {
                STRING_UTF8.encode(buf, p.name());
                buf.writeUUID(p.uuid());
                BOOL.encode(buf, p.online());
                // Offline seconds is a long, so it goes through VAR_LONG, which can take up to ten
                // bytes, rather than VAR_INT.
                VAR_LONG.encode(buf, p.offlineSeconds());
                VAR_INT.encode(buf, p.relationState());
                BOOL.encode(buf, p.afk());
                VAR_INT.encode(buf, p.total());
            }
            VAR_INT.encode(buf, msg.skills().size());
            for (SkillItem s : msg.skills()) {
                STRING_UTF8.encode(buf, s.code());
                BOOL.encode(buf, s.on());
            }
            VAR_INT.encode(buf, msg.settings().size());
            for (SettingsItem s : msg.settings()) {
                STRING_UTF8.encode(buf, s.key());
                VAR_INT.encode(buf, s.value());
            }
        }
    };

    /**
     * Reads the partner count, then that many seven-field entries; a count of 0 gives an empty
     * list.
     */
    private static List<PartnerItem> readPartnerList(RegistryFriendlyByteBuf buf) {
        int n = VAR_INT.decode(buf);
        List<PartnerItem> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(new PartnerItem(
                STRING_UTF8.decode(buf),
                buf.readUUID(),
                BOOL.decode(buf),
                VAR_LONG.decode(buf),
                VAR_INT.decode(buf),
                BOOL.decode(buf),
                VAR_INT.decode(buf)
            ));
        }
        return list;
    }

    /**
     * Reads the skill count, then that many pairs of a code string and an on flag, in the order
     * encode writes them.
     */
    private static List<SkillItem> readSkillList(RegistryFriendlyByteBuf buf) {
        int n = VAR_INT.decode(buf);
        List<SkillItem> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(new SkillItem(STRING_UTF8.decode(buf), BOOL.decode(buf)));
        }
        return list;
    }

    /**
     * Reads the settings count, then that many pairs of a key string and a VarInt value.
     */
    private static List<SettingsItem> readSettingsList(RegistryFriendlyByteBuf buf) {
        int n = VAR_INT.decode(buf);
        List<SettingsItem> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(new SettingsItem(STRING_UTF8.decode(buf), VAR_INT.decode(buf)));
        }
        return list;
    }

    @Override
    @Nonnull
    public Type<NeoForgePlayerDataPayload> type() {
        return Objects.requireNonNull(TYPE);
    }

    /**
     * One partner entry; its component order matches the wire order used by encode and
     * readPartnerList.
     */
    public record PartnerItem(String name, UUID uuid, boolean online, long offlineSeconds, int relationState, boolean afk, int total) {}
    public record SkillItem(String code, boolean on) {}
    public record SettingsItem(String key, int value) {}
}
