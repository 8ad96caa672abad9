/*
 * Drives the medal exchange machine at POS through client actions. Right-clicks open the player
 * screen, or the admin screen when sneaking with the maintenance key. put moves stacks into menu
 * slots with pickup clicks and press clicks screen buttons by label. The assertions read the block
 * entity's container slots and the strings drawn on the screen. Lending, undo on close, refusals,
 * the operator's price, payout, AUTO and infinite settings, finite stock and break drops are
 * covered. Each test has its own Hall and machine through the instance fields.
 */
package jp.peldabex.japanesepachislot.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.mojang.blaze3d.platform.InputConstants;

import jp.peldabex.japanesepachislot.Hall;
import jp.peldabex.japanesepachislot.JapanesePachislotMod;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The medal exchange placed in a hall and driven from right-clicks, its screens' buttons and slot clicks. */
class MedalExchangeTest {
    private static final BlockPos POS = BlockPos.ZERO;
    private final Hall hall = new Hall();
    private final Item coin = JapanesePachislotMod.SLOT_COIN.get();

    MedalExchangeTest() {
        hall.place(hall.player, JapanesePachislotMod.MEDAL_EXCHANGE_MACHINE_ITEM.get(), POS);
        // An empty hand makes the later right-clicks open the machine instead of placing anything.
        hall.hold(hall.player, Items.AIR, 0);
    }

    private MedalExchangeBlockEntity machine() {
        // The block entity is read at POS, but clicking POS.above() reaches the same machine, as
        // openAdmin and the break test show.
        return (MedalExchangeBlockEntity) hall.level.getBlockEntity(POS);
    }

    private ItemStack slot(int container) {
        return machine().getItem(container);
    }

    /** Left-clicks the stack from hotbar slot 1 onto the menu slot; what comes back goes to hotbar slot 1 again. */
    private void put(ItemLike item, int count, int menuSlot) {
        hall.player.getInventory().setItem(1, new ItemStack(item, count));
        // The hotbar is numbered differently in the two menus: hotbar slot 1 is menu slot 40 in
        // MedalExchangeScreen and 66 otherwise.
        int hotbar1 = Hall.client().screen instanceof MedalExchangeScreen ? 40 : 66;
        click(hotbar1, ClickType.PICKUP);
        click(menuSlot, ClickType.PICKUP);
        // If the menu slot did not take the whole stack, the rest is clicked back into hotbar slot
        // 1 so nothing stays on the cursor.
        if (!hall.player.containerMenu.getCarried().isEmpty()) click(hotbar1, ClickType.PICKUP);
    }

    private int held(ItemLike item) {
        return hall.player.getInventory().items.stream().filter(s -> s.is(item.asItem())).mapToInt(ItemStack::getCount).sum();
    }

    private void click(int menuSlot, ClickType type) {
        var client = Hall.client();
        client.gameMode.handleInventoryMouseClick(client.player.containerMenu.containerId, menuSlot, 0, type, client.player);
    }

