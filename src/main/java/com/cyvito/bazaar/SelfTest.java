/*
 * Runs a startup self test of the shop against the live registries, recipes and item list,
 * counting passes and failures through check and logging one summary line. run points
 * ShopManager.fileOverride at a new temporary file, calls body, then clears the override and
 * deletes that file and its needs-review.txt sibling in a finally block. body runs in a fixed
 * order: auto setup on an empty shop, price and invariant checks on the generated entries, JSON
 * and packet round trips, then a small synthetic shop for buy, sell, admin, container and command
 * checks. Later steps rely on state that earlier steps leave in ShopManager, BalanceData and the
 * fake player's inventory.
 */
package com.cyvito.bazaar;

import com.cyvito.bazaar.command.ShopCommands;
import com.cyvito.bazaar.data.ShopCategory;
import com.cyvito.bazaar.data.ShopEntry;
import com.cyvito.bazaar.data.ShopManager;
import com.cyvito.bazaar.economy.BalanceData;
import com.cyvito.bazaar.logic.AutoSetup;
import com.cyvito.bazaar.logic.PriceEstimator;
import com.cyvito.bazaar.logic.ShopService;
import com.cyvito.bazaar.net.Net;
import com.cyvito.bazaar.net.Packets;
import com.mojang.brigadier.CommandDispatcher;

import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Startup self test. Exercises the whole stack against the real registries and
 * item list: auto setup, price math, buy/sell paths with item scanning, the
 * validation rules, the NBT path (books, potions), JSON round trips and the
 * network chunks. Runs against a temporary shop file and stops the server
 * when done.
 */
final class SelfTest {

    /**
     * Counters shared by run and check; check increments one of them per assertion, and run adds
     * one failure for an uncaught throwable.
     */
    private static int passed;
    private static int failed;

    /**
     * Entry point. The override is set before body so every shop file operation in the test uses
     * the temporary path, and the finally block undoes it even when body throws.
     */
    static void run(MinecraftServer server) {
        Path tmp = null;
        try {
            tmp = Files.createTempFile("bazaar-selftest", ".json");
            ShopManager.fileOverride = tmp;
            body(server);
        } catch (Throwable t) {
            failed++;
            Bazaar.LOG.error("SELFTEST exception", t);
        } finally {
            ShopManager.fileOverride = null;
            if (tmp != null) {
                try {
                    Files.deleteIfExists(tmp);
                    // Also removes the needs-review.txt sibling of the temporary file. body
                    // asserts that auto setup writes this file next to the shop file.
                    Files.deleteIfExists(tmp.resolveSibling("needs-review.txt"));
                } catch (Exception ignored) {}
            }
        }
        // Prints PASS only when no check failed and no exception was caught. An exception counts
        // as a failure, so it also yields FAIL.
        Bazaar.LOG.info("SELFTEST {} ({} passed, {} failed)", failed == 0 ? "PASS" : "FAIL", passed, failed);
        server.m_7570_(false);
    }

    /**
     * Records one assertion. A true condition only increments passed, while a false one increments
     * failed and logs the name, so the names in the log list exactly the failing checks.
     */
    private static void check(String name, boolean cond) {
        if (cond) passed++;
        else {
            failed++;
            Bazaar.LOG.error("SELFTEST FAILED: {}", name);
        }
    }

    /**
     * Builds a plain entry with a fresh id for a vanilla item and appends it to the category. The
     * count is the number of items per trade unit, so an arrow entry with count 16 bought twice
     * delivers 32 arrows.
     */
    private static ShopEntry entry(ShopCategory c, String item, long buy, long sell, int count) {
        ShopEntry e = new ShopEntry(ShopManager.newId(), new ResourceLocation("minecraft", item));
        e.buy = buy;
        e.sell = sell;
        e.count = count;
        c.entries.add(e);
        return e;
    }

    /** Find entry by plain item id, skipping NBT variants (books, potions). */
    private static ShopEntry find(String itemId) {
        // Returns the first entry without NBT whose item matches, searching categories in list
        // order, or null if there is none. Several callers dereference the result directly, so a
        // missing item throws and run records it as a failure.
        ResourceLocation rl = new ResourceLocation(itemId);
        for (ShopCategory c : ShopManager.categories()) {
            for (ShopEntry e : c.entries) {
                if (e.nbt != null) continue;
                if (e.item.equals(rl)) return e;
            }
        }
        return null;
    }

    private static int count(ServerPlayer p, Item item) {
        int n = 0;
        // Sums stack sizes over every slot of this inventory list whose stack holds the given
        // item, so stacks split across slots are added together.
        for (ItemStack s : p.m_150109_().f_35974_) if (s.m_150930_(item)) n += s.m_41613_();
        return n;
    }

