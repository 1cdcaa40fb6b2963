/*
 * Runs the shop's trades and admin edits on the server: buying, selling one entry, selling the
 * held item, selling everything carried (optionally including what carried containers hold), and
 * editing the categories and entries kept by ShopManager. Buy and sell look an entry up by id,
 * bound the unit count with clampUnits, and check price overflow, funds, stock or room before
 * changing anything. They then move items in the player's inventory and money through BalanceData.
 * The selling paths share take and countOwned, which work on the inventory's own ItemStack
 * objects, so shrinking them changes the inventory directly. Every public action returns a Result
 * instead of throwing.
 */
package com.cyvito.bazaar.logic;

import com.cyvito.bazaar.BazaarConfig;
import com.cyvito.bazaar.Money;
import com.cyvito.bazaar.data.ShopCategory;
import com.cyvito.bazaar.data.ShopEntry;
import com.cyvito.bazaar.data.ShopManager;
import com.cyvito.bazaar.economy.BalanceData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The actions behind the shop, run on the server, whichever GUI is open.
 *
 * <p>Items are given out and money is moved here, through {@link BalanceData}.</p>
 *
 * <p>Each action reports how it went and what to say to the player.</p>
 */
public final class ShopService {
    /**
     * How a buy, sell or admin call went.
     *
     * @param message the words to show the player
     */
    public record Result(boolean ok, String message, @Nullable String entryId) {
        /**
         * Success carries the id of the entry or category acted on; sellAll passes null because
         * one call covers many entries.
         */
        static Result ok(String m, @Nullable String id) {
            return new Result(true, m, id);
        }

        /**
         * Failures never carry an id.
         */
        static Result fail(String m) {
            return new Result(false, m, null);
        }
    }

    /**
     * Buy {@code units} of an entry.
     *
     * <p>Takes the money and gives the items. Nothing changes when the player lacks
     * the money or the inventory room for all of it.</p>
     */
    public static Result buy(ServerPlayer player, String entryId, int units) {
        ShopEntry entry = ShopManager.findEntry(entryId);
        if (entry == null) {
            return Result.fail("That item is no longer in the shop.");
        }
        if (entry.buy < 0) {
            return Result.fail("That item is not for sale.");
        }

        // units is bounded by clampUnits before pricing, so the player may get fewer than asked;
        // the message reports the bounded amount.
        units = clampUnits(entry, units);
        long cost;
        try {
            // multiplyExact turns a product past the long range into the too-expensive failure
            // instead of a wrapped, possibly negative cost.
            cost = Math.multiplyExact(entry.buy, units);
        } catch (ArithmeticException ex) {
            return Result.fail("That is too expensive.");
        }

        BalanceData balance = BalanceData.get(player.f_8924_);
        // Every check here and below runs before take, so a failed buy leaves both the balance and
        // the inventory untouched.
        if (balance.get(player.m_20148_()) < cost) {
            return Result.fail("You need " + Money.fmt(cost) + " for that.");
        }

        // Widened to long before multiplying so count times units cannot wrap an int; singles is
        // the number of single items handed out.
        long singles = (long) entry.count * units;
        if (freeSpace(player.m_150109_(), entry.display()) < singles) {
            return Result.fail("Not enough room in your inventory.");
        }

        // Money is taken only after the room check passed; the items then follow in stacks of at
        // most max each.
        balance.take(player.m_20148_(), cost);
        int max = entry.display().m_41741_();
        long left = singles;
        // Example: 130 singles with max 64 go out as 64, 64 and 2, each a fresh copy of
        // entry.display() with its count set.
        while (left > 0) {
            int chunk = (int) Math.min(left, max);
            ItemStack stack = entry.display().m_41777_();
            stack.m_41764_(chunk);
            ItemHandlerHelper.giveItemToPlayer(player, stack);
            left -= chunk;
        }
        player.f_36096_.m_38946_();
        // The message keeps a literal {item} token instead of the item's name.
        return Result.ok("Bought " + singles + "x {item} for " + Money.fmt(cost), entry.id);
    }

