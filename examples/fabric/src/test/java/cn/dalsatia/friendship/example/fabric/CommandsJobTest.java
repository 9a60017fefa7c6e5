/*
 * Runs the /friendship command and its admin subcommands through the shared Host script, checking
 * both the client screen it opens and the points the admin commands add.
 */
package cn.dalsatia.friendship.example.fabric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** /friendship opens the settings on the client; the admin commands need level 4. */
class CommandsJobTest extends HostScript {
    @Test
    void friendshipCommandAndAdminSubcommands() {
        String out = run("join Cid", "join Coy", "cmd Cid friendship");
        assertTrue(out.contains("payload Cid: OpenSettingsPayload[]"), out);
        out = run("screen");
        assertTrue(out.contains("ok screen FriendshipUIScreen") && out.contains("screen: \"Settings\"") && out.contains("screen: \"Voice invites\""), out);
        // Cid is not op yet, so the admin command returns 0.
        assertTrue(run("cmd Cid friendship admin show").contains("ok cmd -> 0"));
        run("op Cid");
        out = run("cmd Cid friendship admin dev true", "cmd Cid friendship admin add Cid Coy 3");
        assertTrue(out.contains("{message.friendship.dev_on}") && out.contains("{message.friendship.plus_many_with(Coy, 3)}"), out);
        // With dev mode off and no count, one point is added and no plus_ message appears.
        out = run("cmd Cid friendship admin dev false", "cmd Cid friendship admin add Cid Coy");
        assertTrue(out.contains("{command.friendship.add_one}") && !out.contains("plus_"), out);
        out = run("cmd Cid friendship admin show");
        // 3 from the first add plus 1 from the second gives 4.
        assertTrue(out.contains("chat Cid: Player: Coy") && out.contains("chat Cid:   Cid: 4"), out);
        // An unknown name and a zero count both return 0 and leave the total at 4.
        assertTrue(run("cmd Cid friendship admin add Cid Nobody 5").contains("ok cmd -> 0"));
        assertTrue(run("cmd Cid friendship admin add Cid Coy 0").contains("ok cmd -> 0"));
        assertTrue(run("send Cid PairStatusRequest Coy").contains("total=4"));
    }
}
