/*
 * Exercises the server side of the NeoForge mod on one server, started once for the class after
 * ModStart has constructed the mod. Registries, the payload tables and the command tree are
 * checked for the expected entries. Players then join and drive the mod through commands,
 * client-to-server payloads, damage and block use. Replies are read back from the payload delivery
 * log through received and from each player's chat through chat. The server and the log persist
 * across tests, so every test joins players under names of its own.
 */
package cn.dalsatia.friendship.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.dalsatia.friendship.neoforge.block.FriendshipMemorialBlock;
import cn.dalsatia.friendship.neoforge.block.FriendshipMemorialBlockEntity;
import cn.dalsatia.friendship.neoforge.network.NeoForgeFriendRelationRequest;
import cn.dalsatia.friendship.neoforge.network.NeoForgeOpenSettingsPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerDataPayload;
import cn.dalsatia.friendship.neoforge.network.NeoForgePlayerDataRequest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PayloadRouter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Boots the NeoForge flavour the way FML does, then drives one server. */
class NeoForgeServerTest {
    static MinecraftServer server;

    @BeforeAll
    static void boot() {
        server = ModStart.server("server");
    }

    static ServerPlayer join(String name) {
        return ModStart.join(server, name);
    }

    /**
     * Filters the global delivery log by identity with the player and keeps send order, so the
     * last element is the newest payload sent to that player.
     */
    static List<CustomPacketPayload> received(ServerPlayer p) {
        return PayloadRouter.deliveries().stream().filter(d -> d.to() == p).map(PayloadRouter.Delivery::payload).toList();
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("friendship", path);
    }

