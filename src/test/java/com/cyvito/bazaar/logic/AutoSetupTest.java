/*
 * Runs AutoSetup on a server in a temp directory, with ShopManager persisting to a temp shop.json.
 * Each test starts from an empty shop with no known mods, and the shared static state is cleared
 * again afterwards. The tests check which items the ADD, ALL and REPLACE modes place and in which
 * category, which items are left out or written to needs-review.txt, the buy and sell prices, and
 * that sell prices never pay more than an item's recipe costs. A final test prices single items
 * through suggest.
 */
package com.cyvito.bazaar.logic;

import static org.junit.jupiter.api.Assertions.*;

import com.cyvito.bazaar.BazaarConfig;
import com.cyvito.bazaar.data.ShopCategory;
import com.cyvito.bazaar.data.ShopEntry;
import com.cyvito.bazaar.data.ShopManager;
import com.cyvito.bazaar.logic.AutoSetup.Mode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Auto setup on the stand-in's world: tabs, exclusions, prices, caps and the three modes. */
class AutoSetupTest {
    @TempDir
    Path dir;
    MinecraftServer server;

    @BeforeEach
    void setUp() {
        server = new MinecraftServer(dir.resolve("world"));
        // Shop files go to the temp directory so that persisting does not touch a real shop file.
        ShopManager.fileOverride = dir.resolve("shop.json");
        ShopManager.persist = true;
        ShopManager.setCategories(new ArrayList<>());
        ShopManager.knownMods.clear();
        ShopManager.hasKnownMods = false;
    }

    @AfterEach
    void reset() {
        // Restores a sell percent of 40, the value the price checks assume: diamond's 140 sells
        // for 56.
        BazaarConfig.AUTO_SELL_PERCENT.set(40);
        ShopManager.fileOverride = null;
        ShopManager.setCategories(new ArrayList<>());
        ShopManager.knownMods.clear();
        ShopManager.hasKnownMods = false;
    }

    /**
     * Only plain entries match (nbt == null), so NBT variants such as potions are not returned;
     * the first match across all categories wins.
     */
    static ShopEntry find(String id) {
        for (ShopCategory c : ShopManager.categories())
            for (ShopEntry e : c.entries) if (e.nbt == null && e.item.equals(new ResourceLocation(id))) return e;
        return null;
    }

    /**
     * Unlike find, this also matches entries that have NBT, and it returns the category's display
     * name rather than its id.
     */
    static String categoryOf(String id) {
        for (ShopCategory c : ShopManager.categories())
            for (ShopEntry e : c.entries) if (e.item.equals(new ResourceLocation(id))) return c.name;
        return null;
    }

    static int size() {
        return ShopManager.categories().stream().mapToInt(c -> c.entries.size()).sum();
    }

    @Test
    void addFillsFromCategoryTabsLeavingOutExcludedAndUnobtainable() throws Exception {
        AutoSetup.Report r = AutoSetup.run(server, Mode.ADD, null);
        // The shop started empty, so the report's counts must equal the whole shop.
        assertEquals(size(), r.entries());
        assertEquals(ShopManager.categories().size(), r.categories());
        assertEquals("Combat", categoryOf("minecraft:diamond_sword"));
        // A mod's item listed in a vanilla tab joins its own mod's tab, named after the mod.
        assertEquals("Example Mod", categoryOf("examplemod:ruby"));
        // The same item appears three times, once for each NBT variant.
        assertEquals(3, ShopManager.categories().stream().flatMap(c -> c.entries.stream())
                .filter(e -> e.nbt != null && e.item.equals(new ResourceLocation("minecraft:potion"))).count());
        for (String id : new String[]{"minecraft:barrier", "minecraft:command_block", "minecraft:debug_stick",
                "minecraft:creeper_spawn_egg", "minecraft:bedrock", "examplemod:ancient_relic", "minecraft:bundle"})
            assertNull(find(id), id);
        // The relic is reported as not added, but an item that is excluded outright, such as the
        // barrier, is left out of the review file.
        String review = Files.readString(dir.resolve("needs-review.txt"));
        assertTrue(review.contains("examplemod:ancient_relic  (not added"), review);
        assertFalse(review.contains("minecraft:barrier"), review);

        assertEquals(16, find("minecraft:iron_ingot").buy);
        assertEquals(140, find("minecraft:diamond").buy);
        assertEquals(56, find("minecraft:diamond").sell);
        // 40 % of a buy price of 2 is 0.8, yet the sell price comes out as 1.
        assertEquals(2, find("minecraft:cobblestone").buy);
        assertEquals(1, find("minecraft:cobblestone").sell);
        // The pickaxe must cost more than the three iron ingots at 16 that go into it, which is
        // 48.
        assertTrue(find("minecraft:iron_pickaxe").buy > 3 * 16);
        assertTrue(find("minecraft:netherite_sword").buy
                >= find("minecraft:diamond_sword").buy + find("minecraft:netherite_ingot").buy);
        // One template, seven diamonds and a netherrack make two: the copy put in is not a cost.
        assertEquals(7 * 140 + 2, find("minecraft:netherite_upgrade_smithing_template").buy);
        // A sell price of -1 means the shop does not buy sticks back.
        assertEquals(-1, find("minecraft:stick").sell);

        // A second ADD run finds everything already present, so it adds nothing and the shop size
        // stays the same.
        assertEquals(0, AutoSetup.run(server, Mode.ADD, null).entries());
        assertEquals(r.entries(), size());
    }

