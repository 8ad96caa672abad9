/*
 * Tests the prize clerk, which trades medals for special prizes, and the prize buyer, which trades
 * special prizes for goods. Each test places the block with a fresh Hall, right-clicks it to open
 * its screen, and presses on-screen buttons by their labels. It then checks inventory totals
 * through count and looks for item entities in the level. Every test instance owns its own Hall
 * and player, so fields are never shared between tests.
 */
package jp.peldabex.japanesepachislot.prize;

import static jp.peldabex.japanesepachislot.Hall.clickSlot;
import static jp.peldabex.japanesepachislot.Hall.client;
import static jp.peldabex.japanesepachislot.Hall.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import jp.peldabex.japanesepachislot.Hall;
import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.item.DollarBoxItem;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** The prize clerk (medals to special prizes) and the prize buyer (special prizes to goods). */
class SpecialPrizeTest {
    static final BlockPos AT = BlockPos.ZERO;
    final Hall hall = new Hall();
    final ServerPlayer player = hall.player;
    final Item gold = JapanesePachislotMod.SPECIAL_PRIZE_GOLD.get();
    final Item green = JapanesePachislotMod.SPECIAL_PRIZE_GREEN.get();
    final Item purple = JapanesePachislotMod.SPECIAL_PRIZE_PURPLE.get();
    final Item coin = JapanesePachislotMod.SLOT_COIN.get();

    /**
     * Sums the matching stacks in inventory slots 0 to 40. In the vanilla layout these are the
     * main inventory (0-35), the armour (36-39) and the off hand (40), so coins held in the off
     * hand are counted too.
     */
    int count(Item item) {
        int n = 0;
        for (int i = 0; i <= 40; i++) if (player.getInventory().getItem(i).is(item)) n += player.getInventory().getItem(i).getCount();
        return n;
    }

    /**
     * Sends only a press of Escape, with no release, which is enough to close the open screen.
     * Closing is what returns or drops items still sitting in the menu.
     */
    static void escape() {
        client().keyboardHandler.keyPress(0, InputConstants.KEY_ESCAPE, 0, InputConstants.PRESS, 0);
    }

    @Test
    void clerkTradesMedalsRoundedDownTo50AndDropsPrizesNotTaken() {
        // The medals are split across the off hand (30) and inventory slot 9 (19), so the trade
        // must gather them from more than one place.
        hall.place(player, JapanesePachislotMod.PRIZE_CLERK_ITEM.get(), AT);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(coin, 30));
        player.getInventory().setItem(9, new ItemStack(coin, 19));
        hall.use(player, AT);
        PrizeClerkScreen screen = assertInstanceOf(PrizeClerkScreen.class, client().screen);
        Hall.frame();
        // The 30 + 19 = 49 medals are below one unit of 50, so nothing is traded, no medal is
        // taken, and no prize appears.
        press("はい"); // 49 medals
        assertEquals(49, count(coin));
        assertTrue(screen.getMenu().getSlot(0).getItem().isEmpty() && screen.getMenu().getSlot(2).getItem().isEmpty());

        // Slot 9 is overwritten with 46, and the box adds 700, so the total is 700 + 46 + 30 =
        // 776.
        player.getInventory().setItem(9, new ItemStack(coin, 46));
        ItemStack box = new ItemStack(JapanesePachislotMod.DOLLAR_BOX.get());
        DollarBoxItem.setMedalCount(box, 700);
        player.getInventory().setItem(10, box);
        // 776 rounds down to 750. The box's 700 and slot 9's 46 come to 746, so 4 more are taken
        // from the off hand's 30, leaving 26.
        press("はい"); // 776 medals: 750 traded, the off hand pays the last 4
        assertEquals(0, DollarBoxItem.getMedalCount(box));
        assertEquals(26, player.getOffhandItem().getCount());
        assertEquals(26, count(coin));
        // The 750 medals yield exactly one gold in menu slot 0 and one green in slot 1, and slot 2
        // stays empty.
        assertEquals(new ItemStack(gold).toString(), screen.getMenu().getSlot(0).getItem().toString());
        assertEquals(new ItemStack(green).toString(), screen.getMenu().getSlot(1).getItem().toString());
        assertTrue(screen.getMenu().getSlot(2).getItem().isEmpty());
        // Picks up the gold and puts it down in menu slot 38, on the player's side, so only the
        // green is left in the clerk's menu when it closes.
        clickSlot(0, 0);
        clickSlot(38, 0);
        escape();
        assertEquals(1, count(gold));
        assertEquals(0, count(green));
        // The green that was not taken is dropped as an item entity within two blocks of the
        // player rather than lost.
        assertTrue(hall.level.getEntitiesOfClass(ItemEntity.class, player.getBoundingBox().inflate(2))
                .stream().anyMatch(e -> e.getItem().is(green)));
    }

    @Test
    void buyerBuysEveryPrizeForItsRateAndTheKeyHolderSetsTheRates() {
        hall.place(player, JapanesePachislotMod.PRIZE_BUYER_ITEM.get(), AT);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Two gold, three green and one purple, spread over slots 9 and 20 and the off hand, are
        // all sold together for 36 diamonds.
        player.getInventory().setItem(9, new ItemStack(gold, 2));
        player.getInventory().setItem(20, new ItemStack(green, 3));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(purple));
        hall.use(player, AT);
        assertInstanceOf(PrizeBuyerScreen.class, client().screen);
        Hall.frame();
        press("OK（全て買取）");
        assertEquals(36, count(Items.DIAMOND));
        assertEquals(0, count(gold) + count(green) + count(purple));
        // Pressing the sell-all button with no prizes left changes nothing; it neither fails nor
        // pays.
        press("OK（全て買取）"); // nothing left to sell
        assertEquals(36, count(Items.DIAMOND));
        escape();

        hall.hold(player, JapanesePachislotMod.MAINTENANCE_KEY.get(), 1);
        player.getInventory().setItem(1, new ItemStack(Items.BREAD, 4));
        // Shift is held only for the right-click, and the menu's admin flag shows that a sneaking
        // key holder gets the rate editor.
        player.setShiftKeyDown(true);
        hall.use(player, AT);
        player.setShiftKeyDown(false);
        assertTrue(assertInstanceOf(PrizeBuyerScreen.class, client().screen).getMenu().admin);
        clickSlot(31, 0); // carry the bread
        // Clicking a rate slot with the bread carried sets gold's rate from that stack; the bread
        // is not used up, since the count is still 4 after closing.
        clickSlot(0, 0); // gold's rate: 4 bread
        press("+");
        clickSlot(31, 0);
        // Putting the bread back first leaves the hand empty, and clicking green's rate slot with
        // nothing carried clears that rate.
        clickSlot(1, 0); // empty hand: green's rate cleared
        escape();
        assertEquals(4, count(Items.BREAD));

        player.getInventory().setItem(9, new ItemStack(gold));
        player.getInventory().setItem(10, new ItemStack(green, 2));
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        hall.use(player, AT);
        press("OK（全て買取）");
        // Selling one gold raises the bread from 4 to 9, so gold pays 5 bread, which is the set 4
        // raised by one through the + button. Green, with no rate, is not bought and both stay.
        assertEquals(9, count(Items.BREAD));
        assertEquals(2, count(green));
    }
}