    @Test
    void registersPayloadsBlocksItemsParticlesAndCommands() {
        // These counts pin the whole payload set in each direction; adding or removing a payload
        // changes them.
        assertEquals(13, PayloadRouter.toServer().size());
        assertEquals(14, PayloadRouter.toClient().size());
        assertTrue(PayloadRouter.toServer().containsKey(id("player_data_req")) && PayloadRouter.toClient().containsKey(id("player_data")));
        assertInstanceOf(FriendshipMemorialBlock.class, BuiltInRegistries.BLOCK.get(id("friendship_memorial")));
        BlockItem memorialItem = assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.get(id("friendship_memorial")));
        // Identity check: the item must wrap the very block instance that was registered.
        assertTrue(memorialItem.getBlock() == FriendshipNeoForgeRegistries.FRIENDSHIP_MEMORIAL.get());
        assertEquals(1, FriendshipNeoForgeRegistries.FRIENDSHIP_BADGE.get().getDefaultMaxStackSize());
        // The block entity type must accept the memorial's default state.
        assertTrue(FriendshipNeoForgeRegistries.FRIENDSHIP_MEMORIAL_BE.get().isValid(FriendshipNeoForgeRegistries.FRIENDSHIP_MEMORIAL.get().defaultBlockState()));
        for (String p : List.of("friendship_head", "friendship_greenhart", "friendship_star", "friendship_warmlight", "friendship_aura")) {
            assertTrue(BuiltInRegistries.PARTICLE_TYPE.containsKey(id(p)), p);
        }
        assertTrue(server.getCommands().getDispatcher().getRoot().getChildren().stream().anyMatch(n -> n.getName().equals("friendship")));
    }

    @Test
    void commandsAndPayloadsRoundTrip() {
        ServerPlayer alice = join("Alice");
        ServerPlayer bob = join("Bob");
        // The slash prefix is accepted, and the bare command replies with a settings payload
        // rather than chat.
        server.getCommands().performPrefixedCommand(alice.createCommandSourceStack(), "/friendship");
        assertInstanceOf(NeoForgeOpenSettingsPayload.class, received(alice).get(received(alice).size() - 1));

        // admin needs permission 4: refused for a plain player, run for an operator
        server.getCommands().performPrefixedCommand(alice.createCommandSourceStack(), "friendship admin add Alice Bob 3");
        // The refusal shows as the success key's absence among the chat lines.
        assertFalse(chat(alice).contains("command.friendship.add_many"));
        server.setOperatorLevel(alice, 4);
        server.getCommands().performPrefixedCommand(alice.createCommandSourceStack(), "friendship admin add Alice Bob 3");
        // Success is recognised by the amount 3 appearing in some chat line.
        assertTrue(chat(alice).stream().anyMatch(s -> s.contains("3")), chat(alice).toString());

        PayloadRouter.sendFromClient(alice, new NeoForgePlayerDataRequest());
        // The reply is read at once, so the request is answered before sendFromClient returns.
        NeoForgePlayerDataPayload data = (NeoForgePlayerDataPayload) received(alice).get(received(alice).size() - 1);
        // The only partner is the one added by the admin command, and its total is the 3 points
        // given there.
        NeoForgePlayerDataPayload.PartnerItem partner = data.partners().get(0);
        assertEquals("Bob", partner.name());
        assertEquals(bob.getUUID(), partner.uuid());
        assertEquals(3, partner.total());
    }

    @Test
    void friendsTakeNoDamageFromEachOther() {
        ServerPlayer dan = join("Dan");
        ServerPlayer eve = join("Eve");
        // The server's own command source has full permission, so no operator level is needed.
        // After 200 points, both sides send relation request 0.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "friendship admin add Dan Eve 200");
        PayloadRouter.sendFromClient(dan, new NeoForgeFriendRelationRequest("Eve", 0));
        PayloadRouter.sendFromClient(eve, new NeoForgeFriendRelationRequest("Dan", 0));
        // A hit of 5 from a friend leaves health at the full 20, while the same hit from a
        // stranger lands: 20 minus 5 gives 15.
        eve.hurt(eve.damageSources().playerAttack(dan), 5F);
        assertEquals(20F, eve.getHealth());
        eve.hurt(eve.damageSources().playerAttack(join("Mallory")), 5F);
        assertEquals(15F, eve.getHealth());
    }

    static List<String> chat(ServerPlayer p) {
        return p.getChatLines().stream().map(Component::getString).toList();
    }

    @Test
    void memorialShowsItsTextAndDropsOnlyForADiamondPickaxe() {
        ServerPlayer carol = join("Carol");
        BlockPos pos = new BlockPos(5, 0, 5);
        BlockState state = FriendshipNeoForgeRegistries.FRIENDSHIP_MEMORIAL.get().defaultBlockState();
        server.overworld().setBlockAndUpdate(pos, state);
        FriendshipMemorialBlockEntity be = (FriendshipMemorialBlockEntity) server.overworld().getBlockEntity(pos);
        be.setData("Ann", "Ben", "a", "b", 3, 12);
        // With yaw and pitch at zero the player faces +z. The eye sits about 1.62 above feet at
        // -1, so around y 0.62, level with the block between 0 and 1. The gap from z 3 to the
        // block face at z 5 is 2, inside the 4.5 pick range.
        carol.setPos(5.5, -1.0, 3.0);
        carol.setXRot(0F);
        carol.setYRot(0F);
        carol.gameMode.useItemOn(carol, carol.level(), carol.getMainHandItem(), InteractionHand.MAIN_HAND,
                (BlockHitResult) carol.pick(4.5, 1F, false));
        // Using the memorial prints four chat lines; the third carries both names and the last
        // number passed to setData.
        assertEquals(4, chat(carol).size());
        assertTrue(chat(carol).get(2).contains("Ann") && chat(carol).get(2).contains("Ben") && chat(carol).get(2).contains("12"), chat(carol).toString());

        // An empty hand or a wooden pickaxe spawns no item entity; only the diamond pickaxe spawns
        // one.
        state.getBlock().playerDestroy(server.overworld(), carol, pos, state, be, ItemStack.EMPTY);
        assertEquals(0, drops());
        state.getBlock().playerDestroy(server.overworld(), carol, pos, state, be, new ItemStack(Items.WOODEN_PICKAXE));
        assertEquals(0, drops());
        state.getBlock().playerDestroy(server.overworld(), carol, pos, state, be, new ItemStack(Items.DIAMOND_PICKAXE));
        assertEquals(1, drops());
    }

    /**
     * Counts every item entity in the overworld, not only those near the memorial, so any other
     * drop in the shared world adds to the count.
     */
    static long drops() {
        return server.overworld().getAllEntities().stream().filter(e -> e instanceof ItemEntity).count();
    }
}