    private static void body(MinecraftServer server) throws Exception {
        // fresh install: no shop file and no categories
        ShopManager.setCategories(new ArrayList<>());
        Files.deleteIfExists(ShopManager.file());
        // The shop file was just deleted, so load should find no file and leave the category list
        // empty, which is the fresh install case.
        ShopManager.load();
        check("fresh install detected", ShopManager.freshInstall && ShopManager.categories().isEmpty());
        // Cleared after the check so the flag does not carry into the auto setup and reload steps
        // that follow.
        ShopManager.freshInstall = false;

        long t0 = System.currentTimeMillis();
        AutoSetup.Report rep = AutoSetup.run(server, AutoSetup.Mode.ADD, null);
        int cats = ShopManager.categories().size();
        int entries = ShopManager.categories().stream().mapToInt(c -> c.entries.size()).sum();
        Bazaar.LOG.info("SELFTEST auto setup: {} items in {} categories in {} ms", entries, cats, System.currentTimeMillis() - t0);
        // The shop was empty before the run, so the report's entry count must equal the number of
        // entries now present. The thresholds of over 800 entries and at least 8 categories are
        // lower bounds for the vanilla item set.
        check("auto setup filled the shop", rep.entries() == entries && entries > 800 && cats >= 8);

        // variable-item path (books, potions): NBT entries made it in
        long variants = ShopManager.categories().stream().flatMap(c -> c.entries.stream()).filter(e -> e.nbt != null).count();
        Bazaar.LOG.info("SELFTEST tagged variants (books, potions...): {}", variants);
        // A pass needs more than 20 entries that carry an NBT tag, which shows that variable items
        // such as books and potions were generated.
        check("tagged variants included", variants > 20L);

        // price sanity
        ShopEntry dia = find("minecraft:diamond");
        ShopEntry iron = find("minecraft:iron_ingot");
        ShopEntry cobble = find("minecraft:cobblestone");
        ShopEntry ipick = find("minecraft:iron_pickaxe");
        ShopEntry bucket = find("minecraft:bucket");
        ShopEntry water = find("minecraft:water_bucket");
        check("sample items exist", dia != null && iron != null && cobble != null && ipick != null && bucket != null && water != null);
        // Diagnostic only. Note that stick, bread, netherite ingot and ender pearl are looked up
        // inline, so if any of them is absent the log call itself throws.
        Bazaar.LOG.info("SELFTEST prices (buy/sell): cobble {}/{} iron {}/{} diamond {}/{} iron_pickaxe {}/{} bucket {} water_bucket {} stick {} bread {} netherite {} ender_pearl {}",
                cobble.buy, cobble.sell, iron.buy, iron.sell, dia.buy, dia.sell, ipick.buy, ipick.sell,
                bucket.buy, water.buy, find("minecraft:stick").buy, find("minecraft:bread").buy,
                find("minecraft:netherite_ingot").buy, find("minecraft:ender_pearl").buy);
        check("price order", dia.buy > iron.buy && iron.buy > cobble.buy);
        // These three must match the raw material table exactly: iron 16, diamond 140 and
        // cobblestone 2. A recipe-derived price would not be expected to hit these values.
        check("raw material table values are exact", iron.buy == 16L && dia.buy == 140L && cobble.buy == 2L);
        // With iron at 16 the pickaxe must exceed 48, the cost of its three ingots.
        check("pickaxe costs more than its ingots", ipick.buy > 3L * iron.buy);
        check("filled bucket costs more than empty", water.buy > bucket.buy);
        // netherite gear and ingot
        ShopEntry nsword = find("minecraft:netherite_sword");
        ShopEntry dsword = find("minecraft:diamond_sword");
        ShopEntry ningot = find("minecraft:netherite_ingot");
        ShopEntry nchest = find("minecraft:netherite_chestplate");
        ShopEntry dchest = find("minecraft:diamond_chestplate");
        Bazaar.LOG.info("SELFTEST netherite: sword {} chestplate {} (diamond {} / {}), ingot {}",
                nsword.buy, nchest.buy, dsword.buy, dchest.buy, ningot.buy);
        // The upgrade recipe combines the diamond item with an ingot, so the netherite version
        // must cost at least their sum. For example, a diamond sword at 300 and an ingot at 1200
        // require at least 1500.
        check("netherite sword costs diamond sword plus an ingot", nsword.buy >= dsword.buy + ningot.buy);
        check("netherite chestplate costs diamond chestplate plus an ingot", nchest.buy >= dchest.buy + ningot.buy);

        // debug aid: print every recipe for items listed in bazaar.debugItems
        for (String dbg : System.getProperty("bazaar.debugItems", "").split(",")) {
            if (dbg.isBlank()) continue;
            Item target = ForgeRegistries.ITEMS.getValue(new ResourceLocation(dbg.trim()));
            int found = 0;
            for (Recipe<?> r : server.m_129894_().m_44051_()) {
                // An id that is not registered gives a null target, so no recipe output matches
                // and the item's worth is logged as -1.
                if (r.m_8043_(server.m_206579_()).m_41720_() != target) continue;
                found++;
                StringBuilder sb = new StringBuilder();
                for (Ingredient ing : AutoSetup.ingredientsOf(r)) {
                    ItemStack[] opts = ing.m_43908_();
                    // Summarises each ingredient as its first option, plus a count of the
                    // remaining options (for example "+3"), or [] when it has no options.
                    sb.append(opts.length == 0 ? "[]" : (opts[0].m_41720_() + (opts.length > 1 ? "+" + (opts.length - 1) : "")))
                      .append(' ');
                }
                Bazaar.LOG.info("SELFTEST debug {} recipe {} ({}) ingredients: {}", dbg, r.m_6423_(), r.m_6671_(), sb);
            }
            // A fresh estimator per debug item, so cached values from other estimators cannot
            // affect the logged worth.
            PriceEstimator dbgEst = new PriceEstimator(server.m_129894_(), server.m_206579_());
            Bazaar.LOG.info("SELFTEST debug {}: {} recipes, worth {}", dbg, found,
                    target == null ? -1L : dbgEst.worth(new ItemStack(target)));
        }
        // Dumps every recipe that produces this item only when the ingot is priced under 1000,
        // just before the check below fails, to show which recipe pulled the price down.
        if (ningot.buy < 1000L) {
            for (Recipe<?> r : server.m_129894_().m_44051_()) {
                if (r.m_8043_(server.m_206579_()).m_41720_() != Items.f_42418_) continue;
                StringBuilder sb = new StringBuilder();
                for (Ingredient ing : AutoSetup.ingredientsOf(r)) {
                    ItemStack[] opts = ing.m_43908_();
                    sb.append(opts.length == 0 ? "[]" : (opts[0].m_41720_() + (opts.length > 1 ? "+" + (opts.length - 1) : "")))
                      .append(' ');
                }
                Bazaar.LOG.info("SELFTEST netherite ingot recipe {} ({}) x{}: {}",
                        r.m_6423_(), r.m_6671_(), r.m_8043_(server.m_206579_()).m_41613_(), sb);
            }
        }
        check("netherite ingot stays expensive even with mods that add dust recipes", ningot.buy >= 1000L);

        // order dependence: compare a forward pass against a fresh reverse pass
        // over the whole item list and log the differences
        List<Item> everyItem = new ArrayList<>();
        // Builds the list of every registered item except one excluded item. The same exclusion is
        // applied to the later registry loops.
        for (Item it : ForgeRegistries.ITEMS) if (it != Items.f_41852_) everyItem.add(it);
        PriceEstimator fwd = new PriceEstimator(server.m_129894_(), server.m_206579_());
        Map<Item, Long> forward = new HashMap<>();
        for (Item it : everyItem) forward.put(it, fwd.worth(new ItemStack(it)));
        // A second estimator starts with an empty state. Pricing the reversed list with it shows
        // whether a worth depends on which items were priced first.
        PriceEstimator rev = new PriceEstimator(server.m_129894_(), server.m_206579_());
        Collections.reverse(everyItem);
        int orderDiffs = 0;
        List<String> diffExamples = new ArrayList<>();
        for (Item it : everyItem) {
            long back = rev.worth(new ItemStack(it));
            if (back != forward.get(it)) {
                orderDiffs++;
                // Keeps at most eight examples in the form "id forward vs reverse", but counts
                // every difference. This block only logs and asserts nothing.
                if (diffExamples.size() < 8) diffExamples.add(ForgeRegistries.ITEMS.getKey(it) + " " + forward.get(it) + " vs " + back);
            }
        }
        Bazaar.LOG.info("SELFTEST order dependence: {} of {} items priced differently in reverse order {}", orderDiffs, everyItem.size(), diffExamples);

        // the upgrade smithing template has a real price
        ShopEntry template = find("minecraft:netherite_upgrade_smithing_template");
        // The template must be in the shop and cost at least 20.
        check("upgrade template is not free money", template != null && template.buy >= 20L);

        // global invariants
        boolean sane = true, sellBelowBuy = true, uniqueIds = true;
        Set<String> ids = new HashSet<>();
        for (ShopCategory c : ShopManager.categories()) {
            // Category ids and entry ids share one set, so an entry that reuses a category id also
            // fails uniqueness.
            uniqueIds &= ids.add(c.id);
            for (ShopEntry e : c.entries) {
                sane &= e.buy >= 1;
                // A negative sell marks an entry that cannot be sold, as with the -1 closed entry
                // later. Any other sell price must be strictly below buy.
                sellBelowBuy &= e.sell < 0 || e.sell < e.buy;
                uniqueIds &= ids.add(e.id);
            }
        }
        check("every buy price is positive", sane);
        check("sell is always below buy", sellBelowBuy);
        check("ids are unique", uniqueIds);
        check("technical items skipped",
                find("minecraft:barrier") == null && find("minecraft:command_block") == null
                        && find("minecraft:creeper_spawn_egg") == null && find("minecraft:debug_stick") == null);

        // unobtainable detection from the item sources; an admin can still
        // price such an item by hand
        PriceEstimator lootEst = new PriceEstimator(server.m_129894_(), server.m_206579_()).withSources(server);
        check("item sources were read", lootEst.sourceCount() > 500);
        check("unbreakable blocks count as unobtainable, normal ones do not",
                lootEst.unobtainable(Items.f_41829_) && !lootEst.unobtainable(Items.f_41905_));
        // sample vanilla items must never be flagged
        check("vanilla items are never flagged for missing drops",
                !lootEst.unobtainable(Items.f_42398_) && !lootEst.unobtainable(Items.f_42454_)
                        && !lootEst.unobtainable(Items.f_151050_) && !lootEst.unobtainable(Items.f_42419_));
        List<String> flagged = new ArrayList<>();
        boolean flaggedInShop = false;
        for (Item it : ForgeRegistries.ITEMS) {
            // Walks the whole registry. Flagged items outside the minecraft namespace are
            // collected for the log, and any flagged item that the shop contains fails the check.
            if (it == Items.f_41852_ || !lootEst.unobtainable(it)) continue;
            ResourceLocation rl = ForgeRegistries.ITEMS.getKey(it);
            if (!rl.m_135827_().equals("minecraft")) flagged.add(rl.toString());
            flaggedInShop |= find(rl.toString()) != null;
        }
        Bazaar.LOG.info("SELFTEST unobtainable modded items ({}): {}", flagged.size(), flagged);
        check("items that cannot be obtained are not in the shop", !flaggedInShop);
        // An unobtainable item still gets a worth of at least 10000 from the estimator, so an
        // admin who adds it by hand receives a high price rather than zero.
        check("an admin can still price one by hand at a high value", lootEst.worth(new ItemStack(Items.f_41829_)) >= 10000L);

        // second run adds nothing
        check("second run adds nothing", AutoSetup.run(server, AutoSetup.Mode.ADD, null).entries() == 0);
        // Cheap blocks still need a sell price of at least 1 and must not be rounded down to
        // unsellable. Dirt is looked up inline, so it must exist.
        check("cheap bulk blocks are sellable", cobble.sell >= 1 && find("minecraft:dirt").sell >= 1);

        // items with unreadable recipes get a safe floor price and are listed
        // for review
        Path review = ShopManager.file().resolveSibling("needs-review.txt");
        check("needs-review.txt is written", Files.exists(review));
        // These assertions run only when an item from that namespace is in the shop. Otherwise the
        // block is skipped and adds no passes or failures.
        ShopEntry circuit = find("mekanism:basic_control_circuit");
        if (circuit != null) {
            String reviewText = Files.readString(review);
            Bazaar.LOG.info("SELFTEST unreadable-recipe item: mekanism:basic_control_circuit costs {}, listed for review: {}",
                    circuit.buy, reviewText.contains("mekanism:basic_control_circuit"));
            check("item with an unreadable recipe gets a safe floor price", circuit.buy >= 50L);
            check("that item is listed in needs-review.txt", reviewText.contains("mekanism:basic_control_circuit"));
        }

        // arbitrage check: no recipe may cost less in buy prices than it sells
        // for. Only plain entries are used and tagged outputs are skipped
        Map<Item, ShopEntry> plain = new HashMap<>();
        // Maps each item to the first plain entry for it, in category order. A later duplicate
        // does not replace it, so prices come from one fixed entry.
        for (ShopCategory c : ShopManager.categories())
            for (ShopEntry e : c.entries)
                if (e.nbt == null) plain.putIfAbsent(e.display().m_41720_(), e);
        int loops = 0, checked = 0;
        List<String> examples = new ArrayList<>();
        for (Recipe<?> r : server.m_129894_().m_44051_()) {
            ItemStack out = r.m_8043_(server.m_206579_());
            ShopEntry oe = plain.get(out.m_41720_());
            // Skips recipes whose output is not in the shop, cannot be sold, or fails the stack
            // test on the output, which covers the tagged outputs excluded above.
            if (oe == null || oe.sell < 0 || out.m_41782_()) continue;
            long cost = 0;
            boolean ok = true;
            int used = 0;
            for (Ingredient ing : AutoSetup.ingredientsOf(r)) {
                // Ingredients that pass this test are skipped and not counted in used.
                if (ing.m_43947_()) continue;
                used++;
                long best = -1;
                for (ItemStack opt : ing.m_43908_()) {
                    ShopEntry ie = plain.get(opt.m_41720_());
                    // Takes the cheapest buy price among the ingredient's options that have a shop
                    // entry. Each ingredient adds one unit of that price to the recipe cost.
                    if (ie != null && ie.buy >= 0 && (best < 0 || ie.buy < best)) best = ie.buy;
                }
                // If any ingredient has no priced option, the recipe's cost is unknown, so the
                // whole recipe is left out rather than counted as cheap.
                if (best < 0) {
                    ok = false;
                    break;
                }
                cost += best;
            }
            if (!ok || used == 0) continue;
            checked++;
            // A loop exists when selling the output stack pays more than buying the inputs. For
            // example, three ingredients at 16 cost 48, so an output of 1 selling for 50 counts as
            // a loop, while one selling for 40 does not.
            if (oe.sell * out.m_41613_() > cost) {
                loops++;
                if (examples.size() < 8)
                    examples.add(r.m_6423_() + " (cost " + cost + ", sells " + (oe.sell * out.m_41613_()) + ")");
            }
        }
        Bazaar.LOG.info("SELFTEST arbitrage: {} recipes checked, {} profitable loops {}", checked, loops, examples);
        check("no recipe loop makes money", loops == 0);

        // shop.json written by auto setup round trips exactly
        ShopManager.setCategories(new ArrayList<>());
        ShopManager.hasKnownMods = false;
        ShopManager.load();
        check("shop.json round trip",
                ShopManager.categories().size() == cats
                        && ShopManager.categories().stream().mapToInt(c -> c.entries.size()).sum() == entries
                        && ShopManager.hasKnownMods && ShopManager.knownMods.contains("minecraft"));

        // broken shop.json is flagged and never overwritten
        Files.writeString(ShopManager.file(), "{ this is not json");
        ShopManager.load();
        check("broken shop.json is flagged", ShopManager.loadFailed);
        ShopManager.save();
        check("broken shop.json is not overwritten",
                Files.readString(ShopManager.file()).startsWith("{ this is not json"));
        // Removes a shop.json.broken sibling if one exists, then clears the flag so that later
        // steps are not blocked.
        Files.deleteIfExists(ShopManager.file().resolveSibling("shop.json.broken"));
        ShopManager.loadFailed = false;

        // shop bigger than one packet: builds and splits into chunks
        List<ShopCategory> big = new ArrayList<>();
        List<Item> pool = new ArrayList<>();
        for (Item it : ForgeRegistries.ITEMS) if (it != Items.f_41852_) pool.add(it);
        int total = 0;
        // Builds 40 categories: the first is empty and the other 39 hold 750 entries each, for
        // 29250 in total. Items repeat through the modulo wrap, and each entry gets a distinct NBT
        // tag and a buy price from 1 to 750.
        for (int ci = 0; ci < 40; ci++) {
            ShopCategory bc = new ShopCategory("big" + ci, "Category " + ci, new ResourceLocation("minecraft:chest"));
            for (int i = 0; i < (ci == 0 ? 0 : 750); i++) { // first category stays empty
                Item it = pool.get((ci * 750 + i) % pool.size());
                ShopEntry be = new ShopEntry("e" + ci + "x" + i, ForgeRegistries.ITEMS.getKey(it));
                CompoundTag bt = new CompoundTag();
                bt.m_128405_("n", i);
                be.nbt = bt;
                be.buy = i + 1;
                bc.entries.add(be);
                total++;
            }
            big.add(bc);
        }
        List<Packets.Chunk> chunks = Net.chunks(big);
        int maxBytes = 0;
        int decoded = 0;
        // Encodes each chunk into its own buffer, records the largest byte size, then decodes that
        // buffer and adds up the entries read back.
        for (Packets.Chunk ch : chunks) {
            FriendlyByteBuf b = new FriendlyByteBuf(Unpooled.buffer());
            Packets.Chunk.encode(ch, b);
            maxBytes = Math.max(maxBytes, b.readableBytes());
            decoded += Packets.Chunk.decode(b).entries.size();
        }
        Bazaar.LOG.info("SELFTEST big shop: {} items in {} packets, largest {} bytes", total, chunks.size(), maxBytes);
        // Every entry must survive encoding, no packet may reach 300000 bytes, and this data must
        // split into exactly 79 chunks.
        check("big shop chunks", decoded == total && maxBytes < 300000 && chunks.size() == 79);

        // transactions on a synthetic shop
        List<ShopCategory> list = new ArrayList<>();
        ShopCategory c = new ShopCategory("cat1", "Test", new ResourceLocation("minecraft:stone"));
        list.add(c);
        ShopEntry stone = entry(c, "stone", 5, 2, 1);
        ShopEntry bundle = entry(c, "arrow", 30, 12, 16);
        ShopEntry pick = entry(c, "iron_pickaxe", 100, 40, 1);
        ShopEntry closed = entry(c, "dirt", -1, -1, 1);
        // Replaces the generated shop with one category: stone at 5/2, arrows at 30/12 per 16, an
        // iron pickaxe at 100/40, and a dirt entry closed with -1 prices. persist is turned off so
        // these changes are not written to disk.
        ShopManager.setCategories(list);
        ShopManager.persist = false;

        ServerPlayer p = FakePlayerFactory.getMinecraft(server.m_129783_());
        p.m_150109_().m_6211_();
        BalanceData bal = BalanceData.get(server);
        // Starts at 1000. Buying 10 stone at 5 leaves 950, selling 4 at 2 gives 958, then a sell
        // of 7 while holding only 6 must change nothing.
        bal.set(p.m_20148_(), 1000);

        ShopService.Result r = ShopService.buy(p, stone.id, 10);
        check("buy ok", r.ok());
        check("buy gave items", count(p, Items.f_41905_) == 10);
        check("buy charged", bal.get(p.m_20148_()) == 950);

        r = ShopService.sell(p, stone.id, 4);
        check("sell ok", r.ok());
        check("sell removed items", count(p, Items.f_41905_) == 6);
        check("sell paid", bal.get(p.m_20148_()) == 958);

        r = ShopService.sell(p, stone.id, 7);
        check("oversell rejected", !r.ok() && count(p, Items.f_41905_) == 6 && bal.get(p.m_20148_()) == 958);

        // Two arrow bundles cost 60, giving 32 arrows and a balance of 898. Selling one bundle
        // returns 12 for a balance of 910 and leaves 16 arrows.
        r = ShopService.buy(p, bundle.id, 2);
        check("bundle buy", r.ok() && count(p, Items.f_42412_) == 32 && bal.get(p.m_20148_()) == 898);
        r = ShopService.sell(p, bundle.id, 1);
        check("bundle sell", r.ok() && count(p, Items.f_42412_) == 16 && bal.get(p.m_20148_()) == 910);

        check("closed item rejected", !ShopService.buy(p, closed.id, 1).ok() && !ShopService.sell(p, closed.id, 1).ok());

        // A balance of 4 is one short of the stone price of 5, so the purchase must fail and the
        // inventory stays at 6 stone.
        bal.set(p.m_20148_(), 4);
        check("too poor rejected", !ShopService.buy(p, stone.id, 1).ok() && count(p, Items.f_41905_) == 6);
        bal.set(p.m_20148_(), 100000);

        ItemStack worn = new ItemStack(Items.f_42385_);
        // Inserting a damaged pickaxe first means the sell request must refuse it. Only after an
        // undamaged one is added does the sale succeed.
        worn.m_41721_(50);
        p.m_150109_().m_36054_(worn);
        check("damaged tool not sold", !ShopService.sell(p, pick.id, 1).ok());
        ItemStack fresh = new ItemStack(Items.f_42385_);
        fresh.m_41721_(0);
        p.m_150109_().m_36054_(fresh);
        check("fresh tool sells", ShopService.sell(p, pick.id, 1).ok());

        p.m_150109_().m_6211_();
        // Fills the 36 main slots with full stacks of an item other than stone. The purchase must
        // fail without charging, so the price is only taken once the items fit.
        for (int i = 0; i < 36; i++) p.m_150109_().f_35974_.set(i, new ItemStack(Items.f_42415_, 64));
        long before = bal.get(p.m_20148_());
        r = ShopService.buy(p, stone.id, 1);
        check("full inventory rejected", !r.ok() && bal.get(p.m_20148_()) == before);
        p.m_150109_().m_6211_();

        // buy many fills free slots, never overflows
        r = ShopService.buy(p, stone.id, 200);
        check("200 stone in stacks", r.ok() && count(p, Items.f_41905_) == 200);
        p.m_150109_().m_6211_();

        // admin plumbing
        ItemStack held = new ItemStack(Items.f_42388_);
        held.m_41714_(Component.m_237113_("Special"));
        p.m_21008_(InteractionHand.MAIN_HAND, held);
        // ADD_ENTRY with no item id and the flag set to true adds the item the player holds, here
        // a renamed stack. The entry must keep its tag and match that exact stack.
        r = ShopService.admin(p, ShopService.AdminOp.ADD_ENTRY, "cat1", "abc123", null, true, 10, 5, 1, "");
        check("admin add held", r.ok() && ShopManager.findEntry("abc123") != null);
        ShopEntry added = ShopManager.findEntry("abc123");
        check("held keeps tags", added != null && added.nbt != null && added.matches(held));
        // An edit sets buy to 77, closes selling with -1 and sets the count to 3. The assertions
        // read the same entry object, so the edit is expected to change it in place.
        r = ShopService.admin(p, ShopService.AdminOp.EDIT_ENTRY, "", "abc123", null, false, 77, -1, 3, "");
        check("admin edit", r.ok() && added.buy == 77 && added.sell == -1 && added.count == 3);
        // -2 prices ask for an automatic price on an existing entry
        r = ShopService.admin(p, ShopService.AdminOp.EDIT_ENTRY, "", "abc123", null, false, -2, -2, 2, "");
        check("admin auto price on an existing item", r.ok() && added.buy >= 1 && added.count == 2);
        // item mode with auto prices: the item gets estimated
        r = ShopService.admin(p, ShopService.AdminOp.ADD_ENTRY, "cat1", "dia999",
                new ResourceLocation("minecraft:diamond"), false, -2, -2, 1, "");
        ShopEntry newDia = ShopManager.findEntry("dia999");
        // With -2 prices a diamond is estimated at the table buy price of 140 and a sell price of
        // 56, which is two fifths of it.
        check("adding an item prices it automatically", r.ok() && newDia != null && newDia.buy == 140 && newDia.sell == 56);
        // added entries land at the top of the category
        check("new items go to the top of the category", ShopManager.findCategory("cat1").entries.get(0).id.equals("dia999"));
        // adding a missing item is rejected
        r = ShopService.admin(p, ShopService.AdminOp.ADD_ENTRY, "cat1", "zzz999",
                new ResourceLocation("minecraft:nope"), false, 1, 1, 1, "");
        check("unknown item rejected", !r.ok());

        // remove entry by id
        r = ShopService.admin(p, ShopService.AdminOp.REMOVE_ENTRY, "", "abc123", null, false, 0, 0, 1, "");
        check("admin remove", r.ok() && ShopManager.findEntry("abc123") == null);

        // categories
        r = ShopService.admin(p, ShopService.AdminOp.ADD_CATEGORY, "cat2", "", new ResourceLocation("minecraft:emerald"), false, 0, 0, 1, "  Extra  ");
        // The name is passed with surrounding spaces and must be stored trimmed as "Extra".
        check("admin add category", r.ok() && ShopManager.findCategory("cat2") != null && "Extra".equals(ShopManager.findCategory("cat2").name));
        // category icons, add and edit, take any valid item and drop invalid ones
        check("any item can be the icon of a new category", ShopManager.findCategory("cat2").icon.equals(new ResourceLocation("minecraft:emerald")));
        r = ShopService.admin(p, ShopService.AdminOp.EDIT_CATEGORY, "cat2", "", new ResourceLocation("minecraft:diamond"), false, 0, 0, 1, "Extra");
        check("any item can become the icon of an existing category", r.ok() && ShopManager.findCategory("cat2").icon.equals(new ResourceLocation("minecraft:diamond")));
        // An icon id that is not a registered item still lets the edit succeed, but the previous
        // diamond icon is kept.
        r = ShopService.admin(p, ShopService.AdminOp.EDIT_CATEGORY, "cat2", "", new ResourceLocation("minecraft:not_an_item"), false, 0, 0, 1, "Extra");
        check("an unknown icon item is ignored", r.ok() && ShopManager.findCategory("cat2").icon.equals(new ResourceLocation("minecraft:diamond")));
        r = ShopService.admin(p, ShopService.AdminOp.REMOVE_CATEGORY, "cat2", "", null, false, 0, 0, 1, "");
        check("admin remove category", r.ok() && ShopManager.findCategory("cat2") == null);

        // bulk selling
        p.m_150109_().m_6211_();
        bal.set(p.m_20148_(), 0);
        // Expected total of 84: 10 stone at 2 give 20, 40 arrows make two bundles of 16 at 12 each
        // for 24 and leave 8, the undamaged pickaxe gives 40, and the item not in the shop is
        // untouched.
        p.m_150109_().m_36054_(new ItemStack(Items.f_41905_, 10));  // 10 stone sell for 20
        p.m_150109_().m_36054_(new ItemStack(Items.f_42412_, 40));  // two bundles of 16 sell for 24, 8 stay
        p.m_150109_().m_36054_(new ItemStack(Items.f_42329_, 5));   // not in this shop, untouched
        ItemStack freshPick = new ItemStack(Items.f_42385_);
        freshPick.m_41721_(0);
        p.m_150109_().m_36054_(freshPick);
        ShopService.Result all = ShopService.sellAll(p, false);
        check("sell all pays", all.ok() && bal.get(p.m_20148_()) == 84);
        check("sell all keeps the rest", count(p, Items.f_42329_) == 5 && count(p, Items.f_42412_) == 8 && count(p, Items.f_41905_) == 0);
        // Once nothing sellable is left, sellAll must report failure instead of an empty success.
        check("sell all with nothing left to sell", !ShopService.sellAll(p, false).ok());

        // sell all hotbar policy
        p.m_150109_().m_6211_();
        bal.set(p.m_20148_(), 0);
        p.m_150109_().f_35974_.set(0, new ItemStack(Items.f_41905_, 10));  // hotbar, sells for 20
        p.m_150109_().f_35974_.set(20, new ItemStack(Items.f_42412_, 32)); // two bundles of arrows, 24
        // With the hotbar kept, only the arrows in slot 20 sell, for 24. Including the hotbar
        // afterwards adds the 10 stone for 20, bringing the total to 44.
        ShopService.Result keep = ShopService.sellAll(p, true);
        check("sell all keeps the hotbar", keep.ok() && count(p, Items.f_41905_) == 10 && count(p, Items.f_42412_) == 0 && bal.get(p.m_20148_()) == 24);
        ShopService.Result rest = ShopService.sellAll(p, false);
        check("sell all can include the hotbar", rest.ok() && count(p, Items.f_41905_) == 0 && bal.get(p.m_20148_()) == 44);

        // sell hand sells all of that item
        p.m_150109_().m_6211_();
        bal.set(p.m_20148_(), 0);
        // Puts 5 stone in the selected slot and 7 elsewhere. sellHand sells all 12 at 2 for 24,
        // then fails once the hand is empty.
        p.m_150109_().f_35974_.set(p.m_150109_().f_35977_, new ItemStack(Items.f_41905_, 5));
        p.m_150109_().f_35974_.set(15, new ItemStack(Items.f_41905_, 7)); // more of the same item elsewhere
        ShopService.Result hand = ShopService.sellHand(p);
        check("sell hand sells all of the item", hand.ok() && count(p, Items.f_41905_) == 0 && bal.get(p.m_20148_()) == 24);
        check("sell hand with an empty hand", !ShopService.sellHand(p).ok());
        p.m_150109_().m_6211_();

        // item containers: a test backpack exposes its contents as an item handler
        MinecraftForge.EVENT_BUS.addGenericListener(ItemStack.class, (AttachCapabilitiesEvent<ItemStack> ev) -> {
            if (!ev.getObject().m_150930_(Items.f_151058_)) return;
            ItemStackHandler handler = new ItemStackHandler(9);
            LazyOptional<IItemHandler> lazy = LazyOptional.of(() -> handler);
            ev.addCapability(new ResourceLocation("bazaar", "test_backpack"), new ICapabilityProvider() {
                public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
                    return cap == ForgeCapabilities.ITEM_HANDLER ? lazy.cast() : LazyOptional.empty();
                }
            });
        });
        p.m_150109_().m_6211_();
        bal.set(p.m_20148_(), 0);
        ItemStack pack = new ItemStack(Items.f_151058_);
        IItemHandler inner = pack.getCapability(ForgeCapabilities.ITEM_HANDLER)
                .orElseThrow(() -> new IllegalStateException("test backpack has no inventory"));
        inner.insertItem(0, new ItemStack(Items.f_41905_, 10), false); // sells for 20
        p.m_150109_().f_35974_.set(20, pack);
        // Saves the config value, runs sellAll with container selling off and then on, and
        // restores the value afterwards. With it off the 10 stone inside stay and sellAll fails;
        // with it on they sell for 20.
        boolean wasOn = BazaarConfig.SELL_FROM_CONTAINERS.get();
        BazaarConfig.SELL_FROM_CONTAINERS.set(false);
        ShopService.Result packOff = ShopService.sellAll(p, true);
        check("backpack contents are left alone by default", !packOff.ok() && inner.getStackInSlot(0).m_41613_() == 10 && bal.get(p.m_20148_()) == 0);
        BazaarConfig.SELL_FROM_CONTAINERS.set(true);
        ShopService.Result packOn = ShopService.sellAll(p, true);
        check("sell all sells from a backpack when enabled", packOn.ok() && inner.getStackInSlot(0).m_41619_() && bal.get(p.m_20148_()) == 20);
        BazaarConfig.SELL_FROM_CONTAINERS.set(wasOn);
        p.m_150109_().m_6211_();