    /**
     * Sell {@code units} of an entry, its items leave the inventory and money arrives.
     * Nothing is sold when the player does not have all of it.
     */
    public static Result sell(ServerPlayer player, String entryId, int units) {
        ShopEntry entry = ShopManager.findEntry(entryId);
        if (entry == null) {
            return Result.fail("That item is no longer in the shop.");
        }
        if (entry.sell < 0) {
            return Result.fail("The shop does not buy that.");
        }

        // Like buy, the requested units are bounded first, so a large request may sell less than
        // asked.
        units = clampUnits(entry, units);
        long singles = (long) entry.count * units;
        Inventory inv = player.m_150109_();
        // Ownership counts both f_35974_ and f_35976_, the same two lists that take draws from
        // below.
        if (countOwned(inv, entry) < singles) {
            return Result.fail("You do not have enough of that.");
        }

        long pay;
        try {
            // Pay is computed before any item is removed, so an overflow failure leaves the
            // inventory as it was.
            pay = Math.multiplyExact(entry.sell, units);
        } catch (ArithmeticException ex) {
            return Result.fail("That is worth too much to sell at once.");
        }

        long left = singles;
        // take returns what is still owed, so the main list is drained first and only the
        // remainder comes from f_35976_; the countOwned check guarantees the two together cover
        // singles.
        left = take(inv.f_35974_, entry, left);
        take(inv.f_35976_, entry, left);
        BalanceData.get(player.f_8924_).give(player.m_20148_(), pay);
        player.f_36096_.m_38946_();
        return Result.ok("Sold " + singles + "x {item} for " + Money.fmt(pay), entry.id);
    }

    /** Sell every carried unit of the first entry that buys the held item. */
    public static Result sellHand(ServerPlayer player) {
        ItemStack held = player.m_21205_();
        // An empty main hand fails before any category is scanned.
        if (held.m_41619_()) {
            return Result.fail("Hold the item you want to sell.");
        }
        for (ShopCategory category : ShopManager.categories()) {
            for (ShopEntry entry : category.entries) {
                if (entry.sell < 0 || !entry.matches(held)) {
                    continue;
                }
                // Whole units only: 70 matching items at count 16 give 4 units, and the 6 left
                // over stay in the inventory.
                long units = countOwned(player.m_150109_(), entry) / entry.count;
                if (units < 1) {
                    continue;
                }
                // The first matching entry in category order wins and later ones are never tried;
                // sell applies clampUnits again, so only up to the per-trade limit may be sold.
                return sell(player, entry.id, (int) Math.min(units, Integer.MAX_VALUE));
            }
        }
        return Result.fail("The shop does not buy that.");
    }

    /**
     * Sell every sellable item the player carries, and, if configured, what is stored in carried containers.
     * @param keepHotbar leave the hotbar and the offhand alone
     */
    public static Result sellAll(ServerPlayer player, boolean keepHotbar) {
        Inventory inv = player.m_150109_();
        // The pool is a new list but holds the inventory's own ItemStack objects, so take shrinks
        // real slots; with keepHotbar the first nine slots of the main list are skipped.
        List<ItemStack> pool = new ArrayList<>(
                keepHotbar ? inv.f_35974_.subList(9, inv.f_35974_.size()) : inv.f_35974_);
        if (!keepHotbar) {
            pool.addAll(inv.f_35976_);
        }

        // Only worth scanning for what we actually carry.
        Set<Item> have = new HashSet<>();
        for (ItemStack stack : pool) {
            if (!stack.m_41619_()) {
                have.add(stack.m_41720_());
            }
        }

        long earned = 0;
        long moved = 0;
        for (ShopCategory category : ShopManager.categories()) {
            for (ShopEntry entry : category.entries) {
                // Entries whose display item type is not carried are skipped without scanning the
                // pool.
                if (entry.sell < 0 || !have.contains(entry.display().m_41720_())) {
                    continue;
                }
                // Because stacks shrink in place, an entry matching the same items as an earlier
                // one only sees what the earlier one left.
                long owned = 0;
                for (ItemStack stack : pool) {
                    if (entry.matches(stack)) {
                        owned += stack.m_41613_();
                    }
                }
                long units = owned / entry.count;
                if (units <= 0) {
                    continue;
                }
                // need is whole units times count: 100 owned at count 32 gives 3 units and need
                // 96, leaving 4 in the inventory.
                long need = units * entry.count;
                take(pool, entry, need);
                moved += need;
                try {
                    // On overflow the running total is pinned at Money.MAX rather than failing the
                    // whole sale.
                    earned = Math.addExact(earned, Math.multiplyExact(entry.sell, units));
                } catch (ArithmeticException ex) {
                    earned = Money.MAX;
                }
            }
        }

        // Containers are found in the pool as it stands after the direct sales, so the same hotbar
        // and offhand choice decides which containers are opened.
        if (BazaarConfig.SELL_FROM_CONTAINERS.get()) {
            long[] inside = sellFromContainers(pool);
            moved += inside[0];
            earned = Math.min(Money.MAX, earned + inside[1]);
        }

        // moved counts single items from both passes; zero means nothing was sold and the balance
        // is left alone.
        if (moved == 0) {
            return Result.fail("You are not carrying anything the shop buys.");
        }
        earned = Math.min(earned, Money.MAX);
        // All earnings are paid in one give call, after every removal.
        BalanceData.get(player.f_8924_).give(player.m_20148_(), earned);
        player.f_36096_.m_38946_();
        return Result.ok("Sold " + moved + " items for " + Money.fmt(earned), null);
    }