    @Test
    void sellPricesAreCappedAtRecipeCost() {
        // At 100 % the percentage no longer holds sell prices down, so only the recipe-cost cap
        // can keep them below cost.
        BazaarConfig.AUTO_SELL_PERCENT.set(100);
        AutoSetup.run(server, Mode.ADD, null);
        // Iron sells at most for the raw iron it smelts from, nuggets for a ninth of an ingot.
        assertEquals(12, find("minecraft:iron_ingot").sell);
        assertEquals(1, find("minecraft:iron_nugget").sell);
        int checked = 0;
        for (Recipe<?> r : server.m_129894_().m_44051_()) {
            ItemStack out = r.m_8043_(server.m_206579_());
            ShopEntry oe = out.m_41619_() ? null : find(String.valueOf(ForgeRegistries.ITEMS.getKey(out.m_41720_())));
            // Recipes whose output has no plain entry, or whose entry has no sell price, are
            // skipped.
            if (oe == null || oe.sell < 0) continue;
            long cost = 0;
            for (Ingredient ing : AutoSetup.ingredientsOf(r)) {
                if (ing.m_43947_()) continue;
                // Takes the cheapest buy price among the stacks an ingredient accepts; one
                // ingredient with no priced option makes the whole cost -1, and it stays -1. For
                // example, ingredients at 16 and 16 give 32, and 16 followed by an unpriced one
                // gives -1.
                long best = Long.MAX_VALUE;
                for (ItemStack s : ing.m_43908_()) {
                    ShopEntry ie = find(String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_())));
                    if (ie != null) best = Math.min(best, ie.buy);
                }
                cost = best == Long.MAX_VALUE || cost < 0 ? -1 : cost + best;
            }
            if (cost <= 0) continue;
            checked++;
            // The sell price times the output count must not exceed the cost: a 16-cost recipe
            // that yields 9 items allows each one to sell for at most 1.
            assertTrue(oe.sell * out.m_41613_() <= cost, r.m_6423_() + " sells for more than it costs");
        }
        // Makes sure the loop really checked many recipes instead of passing because it checked
        // none.
        assertTrue(checked > 30, "recipes checked: " + checked);
    }

    @Test
    void allAddsLeftoversAndReplaceBuildsAShopOfChosenMods() {
        int tabs = AutoSetup.run(server, Mode.ADD, null).entries();
        // ALL only adds items that are in no category tab yet, so after ADD it adds just one.
        AutoSetup.Report all = AutoSetup.run(server, Mode.ALL, null);
        // Only the bundle is in no category tab; the knowledge book is excluded.
        assertEquals(1, all.entries());
        assertEquals("Minecraft (other)", categoryOf("minecraft:bundle"));
        assertNull(find("minecraft:knowledge_book"));
        assertEquals(tabs + 1, size());

        // REPLACE drops the existing shop, builds one category from the chosen mod's items, and
        // records that mod in knownMods.
        AutoSetup.Report mod = AutoSetup.run(server, Mode.REPLACE, Set.of("examplemod"));
        assertEquals(1, ShopManager.categories().size());
        assertEquals("Example Mod", ShopManager.categories().get(0).name);
        assertEquals(4, mod.entries());
        assertEquals(4, size());
        assertNotNull(find("examplemod:ruby"));
        assertNotNull(find("examplemod:golem_core"));
        assertTrue(ShopManager.knownMods.contains("examplemod"));
    }

    @Test
    void suggestPricesOneItem() {
        var diamond = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:diamond"));
        // suggest returns buy and sell as a pair: 140, then 40 % of it, 56.
        assertArrayEquals(new long[]{140, 56}, AutoSetup.suggest(server, new ItemStack(diamond)));
        // Nothing produces the relic, so a hand-added one is priced high.
        var relic = ForgeRegistries.ITEMS.getValue(new ResourceLocation("examplemod:ancient_relic"));
        assertTrue(AutoSetup.suggest(server, new ItemStack(relic))[0] >= 10_000);
    }
}
