/*
 * Serializes a snapshot made of a world id and three lists: partners, skills and settings. write
 * emits the world id, then each list as its size followed by each element's fields. The buffer
 * constructor reads them back in exactly that order through the three private read helpers. Any
 * field added to an item record must be written and read at the same position.
 */
package cn.dalsatia.friendship.network;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C：玩家数据（嵌套 record 列表）
 */
public record PlayerDataPayload(String worldId, List<PartnerItem> partners, List<SkillItem> skills, List<SettingsItem> settings) implements class_8710 {
    public static final class_8710.class_9154<PlayerDataPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("friendship", "player_data"));
    public static final class_9139<class_9129, PlayerDataPayload> CODEC = class_9139.method_56438(
            PlayerDataPayload::write, PlayerDataPayload::new);

    public PlayerDataPayload(class_9129 buf) {
        // Argument order matters because each helper consumes bytes from buf and Java evaluates
        // arguments left to right. Swapping two helpers would decode skill bytes as partner
        // fields.
        this(buf.method_19772(), readPartnerList(buf), readSkillList(buf), readSettingsList(buf));
    }

    private static List<SettingsItem> readSettingsList(class_9129 buf) {
        // The size prefix presizes the list, and the loop reads exactly that many entries. A count
        // of zero gives an empty list and consumes no further bytes.
        int size = buf.method_10816();
        List<SettingsItem> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(new SettingsItem(buf.method_19772(), buf.method_10816()));
        }
        return list;
    }

    private static List<PartnerItem> readPartnerList(class_9129 buf) {
        int size = buf.method_10816();
        List<PartnerItem> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Reads seven values per partner in the order write emits them: name, uuid, online,
            // offlineSeconds, relationState, afk and total. For two partners, the loop reads these
            // seven values twice, one partner after the other.
            list.add(new PartnerItem(
                    buf.method_19772(),
                    buf.method_10790(),
                    buf.readBoolean(),
                    buf.method_10792(),
                    buf.method_10816(),
                    buf.readBoolean(),
                    buf.method_10816()
            ));
        }
        return list;
    }

    private static List<SkillItem> readSkillList(class_9129 buf) {
        int size = buf.method_10816();
        List<SkillItem> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Locals keep the string-then-boolean read order explicit, matching the code-then-on
            // order in write.
            String code = buf.method_19772();
            boolean on = buf.readBoolean();
            list.add(new SkillItem(code, on));
        }
        return list;
    }

    /**
     * Each list is preceded by its size so the reader knows how many entries follow. A null list
     * throws on size() before anything is written for it.
     */
    public void write(class_9129 buf) {
        buf.method_10814(worldId);
        buf.method_10804(partners.size());
        for (PartnerItem it : partners) {
            buf.method_10814(it.name);
            buf.method_10797(it.uuid);
            buf.method_52964(it.online);
            buf.method_10791(it.offlineSeconds);
            buf.method_10804(it.relationState);
            buf.method_52964(it.afk);
            buf.method_10804(it.total);
        }
        buf.method_10804(skills.size());
        for (SkillItem it : skills) {
            buf.method_10814(it.code);
            buf.method_52964(it.on);
        }
        buf.method_10804(settings.size());
        for (SettingsItem it : settings) {
            buf.method_10814(it.key);
            buf.method_10804(it.value);
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * One row per partner. offlineSeconds is the only long field, written with method_10791 and
     * read back with method_10792.
     */
    public record PartnerItem(String name, UUID uuid, boolean online, long offlineSeconds, int relationState, boolean afk, int total) {
    }

    public record SkillItem(String code, boolean on) {
    }

    /**
     * One row per setting, written as the key followed by an int value. This matches the pair that
     * PlayerSettingsRequest carries.
     */
    public record SettingsItem(String key, int value) {
    }
}