    /**
     * Sell what is stored in the carried containers, found through the items themselves
     * with Forge's item-handler capability.
     *
     * @return { items sold, money earned }
     */
    private static long[] sellFromContainers(List<ItemStack> pool) {
        // Handlers come only from non-empty pool stacks that expose the ITEM_HANDLER capability.
        List<IItemHandler> handlers = new ArrayList<>();
        for (ItemStack stack : pool) {
            if (!stack.m_41619_()) {
                stack.getCapability(ForgeCapabilities.ITEM_HANDLER)
                        .ifPresent(handlers::add);
            }
        }
        if (handlers.isEmpty()) {
            return new long[] {0, 0};
        }

        // Only items that are present are worth checking.
        Set<Item> inside = new HashSet<>();
        for (IItemHandler handler : handlers) {
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack stack = handler.getStackInSlot(i);
                if (!stack.m_41619_()) {
                    inside.add(stack.m_41720_());
                }
            }
        }

        long moved = 0;
        long earned = 0;
        for (ShopCategory category : ShopManager.categories()) {
            for (ShopEntry entry : category.entries) {
                if (entry.sell < 0 || !inside.contains(entry.display().m_41720_())) {
                    continue;
                }
                // owned totals matching items across every slot of every handler.
                long owned = 0;
                for (IItemHandler handler : handlers) {
                    for (int i = 0; i < handler.getSlots(); i++) {
                        if (entry.matches(handler.getStackInSlot(i))) {
                            owned += handler.getStackInSlot(i).m_41613_();
                        }
                    }
                }
                // Integer division rounds down to whole units: owned 70 with count 16 gives need
                // 64.
                long need = owned / entry.count * entry.count;
                if (need <= 0) {
                    continue;
                }

                // Extract up to the whole units found; a handler may hand back fewer.
                long got = 0;
                for (IItemHandler handler : handlers) {
                    // The scan stops once need is reached; each extract asks for no more than the
                    // slot showed or than is still needed.
                    for (int i = 0; i < handler.getSlots() && got < need; i++) {
                        ItemStack seen = handler.getStackInSlot(i);
                        if (entry.matches(seen)) {
                            ItemStack out = handler.extractItem(i,
                                    (int) Math.min(need - got, seen.m_41613_()), false);
                            got += out.m_41613_();
                        }
                    }
                }

                // Payment is based on what the handlers actually released, not on what was seen.
                // Extracted singles beyond whole units are not paid for, so they go back into the
                // containers.
                long units = got / entry.count; // pay for what was actually extracted
                // Example: got 50 at count 16 gives 3 units; the 2 extra singles are built into
                // rest and offered to slots in order until rest is empty or the slots run out.
                ItemStack rest = entry.display().m_41777_();
                rest.m_41764_((int) (got - units * entry.count));
                for (IItemHandler handler : handlers) {
                    for (int i = 0; i < handler.getSlots() && !rest.m_41619_(); i++) {
                        rest = handler.insertItem(i, rest, false);
                    }
                }
                // moved counts only the paid singles, not the remainder offered back.
                moved += units * entry.count;
                try {
                    earned = Math.addExact(earned, Math.multiplyExact(entry.sell, units));
                } catch (ArithmeticException ex) {
                    earned = Money.MAX;
                }
            }
        }
        // Index 0 is singles sold and index 1 is money earned, the order sellAll reads them in.
        return new long[] {moved, earned};
    }

    /** How many matching items are in the main inventory and the offhand. */
    public static long countOwned(Inventory inv, ShopEntry entry) {
        // Sums the sizes of every stack entry.matches accepts; a long total keeps many full slots
        // from overflowing.
        long total = 0;
        for (ItemStack stack : inv.f_35974_) {
            if (entry.matches(stack)) {
                total += stack.m_41613_();
            }
        }
        for (ItemStack stack : inv.f_35976_) {
            if (entry.matches(stack)) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    /** Remove up to {@code left} matching singles from the slots, the count still to take. */
    private static long take(List<ItemStack> slots, ShopEntry entry, long left) {
        for (ItemStack stack : slots) {
            if (left <= 0) {
                break;
            }
            if (!entry.matches(stack)) {
                continue;
            }
            // The int cast holds because the minimum never exceeds the stack's own int size; the
            // stack is shrunk in place.
            int taken = (int) Math.min(left, stack.m_41613_());
            stack.m_41774_(taken);
            left -= taken;
        }
        // A non-zero result means the slots held fewer than asked.
        return left;
    }

    /** How many more of this the inventory can hold, room in open slots and spare room in matching stacks. */
    public static int freeSpace(Inventory inv, ItemStack proto) {
        // Each empty slot adds max, the smaller of proto's m_41741_ and inv.m_6893_(); a stack
        // that ItemStack.m_150942_ pairs with proto adds its spare room, never below zero. Only
        // f_35974_ is scanned.
        int cap = inv.m_6893_();
        int max = Math.min(proto.m_41741_(), cap);
        int free = 0;
        for (ItemStack stack : inv.f_35974_) {
            if (stack.m_41619_()) {
                free += max;
            } else if (ItemStack.m_150942_(stack, proto)) {
                free += Math.max(0, Math.min(stack.m_41741_(), cap) - stack.m_41613_());
            }
        }
        return free;
    }

    private static int clampUnits(ShopEntry entry, int units) {
        // most is never below 1: with a per-trade limit of 640, count 64 gives 10, while count
        // 1000 gives 0, raised to 1 so one unit can still trade.
        int most = Math.max(1, BazaarConfig.MAX_ITEMS_PER_TRADE.get() / entry.count);
        return Mth.m_14045_(units, 1, most);
    }

    // --- Administration -----------------------------------------------------------------

    /** What an admin edit tool asked for. */
    public enum AdminOp {
        /**
         * admin handles each of these constants in its own case.
         */
        ADD_ENTRY, EDIT_ENTRY, REMOVE_ENTRY, ADD_CATEGORY, EDIT_CATEGORY, REMOVE_CATEGORY
    }

    /** The longest name kept. */
    public static final int MAX_NAME = 24;

    /**
     * Applies one admin edit. Inputs are normalized first, then each op reads only what it needs:
     * catId for category lookups and ADD_ENTRY, entryId for lookups or as a requested new id, and
     * item or the held stack for the item or icon.
     */
    public static Result admin(ServerPlayer player, AdminOp op, String catId, String entryId,
            @Nullable ResourceLocation item, boolean useHeld, long buy, long sell, int count, String name) {
        // Prices below -1 are clamped to -1, which turns that side off.
        // -2 asks for an automatic price, filled in below once the stack is known.
        boolean auto = buy == ShopEntry.AUTO;
        buy = auto ? ShopEntry.OFF : Math.max(ShopEntry.OFF, Math.min(buy, Money.MAX));
        sell = auto ? ShopEntry.OFF : Math.max(ShopEntry.OFF, Math.min(sell, Money.MAX));
        // count is bounded from 1 to 64*4*9 = 2304 singles per unit.
        count = Mth.m_14045_(count, 1, 64 * 4 * 9);
        // The name is stripped, then cut to MAX_NAME characters; a blank name stays empty, which
        // ADD_CATEGORY refuses and EDIT_CATEGORY treats as no change.
        name = name.strip();
        if (name.length() > MAX_NAME) {
            name = name.substring(0, MAX_NAME);
        }

        switch (op) {
            case ADD_ENTRY -> {
                ShopCategory category = ShopManager.findCategory(catId);
                if (category == null) {
                    return Result.fail("Pick a category first.");
                }
                ResourceLocation id = item;
                CompoundTag nbt = null;
                // The held stack overrides item, and only this path records NBT, passed through
                // ShopEntry.normalize.
                if (useHeld) {
                    ItemStack held = player.m_21205_();
                    if (held.m_41619_()) {
                        return Result.fail("Hold the item you want to add.");
                    }
                    id = ForgeRegistries.ITEMS.getKey(held.m_41720_());
                    nbt = ShopEntry.normalize(held.m_41783_());
                }
                // Rejects a null id, an unregistered one, or one that resolves to Items.f_41852_.
                if (id == null || !ForgeRegistries.ITEMS.containsKey(id)
                        || ForgeRegistries.ITEMS.getValue(id) == Items.f_41852_) {
                    return Result.fail("Unknown item.");
                }
                // A requested id is used only when validId accepts it; otherwise ShopManager.newId
                // supplies one.
                ShopEntry entry = new ShopEntry(validId(entryId) ? entryId : ShopManager.newId(), id);
                entry.nbt = nbt;
                entry.buy = buy;
                entry.sell = sell;
                entry.count = count;
                // Auto pricing runs after nbt and count are set and overwrites the OFF prices
                // written just above.
                if (auto) {
                    suggestInto(player, entry); // an item we would not know is rejected above
                }
                // New entries go to the front of their category.
                category.entries.add(0, entry);
                return Result.ok("Added {item}.", entry.id);
            }
            case EDIT_ENTRY -> {
                ShopEntry entry = ShopManager.findEntry(entryId);
                if (entry == null) {
                    return Result.fail("That item is gone.");
                }
                // With auto the clamped prices are ignored; count is written either way.
                if (auto) {
                    suggestInto(player, entry);
                } else {
                    entry.buy = buy;
                    entry.sell = sell;
                }
                entry.count = count;
                entry.touch();
                return Result.ok(auto ? "Set an automatic price for {item}." : "Saved {item}.", entry.id);
            }
            case REMOVE_ENTRY -> {
                ShopEntry entry = ShopManager.findEntry(entryId);
                if (entry == null) {
                    return Result.fail("That item is gone.");
                }
                ShopCategory category = ShopManager.categoryOf(entry);
                // An entry without a category is still reported as removed.
                if (category != null) {
                    category.entries.remove(entry);
                }
                return Result.ok("Removed {item}.", entry.id);
            }
            case ADD_CATEGORY -> {
                if (name.isEmpty()) {
                    return Result.fail("Give the category a name.");
                }
                // Icon precedence: a valid item argument, then the held item when useHeld is set,
                // else minecraft:chest.
                ResourceLocation icon = new ResourceLocation("minecraft:chest");
                ItemStack held = player.m_21205_();
                if (validIcon(item)) {
                    icon = item;
                } else if (useHeld && !held.m_41619_()) {
                    icon = ForgeRegistries.ITEMS.getKey(held.m_41720_());
                }
                ShopCategory category = new ShopCategory(validId(catId) ? catId : ShopManager.newId(), name, icon);
                // Categories are appended at the end, unlike entries.
                ShopManager.categories().add(category);
                return Result.ok("Added category " + name + ".", category.id);
            }
            case EDIT_CATEGORY -> {
                ShopCategory category = ShopManager.findCategory(catId);
                if (category == null) {
                    return Result.fail("That category is gone.");
                }
                if (!name.isEmpty()) {
                    category.name = name;
                }
                ItemStack held = player.m_21205_();
                if (validIcon(item)) {
                    category.icon = item;
                } else if (useHeld && !held.m_41619_()) {
                    category.icon = ForgeRegistries.ITEMS.getKey(held.m_41720_());
                }
                category.touch();
                return Result.ok("Saved category " + category.name + ".", category.id);
            }
            case REMOVE_CATEGORY -> {
                ShopCategory category = ShopManager.findCategory(catId);
                if (category == null) {
                    return Result.fail("That category is gone.");
                }
                ShopManager.categories().remove(category);
                return Result.ok("Removed category " + category.name + ".", category.id);
            }
            default -> {
                return Result.fail("Unknown action.");
            }
        }
    }

    /**
     * The same registry test ADD_ENTRY applies to items.
     */
    private static boolean validIcon(@Nullable ResourceLocation location) {
        return location != null && ForgeRegistries.ITEMS.containsKey(location)
                && ForgeRegistries.ITEMS.getValue(location) != Items.f_41852_;
    }

    /** Fill an entry's prices with the ones AutoSetup suggests. */
    private static void suggestInto(ServerPlayer player, ShopEntry entry) {
        // AutoSetup.suggest returns buy at index 0 and sell at index 1, and both replace the
        // entry's prices.
        long[] prices = AutoSetup.suggest(player.f_8924_, entry.display());
        entry.buy = prices[0];
        entry.sell = prices[1];
    }

    private static boolean validId(String id) {
        // An id must be 1 to 16 letters or digits and unused by any entry or category, so
        // caller-chosen ids cannot collide across the two kinds.
        if (id == null || id.isEmpty() || id.length() > 16 || !id.chars().allMatch(Character::isLetterOrDigit)) {
            return false;
        }
        return ShopManager.findEntry(id) == null && ShopManager.findCategory(id) == null;
    }

    /**
     * The class is used only through its static methods.
     */
    private ShopService() {
    }
}