    private void press(String label) {
        var screen = Hall.client().screen;
        // Matching by prefix lets "∞ OP" find the button whose label also shows its ON or OFF
        // state; orElseThrow fails the test when no button matches.
        var button = screen.children().stream().filter(w -> w.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
        // Clicks one pixel inside the button's corner, and the screen must report that it handled
        // the click.
        assertTrue(screen.mouseClicked(button.getX() + 1, button.getY() + 1, InputConstants.MOUSE_BUTTON_LEFT));
        hall.ticks(1);
    }

    private List<String> drawn() {
        return Hall.frame().strings;
    }

    private void close() {
        Hall.client().screen.keyPressed(InputConstants.KEY_ESCAPE, 0, 0);
    }

    private void openAdmin() {
        hall.hold(hall.player, JapanesePachislotMod.MAINTENANCE_KEY.get(), 1);
        hall.player.setShiftKeyDown(true);
        hall.use(hall.player, POS.above());
        hall.player.setShiftKeyDown(false);
        assertInstanceOf(MedalExchangeAdminScreen.class, Hall.client().screen);
    }

    @Test
    void borrowsMedalsForOneDiamondAndUndoesAnUntouchedTransaction() {
        hall.use(hall.player, POS.above());
        assertInstanceOf(MedalExchangeScreen.class, Hall.client().screen);
        put(Items.DIAMOND, 3, 0);
        press("貸出");
        // The screen shows the price "1個" and the 46 medals it pays.
        assertTrue(drawn().containsAll(List.of("1個", "46枚")));
        click(1, ClickType.PICKUP);
        ItemStack carried = hall.player.containerMenu.getCarried();
        // Taking the 46 medals from slot 1 completes the loan, so no transaction remains active
        // afterwards.
        assertTrue(carried.is(coin) && carried.getCount() == 46);
        assertTrue(slot(0).is(Items.DIAMOND) && slot(0).getCount() == 1);
        // Of the three diamonds put in, one stays shown in slot 0 and the other two sit in
        // INPUT_BUFFER.
        assertEquals(2, slot(MedalExchangeBlockEntity.INPUT_BUFFER).getCount());
        assertFalse(machine().transactionActive());

        press("貸出");
        put(Items.DIAMOND, 1, 0);
        // The second loan is left untouched, and the diamond put back ends up in the player's
        // inventory.
        assertEquals(1, held(Items.DIAMOND));
        close();
        assertNull(Hall.client().screen);
        assertTrue(slot(MedalExchangeBlockEntity.PAYOUT_START).isEmpty());
        assertEquals(2, slot(MedalExchangeBlockEntity.INPUT_BUFFER).getCount());
        assertEquals(1, slot(0).getCount());
        // After the undo on close, the machine is free and another player can acquire it.
        assertTrue(machine().tryAcquire(hall.join("Other", false).getUUID()));
    }

    @Test
    void givesNothingForTheWrongItemAndRefusesASecondPlayer() {
        hall.use(hall.player, POS);
        put(Items.BREAD, 5, 0);
        press("貸出");
        // Bread is not the price item, so nothing is paid and no transaction starts.
        assertTrue(slot(MedalExchangeBlockEntity.PAYOUT_START).isEmpty());
        assertFalse(machine().transactionActive());
        var other = hall.join("Other", false);
        hall.use(other, POS);
        assertEquals(Component.translatable("message.japanese_pachislot.exchange_in_use").getString(),
                other.actionBar.get(0).getString());
        // The refused player leaves the first player's 5 bread where they are, in INPUT_BUFFER.
        assertEquals(5, slot(MedalExchangeBlockEntity.INPUT_BUFFER).getCount());
    }

    @Test
    void operatorSetsPriceAndPayoutsStocksItAndSwitchesAutoAndInfinite() {
        openAdmin();
        press("∞ OP");
        // The first press switches infinite payout on; after the player gets permission level 2,
        // the second press switches it off and AUTO is turned on.
        assertTrue(machine().infinitePayout());
        assertTrue(drawn().contains("∞ OP ON"));
        hall.player.setPermissionLevel(2);
        press("∞ OP");
        press("AUTO");
        assertTrue(drawn().containsAll(List.of("∞ OP OFF", "AUTO ON")));
        put(Items.BREAD, 2, 0);
        put(Items.STRING, 5, 2);
        put(coin, 46, 22);
        put(coin, 46, 22);
        put(Items.STRING, 10, 23);
        close();
        // The two stacks of 46 put into slot 22 add up to 92 in the first storage slot.
        assertEquals(92, slot(MedalExchangeBlockEntity.OUTPUT_STORAGE_START).getCount());

        hall.hold(hall.player, Items.AIR, 0);
        hall.use(hall.player, POS);
        put(Items.BREAD, 5, 0);
        assertTrue(machine().transactionActive());
        // Taken by hand into hotbar slots 2 and 3 (a shift-click on the last one would take the next transaction too).
        for (int i = 1; i <= 2; i++) {
            click(i, ClickType.PICKUP);
            // Menu slots 1 and 2 go to hotbar slots 2 and 3, which are menu slots 41 and 42.
            click(40 + i, ClickType.PICKUP);
        }
        assertEquals(46, held(coin));
        assertEquals(5, held(Items.STRING));
        // Of the 5 bread, the 2 of the price stay shown in slot 0.
        assertTrue(slot(0).is(Items.BREAD) && slot(0).getCount() == 2);
        // AUTO prepared the next transaction, paid out of the stock.
        assertTrue(machine().transactionActive());
        // The storage slot is empty while AUTO's next transaction holds the stock.
        assertTrue(slot(MedalExchangeBlockEntity.OUTPUT_STORAGE_START).isEmpty());
        close();
        assertEquals(46, slot(MedalExchangeBlockEntity.OUTPUT_STORAGE_START).getCount());
        assertEquals(5, slot(MedalExchangeBlockEntity.OUTPUT_STORAGE_START + 1).getCount());
        // Closing returns the held 46 medals and 5 string to storage; the bread buffer keeps 5 − 2
        // = 3.
        assertEquals(3, slot(MedalExchangeBlockEntity.INPUT_BUFFER).getCount());
    }

    @Test
    void finiteModeLendsNothingWithoutStockAndTheKeyMustStayInHand() {
        hall.player.setPermissionLevel(2);
        openAdmin();
        press("∞ OP");
        // Two payouts of 46 medals each, with stock for only one of them.
        put(coin, 46, 2);
        put(coin, 46, 22);
        hall.hold(hall.player, Items.AIR, 0);
        hall.ticks(1);
        // Putting the maintenance key away closes the admin screen within one tick.
        assertNull(Hall.client().screen);
        hall.use(hall.player, POS);
        put(Items.DIAMOND, 1, 0);
        press("貸出");
        assertTrue(slot(MedalExchangeBlockEntity.PAYOUT_START).isEmpty());
        // With stock for only one of the two payouts, the loan gives nothing and no transaction
        // starts.
        assertFalse(machine().transactionActive());
    }

    @Test
    void breakingDropsTheStorageButNotTheBuiltInTemplates() {
        openAdmin();
        put(Items.BREAD, 3, 0);
        put(coin, 46, 22);
        put(coin, 46, 22);
        close();
        hall.breakBlock(hall.player, POS.above());
        // Breaking the upper cell removes both cells of the machine.
        assertTrue(hall.level.getBlockState(POS).isAir() && hall.level.getBlockState(POS.above()).isAir());
        var drops = hall.level.getEntitiesOfClass(ItemEntity.class, new AABB(POS).inflate(2));
        Map<Item, List<Integer>> counts = drops.stream().collect(Collectors.groupingBy(e -> e.getItem().getItem(),
                Collectors.mapping(e -> e.getItem().getCount(), Collectors.toList())));
        // Only the stored stacks, the price stack and the machine itself may drop; the exact map
        // rules out any built-in template stack.
        assertEquals(Map.of(coin, List.of(46, 46), Items.BREAD, List.of(3),
                JapanesePachislotMod.MEDAL_EXCHANGE_MACHINE_ITEM.get(), List.of(1)), counts);
    }
}