        // the economy commands can be switched off, /shop always stays
        boolean cmdsOn = BazaarConfig.ECONOMY_COMMANDS.get();
        // Registers the commands into two separate dispatchers, with economy commands on and then
        // off. The original config value is restored before the results are checked.
        CommandDispatcher<CommandSourceStack> withCmds = new CommandDispatcher<>();
        BazaarConfig.ECONOMY_COMMANDS.set(true);
        ShopCommands.register(withCmds);
        CommandDispatcher<CommandSourceStack> noCmds = new CommandDispatcher<>();
        BazaarConfig.ECONOMY_COMMANDS.set(false);
        ShopCommands.register(noCmds);
        BazaarConfig.ECONOMY_COMMANDS.set(cmdsOn);
        check("economy commands are registered by default",
                withCmds.getRoot().getChild("shop") != null && withCmds.getRoot().getChild("pay") != null
                        && withCmds.getRoot().getChild("sell") != null && withCmds.getRoot().getChild("balance") != null
                        && withCmds.getRoot().getChild("eco") != null);
        check("economy commands can be switched off but /shop stays",
                noCmds.getRoot().getChild("shop") != null && noCmds.getRoot().getChild("pay") == null
                        && noCmds.getRoot().getChild("sell") == null && noCmds.getRoot().getChild("balance") == null
                        && noCmds.getRoot().getChild("eco") == null);

