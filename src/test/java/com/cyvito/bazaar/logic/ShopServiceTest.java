/*
 * Drives ShopService directly against a fresh server with one joined player. The shop is a single
 * category of six entries, each with its own count, buy price and sell price. Each test calls buy,
 * sell, sellHand, sellAll or admin and checks the returned Result, the player's BalanceData
 * balance and the inventory lists. Every refusal must leave the balance unchanged. ShopManager is
 * static, so it is cleared after each test, and any config setting a test changes is put back in a
 * finally block.
 */
package com.cyvito.bazaar.logic;

import static org.junit.jupiter.api.Assertions.*;

import com.cyvito.bazaar.BazaarConfig;
import com.cyvito.bazaar.data.ShopCategory;
import com.cyvito.bazaar.data.ShopEntry;
import com.cyvito.bazaar.data.ShopManager;
import com.cyvito.bazaar.economy.BalanceData;
import com.cyvito.bazaar.logic.ShopService.AdminOp;
import com.cyvito.bazaar.logic.ShopService.Result;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

/** Buying, selling and the admin edits, through ShopService on a stand-in server. */
class ShopServiceTest {
    @TempDir
    Path dir;
    MinecraftServer server;
    ServerPlayer p;
    BalanceData bank;
    ShopCategory cat;

    @BeforeEach
    void setUp() {
        server = new MinecraftServer(dir.resolve("world"));
        p = server.join("Player", true);
        bank = BalanceData.get(server);
        cat = new ShopCategory("cat", "Things", new ResourceLocation("minecraft:stone"));
        // Columns are id, item, count, buy, sell: cobble trades in packs of 3, dirt is never
        // bought back and emerald is never sold.
        add("stone", "stone", 1, 6, 2);
        add("cobble", "cobblestone", 3, 4, 1);
        add("diamond", "diamond", 1, 300, 100);
        add("dirt", "dirt", 1, 2, ShopEntry.OFF);
        add("emerald", "emerald", 1, ShopEntry.OFF, 60);
        add("pick", "iron_pickaxe", 1, 150, 50);
        ShopManager.setCategories(new ArrayList<>(List.of(cat)));
    }

    @AfterEach
    void reset() {
        ShopManager.setCategories(new ArrayList<>());
    }

    void add(String id, String item, int count, long buy, long sell) {
        var e = new ShopEntry(id, new ResourceLocation("minecraft", item));
        e.count = count;
        e.buy = buy;
        e.sell = sell;
        cat.entries.add(e);
    }

