/*
 * Runs prize exchange machines and buffets in a simulated hall. An operator opens the admin screen
 * with a sneaking use of the maintenance key and sets the template, stock, price and switches
 * through slots, buttons and an edit box. A player opens the shop with an empty-handed plain use.
 * After a few ticks the prize shows in slot 0, and a click buys it with medals from dollar boxes
 * and coin items. Paid medals go into the takings, which the operator can take out. Breaking drops
 * stock, template and takings, but not a buffet's drawn prize.
 */
package jp.peldabex.japanesepachislot.prize;

import static jp.peldabex.japanesepachislot.Hall.clickSlot;
import static jp.peldabex.japanesepachislot.Hall.client;
import static jp.peldabex.japanesepachislot.Hall.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import jp.peldabex.japanesepachislot.Hall;
import jp.peldabex.japanesepachislot.JapanesePachislotMod;
import jp.peldabex.japanesepachislot.item.DollarBoxInventory;
import jp.peldabex.japanesepachislot.item.DollarBoxItem;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class PrizeExchangeTest {
    /**
     * Every machine in these tests is placed and used at the origin.
     */
    static final BlockPos AT = BlockPos.ZERO;
    final Hall hall = new Hall();
    final ServerPlayer player = hall.player;

    /** Sneaks with the maintenance key. Admin slots: 0 template, 1-9 stock, 10-18 takings, 47 = inventory slot 1. */
    PrizeExchangeAdminScreen openAdmin() {
        hall.hold(player, JapanesePachislotMod.MAINTENANCE_KEY.get(), 1);
        player.setShiftKeyDown(true);
        hall.use(player, AT);
        player.setShiftKeyDown(false);
        return assertInstanceOf(PrizeExchangeAdminScreen.class, client().screen);
    }

    /** Lays the stack in inventory slot 1, then moves it into the menu slot with the mouse. */
    void putIn(ItemStack stack, int menuSlot) {
        player.getInventory().setItem(1, stack);
        clickSlot(47, 0);
        clickSlot(menuSlot, 0);
    }

    PrizeExchangeScreen openShop(int... boxes) {
        // Empties the hand so the use opens the shop rather than acting as the key, then puts one
        // dollar box per given count into inventory slots 9 onward.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        for (int i = 0; i < boxes.length; i++) {
            ItemStack box = new ItemStack(JapanesePachislotMod.DOLLAR_BOX.get());
            DollarBoxItem.setMedalCount(box, boxes[i]);
            player.getInventory().setItem(9 + i, box);
        }
        hall.use(player, AT);
        return assertInstanceOf(PrizeExchangeScreen.class, client().screen);
    }

    static void key(int key) {
        // Sends a key press to the client, where the screens under test receive it.
        client().keyboardHandler.keyPress(0, key, 0, InputConstants.PRESS, 0);
    }

    PrizeExchangeBlockEntity machine() {
        return (PrizeExchangeBlockEntity) hall.level.getBlockEntity(AT);
    }

    Map<Item, Integer> dropped() {
        // Sums the dropped item entities within one block of the machine by item, merging split
        // stacks.
        Map<Item, Integer> counts = new HashMap<>();
        for (ItemEntity e : hall.level.getEntitiesOfClass(ItemEntity.class, new AABB(AT).inflate(1))) {
            counts.merge(e.getItem().getItem(), e.getItem().getCount(), Integer::sum);
        }
        return counts;
    }

    @Test
    void buyPrizeWithMedalsThenOperatorTakesTheTakings() {
        // Permission level 2 is given here; the second test runs without it.
        player.setPermissionLevel(2);
        hall.place(player, JapanesePachislotMod.PRIZE_EXCHANGE_MACHINE.get(), AT);
        PrizeExchangeAdminScreen admin = openAdmin();
        // The template is 2 diamonds in slot 0 and the stock is 4 diamonds in slot 1, then
        // infinite payout is switched on.
        putIn(new ItemStack(Items.DIAMOND, 2), 0);
        putIn(new ItemStack(Items.DIAMOND, 4), 1);
        press("∞ ON");
        EditBox cost = (EditBox) admin.children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        // Clicking into the cost box, pressing backspace and typing 5 then 0 sets the price; the
        // later asserts show it at 50.
        client().mouseHandler.onMove(0, cost.getX() + 2, cost.getY() + 2);
        client().mouseHandler.onPress(0, 0, InputConstants.PRESS, 0);
        key(InputConstants.KEY_BACKSPACE);
        client().keyboardHandler.charTyped(0, '5', 0);
        client().keyboardHandler.charTyped(0, '0', 0);
        key(InputConstants.KEY_ESCAPE);

        player.getInventory().setItem(6, new ItemStack(JapanesePachislotMod.SLOT_COIN.get(), 46));
        PrizeExchangeScreen screen = openShop(30);
        ServerPlayer other = hall.join("Other", false);
        // While the player holds the shop, a second player is turned away with the in-use message,
        // "another player is using it".
        hall.use(other, AT);
        assertEquals("他のプレイヤーが使用中です", other.actionBar.get(0).getString());
        // Five ticks let the prize be prepared in slot 0 before it is clicked.
        hall.ticks(5);
        assertEquals(new ItemStack(Items.DIAMOND, 2).toString(), screen.getMenu().getSlot(0).getItem().toString());
        // The 50-medal price takes all 30 from the box, then 20 of the 46 coins, leaving 26.
        clickSlot(0, 0);
        assertEquals(2, player.containerMenu.getCarried().getCount());
        assertEquals(0, DollarBoxItem.getMedalCount(player.getInventory().getItem(9)));
        assertEquals(26, player.getInventory().getItem(6).getCount());
        // The payout storage keeps 2 diamonds, and the takings hold the 50 medals as one stack.
        assertEquals(2, machine().getItem(PrizeExchangeBlockEntity.PAYOUT_STORAGE_START).getCount());
        assertEquals(50, machine().getItem(PrizeExchangeBlockEntity.MEDAL_STORAGE_START).getCount());
        // Clicking slot 19 puts the carried diamonds down and frees the cursor for the next click.
        clickSlot(19, 0);

        hall.ticks(5);
        clickSlot(0, 0); // 26 medals left: the prize stays
        assertTrue(player.containerMenu.getCarried().isEmpty());
        assertEquals(2, machine().getItem(PrizeExchangeBlockEntity.PAYOUT_STORAGE_START).getCount());
        key(InputConstants.KEY_ESCAPE);

        openAdmin();
        hall.ticks(5); // the admin view holds the machine while the output is prepared
        clickSlot(0, 1); // the prize becomes 1 diamond
        // Whatever that click left on the cursor goes down in slot 48, so slot 10, the first
        // takings slot, can hand over all 50 medals.
        clickSlot(48, 0);
        clickSlot(10, 0);
        assertEquals(50, player.containerMenu.getCarried().getCount());
        assertTrue(machine().getItem(PrizeExchangeBlockEntity.MEDAL_STORAGE_START).isEmpty());
        key(InputConstants.KEY_ESCAPE);
        // Closing the screen with Escape puts the carried 50 medals back in the inventory, so the
        // shop opens with 26 + 50 = 76 medals and no boxes.
        openShop();
        hall.ticks(5);
        assertEquals(new ItemStack(Items.DIAMOND).toString(), client().player.containerMenu.getSlot(0).getItem().toString());
        // Buying the one-diamond prize at the unchanged price of 50 leaves 76 − 50 = 26 medals.
        clickSlot(0, 0);
        assertEquals(1, player.containerMenu.getCarried().getCount());
        assertEquals(26, DollarBoxInventory.countAvailableMedals(player));
    }

    @Test
    void setPriceByButtonsButNotInfiniteWithoutPermission() {
        // No permission level is set here, unlike the first test.
        hall.place(player, JapanesePachislotMod.PRIZE_EXCHANGE_MACHINE.get(), AT);
        openAdmin();
        Hall.frame();
        putIn(new ItemStack(Items.BREAD), 0);
        putIn(new ItemStack(Items.DIAMOND), 10); // only medals go into the takings row
        assertTrue(machine().getItem(PrizeExchangeBlockEntity.MEDAL_STORAGE_START).isEmpty());
        // From the starting price, -, + and + are expected to leave 3 medals.
        press("-");
        press("+");
        press("+");
        assertEquals(3, machine().requiredMedals());
        // After ∞ ON and AUTO ON, the expected state is infinite payout on, auto trade off, and a
        // button labelled AUTO OFF on the screen.
        press("∞ ON");
        press("AUTO ON");
        hall.ticks(1);
        assertTrue(machine().infinitePayout());
        assertFalse(machine().autoTrade());
        assertTrue(client().screen.children().stream().anyMatch(w -> w.getMessage().getString().equals("AUTO OFF")));
        // Emptying the hand and ticking once closes the admin screen.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        hall.ticks(1);
        assertNull(client().screen);

        PrizeExchangeScreen shop = openShop(700);
        hall.ticks(5);
        // A rendered frame shows the price of 3 medals and the notice that exchange is suspended,
        // and no prize is offered in slot 0.
        GuiGraphics graphics = Hall.frame();
        assertTrue(graphics.strings.containsAll(Arrays.asList("必要メダル: 3枚", "交換停止中")));
        assertTrue(shop.getMenu().getSlot(0).getItem().isEmpty());
    }

    @Test
    void placeBuffetBuyItsPrizeThenClearTheDrawnPrize() {
        hall.place(player, JapanesePachislotMod.PRIZE_BUFFET_ITEM.get(), AT);
        // Placing the buffet draws a prize, and a copy of the template is kept to compare with the
        // bought item.
        ItemStack prize = machine().payoutTemplate().copy();
        // The drawn Prize is found by matching the template's item to each prize's item id, and
        // its cost must equal the price.
        BuffetPlacementLottery.Prize drawn = Arrays.stream(BuffetPlacementLottery.Prize.values())
                .filter(p -> prize.getItem() == BuiltInRegistries.ITEM.get(ResourceLocation.parse(p.itemId))).findFirst().orElseThrow();
        assertEquals(drawn.cost, machine().requiredMedals());

        // Fifteen full boxes give 15 × 700 = 10500 medals, so the purchase can be checked as 10500
        // − cost.
        int[] boxes = new int[15];
        Arrays.fill(boxes, 700);
        PrizeExchangeScreen shop = openShop(boxes);
        assertTrue(shop.getMenu().isBuffet());
        hall.ticks(5);
        clickSlot(0, 0);
        assertEquals(prize.toString(), player.containerMenu.getCarried().toString());
        assertEquals(10500 - drawn.cost, DollarBoxInventory.countAvailableMedals(player));
        key(InputConstants.KEY_ESCAPE);

        openAdmin();
        // In the admin screen, clicking the template slot clears the drawn prize without handing
        // it over and marks the template as no longer generated.
        clickSlot(0, 0);
        assertTrue(player.containerMenu.getCarried().isEmpty());
        assertTrue(machine().payoutTemplate().isEmpty());
        assertFalse(machine().generatedTemplate());
    }

    @Test
    void breakingMachineDropsStockTemplateAndTakingsButBuffetKeepsItsDrawnPrize() {
        hall.place(player, JapanesePachislotMod.PRIZE_EXCHANGE_MACHINE.get(), AT);
        openAdmin();
        // The template is a diamond in slot 0, the stock is 5 bread in slot 3, and the takings are
        // 40 coins in slot 12.
        putIn(new ItemStack(Items.DIAMOND), 0);
        putIn(new ItemStack(Items.BREAD, 5), 3);
        putIn(new ItemStack(JapanesePachislotMod.SLOT_COIN.get(), 40), 12);
        key(InputConstants.KEY_ESCAPE);
        assertTrue(hall.breakBlock(player, AT));
        Map<Item, Integer> dropped = dropped();
        // Each kind drops once with its full count.
        assertEquals(1, dropped.get(Items.DIAMOND));
        assertEquals(5, dropped.get(Items.BREAD));
        assertEquals(40, dropped.get(JapanesePachislotMod.SLOT_COIN.get()));

        // Earlier drops are discarded so the buffet's drop check starts from nothing.
        hall.level.getEntitiesOfClass(ItemEntity.class, new AABB(AT).inflate(1)).forEach(ItemEntity::discard);
        hall.place(player, JapanesePachislotMod.PRIZE_BUFFET_ITEM.get(), AT);
        Item drawn = machine().payoutTemplate().getItem();
        assertTrue(hall.breakBlock(player, AT));
        // The buffet's drawn prize must not appear among the drops.
        assertNull(dropped().get(drawn));
    }

    @Test
    void everyBuffetPrizeNamesAnItemAndTheHoeComesWithUnbreaking() {
        // The upper buffet block entity is used to load each prize in turn.
        hall.place(player, JapanesePachislotMod.PRIZE_BUFFET_UPPER_ITEM.get(), AT);
        for (BuffetPlacementLottery.Prize prize : BuffetPlacementLottery.Prize.values()) {
            machine().initializeBuffetPrize(prize);
            // Each template must carry its prize's count, and only HOE is expected to be
            // enchanted; the item id labels a failing case.
            assertEquals(prize.count, machine().payoutTemplate().getCount(), prize.itemId);
            assertEquals(prize == BuffetPlacementLottery.Prize.HOE, machine().payoutTemplate().isEnchanted());
        }
    }
}