        // delta packet round trip with an entry carrying an NBT tag
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Adds a tagged entry to the synthetic category so that forOp can resolve it by id. The
        // decoded delta must carry category cat1 and the entry's count, prices and tag.
        ShopEntry tagged = entry(c, "diamond_sword", 9, 3, 2);
        CompoundTag t = new CompoundTag();
        t.m_128405_("Thing", 5);
        tagged.nbt = t;
        // An EDIT_ENTRY operation is expected to decode as an ENTRY_UPSERT. The 7 and 8 values
        // must round trip unchanged.
        Packets.Delta d = Packets.Delta.forOp(ShopService.AdminOp.EDIT_ENTRY, 7, 8, tagged.id);
        Packets.Delta.encode(d, buf);
        Packets.Delta back = Packets.Delta.decode(buf);
        check("delta round trip", back.op == Packets.DeltaOp.ENTRY_UPSERT && back.prev == 7 && back.next == 8
                && back.catId.equals("cat1") && back.entry != null
                && back.entry.count == 2 && back.entry.buy == 9 && back.entry.sell == 3
                && back.entry.nbt != null && back.entry.nbt.m_128451_("Thing") == 5);

        // removal delta round trip keeps the entry id
        Packets.Delta rm = Packets.Delta.forOp(ShopService.AdminOp.REMOVE_ENTRY, 8, 9, tagged.id);
        // Reuses the same buffer. The first decode consumed the earlier delta, so this decode
        // reads only the removal delta.
        Packets.Delta.encode(rm, buf);
        check("remove delta round trip", Packets.Delta.decode(buf).entryId.equals(tagged.id));

        // Restores saving and resets the fake player's balance to zero for whatever runs after the
        // test.
        ShopManager.persist = true;
        bal.set(p.m_20148_(), 0);
    }

    private SelfTest() {}
}
