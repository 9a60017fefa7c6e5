/*
 * Holds one memorial's record: two player names, two UUID strings, a level and a day count, filled
 * by setData and copied to and from NBT under short keys. The same write routine fills both the
 * saved NBT and the compound returned by method_16887, and method_38235 builds its packet from
 * this entity. The day count is held at 1 or more on every write, read and getter.
 */
package cn.dalsatia.friendship.block;

import cn.dalsatia.friendship.registry.ModBlocks;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * 纪念碑方块实体
 * 存储该碑记录的两名玩家信息与当时的友谊等级
 */
public class FriendshipMemorialBlockEntity extends class_2586 {

    private String player1Name = "";
    private String player2Name = "";
    private String player1UUID = "";
    private String player2UUID = "";
    private int level = 0;
    /**
     * Defaults to 1, so an entity never given data still reports one day.
     */
    private int awardKnownDays = 1;

    public FriendshipMemorialBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlocks.FRIENDSHIP_MEMORIAL_BE, pos, state);
    }

    public FriendshipMemorialBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    public void setData(String p1n, String p2n, String p1u, String p2u, int lvl) {
        // Callers without a day count get 1.
        setData(p1n, p2n, p1u, p2u, lvl, 1);
    }

    public void setData(String p1n, String p2n, String p1u, String p2u, int lvl, int days) {
        this.player1Name = p1n;
        this.player2Name = p2n;
        this.player1UUID = p1u;
        this.player2UUID = p2u;
        this.level = lvl;
        // Zero or negative counts become 1; e.g. days = -3 stores 1.
        this.awardKnownDays = Math.max(1, days);
        method_5431();
        // Without a world only method_5431 runs; with one, the world is also notified using the
        // unchanged state as both the old and the new value.
        if (field_11863 != null) {
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }
    }

    public String getPlayer1Name() { return player1Name; }
    public String getPlayer2Name() { return player2Name; }
    public String getPlayer1UUID() { return player1UUID; }
    public String getPlayer2UUID() { return player2UUID; }
    public int getLevel() { return level; }
    /**
     * Clamped again so the value reads as at least 1 whatever path set the field.
     */
    public int getAwardKnownDays() { return Math.max(1, awardKnownDays); }

    @Override
    public void method_11007(class_2487 nbt, class_7225.class_7874 lookup) {
        super.method_11007(nbt, lookup);
        nbt.method_10582("p1n", player1Name);
        nbt.method_10582("p2n", player2Name);
        nbt.method_10582("p1u", player1UUID);
        nbt.method_10582("p2u", player2UUID);
        nbt.method_10569("lvl", level);
        // Written through the getter, so the stored "days" is never below 1.
        nbt.method_10569("days", getAwardKnownDays());
    }

    @Override
    public void method_11014(class_2487 nbt, class_7225.class_7874 lookup) {
        super.method_11014(nbt, lookup);
        player1Name = nbt.method_10558("p1n");
        player2Name = nbt.method_10558("p2n");
        player1UUID = nbt.method_10558("p1u");
        player2UUID = nbt.method_10558("p2u");
        level = nbt.method_10550("lvl");
        // A compound without "days" reads as 1, and a stored 0 or negative value also becomes 1.
        awardKnownDays = nbt.method_10545("days") ? Math.max(1, nbt.method_10550("days")) : 1;
    }

    @Nullable
    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 lookup) {
        class_2487 nbt = new class_2487();
        // Reuses the save routine, so this compound holds the same keys as the saved form.
        method_11007(nbt, lookup);
        return nbt;
    }
}