    static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", path));
    }

    /**
     * Writes the stack straight into main slot i and returns it, so a test can damage or fill that
     * exact stack later.
     */
    ItemStack slot(int i, Item item, int n) {
        var s = new ItemStack(item, n);
        p.m_150109_().f_35974_.set(i, s);
        return s;
    }

    /**
     * Sums the item across both f_35974_ and f_35976_, so stacks outside the main list count too.
     */
    int count(Item item) {
        int n = 0;
        for (var s : p.m_150109_().f_35974_) if (s.m_41720_() == item) n += s.m_41613_();
        for (var s : p.m_150109_().f_35976_) if (s.m_41720_() == item) n += s.m_41613_();
        return n;
    }

    long balance() {
        return bank.get(p.m_20148_());
    }

    /**
     * A refusal must not be ok, must give the expected reason, and must leave the balance exactly
     * where it was.
     */
    void refused(Result r, String why, long balance) {
        assertFalse(r.ok(), r.message());
        assertTrue(r.message().contains(why), r.message());
        assertEquals(balance, balance());
    }

    @Test
    void buyTakesMoneyAndGivesStacks() {
        // Buying 100 at 6 each costs 600, leaving 1000 − 600 = 400.
        bank.set(p.m_20148_(), 1000);
        var r = ShopService.buy(p, "stone", 100);
        assertTrue(r.ok(), r.message());
        assertEquals(400, balance());
        assertEquals(100, count(Items.f_41905_));
        // The 100 items fill stacks of at most 64, so they land as 64 and 36 in the first two
        // slots.
        assertEquals(List.of(64, 36), p.m_150109_().f_35974_.subList(0, 2).stream().map(ItemStack::m_41613_).toList());
    }

    @Test
    void buyRefusals() {
        bank.set(p.m_20148_(), 50);
        refused(ShopService.buy(p, "emerald", 1), "not for sale", 50);
        refused(ShopService.buy(p, "diamond", 1), "You need $300", 50);
        refused(ShopService.buy(p, "gone", 1), "no longer", 50);
        // All 36 main slots are filled with full stacks of another item, so there is no room and
        // nothing is given.
        for (int i = 0; i < 36; i++) slot(i, Items.f_42329_, 64);
        refused(ShopService.buy(p, "stone", 1), "room", 50);
        assertEquals(0, count(Items.f_41905_));
    }

    @Test
    void sellTakesItemsAndPays() {
        // Start balance 100: selling 8 at 2 each gives 116. Slot 3's 6 go first, then 2 of the 4
        // in f_35976_.
        slot(3, Items.f_41905_, 6);
        p.m_150109_().f_35976_.set(0, new ItemStack(Items.f_41905_, 4));
        var r = ShopService.sell(p, "stone", 8);
        assertTrue(r.ok(), r.message());
        assertEquals(116, balance());
        // The main slots go first; the offhand covers the rest.
        assertEquals(0, p.m_150109_().f_35974_.get(3).m_41613_());
        assertEquals(2, p.m_150109_().f_35976_.get(0).m_41613_());

        // Only 2 are left, so a request for 3 is refused whole and both stay.
        refused(ShopService.sell(p, "stone", 3), "not have enough", 116);
        assertEquals(2, count(Items.f_41905_));
        refused(ShopService.sell(p, "dirt", 1), "does not buy", 116);
    }

    @Test
    void sellHandSellsEveryMatchingUnitButNoDamagedTool() {
        // Selects slot 2, the slot that then holds the item, so sellHand has something to match.
        p.m_150109_().f_35977_ = 2;
        slot(2, Items.f_42415_, 3);
        slot(20, Items.f_42415_, 2);
        // sellHand sells every matching unit, not just the selected stack: 3 + 2 at 100 each add
        // 500 to the starting 100.
        assertTrue(ShopService.sellHand(p).ok());
        assertEquals(600, balance());
        assertEquals(0, count(Items.f_42415_));

        var worn = slot(2, Items.f_42385_, 1);
        // A damage value of 5 makes the tool unlike the entry, so it is refused; with damage set
        // back to 0 it sells for 50.
        worn.m_41721_(5);
        refused(ShopService.sellHand(p), "does not buy", 600);
        worn.m_41721_(0);
        assertTrue(ShopService.sellHand(p).ok());
        assertEquals(650, balance());
        // An item with no entry in the shop is refused.
        slot(2, Items.f_42329_, 5);
        refused(ShopService.sellHand(p), "does not buy", 650);
    }

    @Test
    void sellAllKeepsTheHotbarOrNot() {
        Item cobble = item("cobblestone");
        slot(0, Items.f_41905_, 10);
        slot(9, Items.f_41905_, 5);
        slot(10, cobble, 7);
        slot(11, Items.f_42329_, 5);
        p.m_150109_().f_35976_.set(0, new ItemStack(Items.f_41905_, 4));

        // With true, slot 0 and f_35976_ are kept: slot 9 gives 5 × 2 = 10, the 7 cobble make two
        // packs of 3 worth 1 each, and 100 + 12 = 112.
        var r = ShopService.sellAll(p, true);
        assertTrue(r.ok(), r.message());
        assertEquals(100 + 5 * 2 + 2, balance());
        assertEquals(14, count(Items.f_41905_));
        assertEquals(1, count(cobble)); // only whole packs of 3 go
        assertEquals(5, count(Items.f_42329_));

        // Without the hotbar kept, the remaining 14 sell for 28, making 140. The one leftover
        // cobble and the unpriced item stay, and the next call finds nothing it can sell.
        assertTrue(ShopService.sellAll(p, false).ok());
        assertEquals(112 + 14 * 2, balance());
        assertEquals(0, count(Items.f_41905_));
        refused(ShopService.sellAll(p, false), "not carrying anything", 140);
    }

    @Test
    void sellAllEmptiesCarriedContainersOnlyWhenAllowed() {
        // Gives every stack of f_151058_ its own two-slot item handler, so that stack acts as a
        // container the player carries.
        MinecraftForge.EVENT_BUS.addGenericListener(ItemStack.class, (AttachCapabilitiesEvent<ItemStack> e) -> {
            if (!e.getObject().m_150930_(Items.f_151058_)) return;
            var handler = new ItemStackHandler(2);
            e.addCapability(new ResourceLocation("bazaar", "test_pack"), new ICapabilityProvider() {
                public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                    return cap == ForgeCapabilities.ITEM_HANDLER ? LazyOptional.of(() -> handler).cast() : LazyOptional.empty();
                }
            });
        });
        var inside = slot(20, Items.f_151058_, 1).getCapability(ForgeCapabilities.ITEM_HANDLER).orElseThrow(IllegalStateException::new);
        inside.insertItem(0, new ItemStack(item("cobblestone"), 10), false);
        // With SELL_FROM_CONTAINERS off, the container's contents are ignored, so nothing is
        // sellable.
        refused(ShopService.sellAll(p, true), "not carrying anything", 100);
        BazaarConfig.SELL_FROM_CONTAINERS.set(true);
        try {
            assertTrue(ShopService.sellAll(p, true).ok());
            // The 10 cobble inside make three whole packs worth 1 each, 100 + 3 = 103, and one
            // item stays in the container.
            assertEquals(103, balance()); // three whole packs of 3; one stays inside
            assertEquals(1, inside.getStackInSlot(0).m_41613_());
        } finally {
            BazaarConfig.SELL_FROM_CONTAINERS.set(false);
        }
    }

    /**
     * Passes a null item id through as a null ResourceLocation, which is how the tests choose the
     * held item instead.
     */
    Result admin(AdminOp op, String cat, String entry, String item, boolean held, long buy, long sell, int count, String name) {
        return ShopService.admin(p, op, cat, entry, item == null ? null : new ResourceLocation(item), held, buy, sell, count, name);
    }

    @Test
    void adminAddsEntriesByIdAndHeldItem() {
        // A sell price of -5 is stored as -1, a count of 0 becomes 1, and the new entry goes to
        // the front of the category.
        var r = admin(AdminOp.ADD_ENTRY, "cat", "", "minecraft:bundle", false, 90, -5, 0, "");
        assertTrue(r.ok(), r.message());
        var e = cat.entries.get(0);
        assertEquals(r.entryId(), e.id);
        assertEquals(List.of(90L, -1L, 1), List.of(e.buy, e.sell, e.count));

        p.m_150109_().f_35977_ = 0;
        var sword = slot(0, Items.f_42388_, 1);
        sword.m_41714_(Component.m_237113_("Edge"));
        // With held true, the item and its NBT (here the custom name) come from the selected slot
        // 0, and the stored entry matches that stack.
        r = admin(AdminOp.ADD_ENTRY, "cat", "", null, true, 800, 10, 1, "");
        e = cat.entries.get(0);
        assertEquals(r.entryId(), e.id);
        assertEquals(new ResourceLocation("minecraft:diamond_sword"), e.item);
        assertEquals(sword.m_41783_(), e.nbt);
        assertTrue(e.matches(sword));

        int size = cat.entries.size();
        // An unknown item, an unknown category and an empty hand each fail without adding an
        // entry.
        assertFalse(admin(AdminOp.ADD_ENTRY, "cat", "", "minecraft:no_such_item", false, 1, 1, 1, "").ok());
        assertFalse(admin(AdminOp.ADD_ENTRY, "nocat", "", "minecraft:stone", false, 1, 1, 1, "").ok());
        slot(0, Items.f_41852_, 0);
        assertFalse(admin(AdminOp.ADD_ENTRY, "cat", "", null, true, 1, 1, 1, "").ok());
        assertEquals(size, cat.entries.size());
    }

    @Test
    void adminEditsAutoPricesAndRemovesEntries() {
        var diamond = ShopManager.findEntry("diamond");
        assertTrue(admin(AdminOp.EDIT_ENTRY, "", "diamond", null, false, 250, 90, 2, "").ok());
        assertEquals(List.of(250L, 90L, 2), List.of(diamond.buy, diamond.sell, diamond.count));

        // -2 asks for an automatic price; diamond's table worth is 140, sold back at 40 %.
        assertTrue(admin(AdminOp.EDIT_ENTRY, "", "diamond", null, false, -2, 5, 1, "").ok());
        assertEquals(List.of(140L, 56L), List.of(diamond.buy, diamond.sell));
        // With a buy price of -2, the price is worked out automatically even though 999 was given
        // for the sell price; the result must still sell below its buy price.
        var r = admin(AdminOp.ADD_ENTRY, "cat", "", "minecraft:iron_ingot", false, -2, 999, 1, "");
        var iron = ShopManager.findEntry(r.entryId());
        assertTrue(iron.buy >= 1 && iron.sell < iron.buy, iron.buy + "/" + iron.sell);

        // Once the entry is removed, editing it by id fails.
        assertTrue(admin(AdminOp.REMOVE_ENTRY, "", "diamond", null, false, 0, 0, 1, "").ok());
        assertNull(ShopManager.findEntry("diamond"));
        assertFalse(admin(AdminOp.EDIT_ENTRY, "", "diamond", null, false, 1, 1, 1, "").ok());
    }

    @Test
    void adminManagesCategories() {
        // The name is trimmed and cut to 24 characters, so "Gems and other shiny thi" is kept; a
        // name of only spaces is refused.
        var r = admin(AdminOp.ADD_CATEGORY, "", "", "minecraft:diamond", false, 0, 0, 1, "  Gems and other shiny things  ");
        assertTrue(r.ok(), r.message());
        var gems = ShopManager.findCategory(r.entryId());
        assertEquals("Gems and other shiny thi", gems.name);
        assertEquals(new ResourceLocation("minecraft:diamond"), gems.icon);
        gems.iconStack();
        assertFalse(admin(AdminOp.ADD_CATEGORY, "", "", null, false, 0, 0, 1, "   ").ok());

        slot(0, Items.f_42616_, 1);
        // With held true and an empty name, only the icon changes, to the held item; the name
        // stays as it was.
        assertTrue(admin(AdminOp.EDIT_CATEGORY, gems.id, "", null, true, 0, 0, 1, "").ok());
        assertEquals("Gems and other shiny thi", gems.name);
        assertEquals(new ResourceLocation("minecraft:emerald"), gems.icon);
        assertEquals(Items.f_42616_, gems.iconStack().m_41720_());

        // Removing a category removes its entries too, so stone can no longer be found.
        assertTrue(admin(AdminOp.REMOVE_CATEGORY, "cat", "", null, false, 0, 0, 1, "").ok());
        assertEquals(List.of(gems), ShopManager.categories());
        assertNull(ShopManager.findEntry("stone"));
    }
}
