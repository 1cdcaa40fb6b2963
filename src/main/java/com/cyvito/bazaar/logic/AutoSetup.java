package com.cyvito.bazaar.logic;

import com.cyvito.bazaar.Bazaar;
import com.cyvito.bazaar.BazaarConfig;
import com.cyvito.bazaar.data.ShopCategory;
import com.cyvito.bazaar.data.ShopEntry;
import com.cyvito.bazaar.data.ShopManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Builds shop entries from the registered items, grouped into categories and priced by {@link PriceEstimator}.
 *
 * Two grouping sources, applied in order. First the creative tabs, each becoming a named category with
 * that tab's icon and title. Then, when asked for, anything no tab listed falls into one category per mod,
 * {@code auto_<ns>_other}.
 */
public final class AutoSetup {

    /** How {@link #run} treats the shop that already exists. */
    public enum Mode {
        /** Add every tab-listed item not already in the shop. Existing entries are untouched. */
        ADD,
        /** Like ADD, but also adds the items no creative tab lists. */
        ALL,
        /** Replace the entire shop with a fresh auto-generation (destructive). */
        REPLACE
    }

    public record Report(int categories, int entries) {}

    /** A category before it is turned into a {@link ShopCategory}. Internal. */
    private record Group(String id, String name, ResourceLocation icon, List<ItemStack> stacks) {}

    private AutoSetup() {}

    /**
     * Every ingredient slot of a recipe. Includes smithing upgrades, whose slots the plain ingredient
     * list leaves empty.
     */
    public static List<Ingredient> ingredientsOf(Recipe<?> recipe) {
        List<Ingredient> list = recipe.m_7527_();
        if (list.isEmpty() && recipe instanceof SmithingTransformRecipe) {
            // The smithing recipe keeps its three slots in private fields, so they are read by reflection.
            // On failure the empty list is returned.
            try {
                List<Ingredient> out = new ArrayList<>(3);
                for (String field : new String[]{"f_265949_", "f_265888_", "f_265907_"}) {
                    Ingredient ing = ObfuscationReflectionHelper.getPrivateValue(
                            SmithingTransformRecipe.class, (SmithingTransformRecipe) recipe, field);
                    if (ing != null) out.add(ing);
                }
                return out;
            } catch (Throwable ignored) {
                return list;
            }
        }
        return list;
    }

    // The estimator is shared across suggestions and rebuilt when the server's recipe manager changes.
    private static Object cachedFor;
    private static PriceEstimator cachedEstimator;

    /** A buy and sell suggestion for one item, as {buy, sell} with a sell of -1 meaning not sold. */
    public static long[] suggest(MinecraftServer server, ItemStack stack) {
        Object recipes = server.m_129894_();
        // The estimator is rebuilt whenever the recipe manager instance differs, as after a
        // reload.
        if (cachedEstimator == null || cachedFor != recipes) {
            cachedEstimator = new PriceEstimator(server.m_129894_(), server.m_206579_()).withSources(server);
            cachedFor = recipes;
        }
        return prices(cachedEstimator.worth(stack),
                BazaarConfig.AUTO_PRICE_PERCENT.get(),
                BazaarConfig.AUTO_SELL_PERCENT.get());
    }

    /**
     * Turns a worth into the stored buy and sell pair, as {buy, sell}.
     *
     * The buy price is pricePct% of the worth, rounded up and at least 1. The sell price is sellPct% of
     * the buy price, rounded down, or -1 when that comes to less than 1.
     */
    static long[] prices(long worth, int pricePct, int sellPct) {
        // Adding 99 before dividing rounds up: worth 7 at 150% gives (1050 + 99) / 100 = 11.
        long buy = Math.max(1, (worth * pricePct + 99) / 100);
        // Rounded down: buy 11 at 50% gives 5; buy 1 at 50% gives 0, which becomes -1 below.
        long sell = buy * sellPct / 100;
        // Keep a cheap item sellable for 1 when rounding down would zero its sell price.
        if (sell < 1 && sellPct > 0 && pricePct >= 100 && buy >= 2) sell = 1;
        return new long[]{buy, sell >= 1 ? sell : ShopEntry.OFF};
    }

    /** The mod namespaces this server's item registry knows right now. */
    public static Set<String> presentMods() {
        Set<String> out = new TreeSet<>();
        for (ResourceLocation rl : ForgeRegistries.ITEMS.getKeys()) out.add(rl.m_135827_());
        return out;
    }

    /** Runs the setup on the calling thread. */
    public static Report run(MinecraftServer server, Mode mode, @Nullable Set<String> onlyMods) {
        return runNow(server, mode, onlyMods);
    }

    private static Report runNow(MinecraftServer server, Mode mode, @Nullable Set<String> onlyMods) {
        List<Pattern> exclude = new ArrayList<>();
        for (String s : BazaarConfig.AUTO_EXCLUDE.get()) exclude.add(glob(s));

        Map<String, Group> groups = new LinkedHashMap<>();
        Set<String> seen = new HashSet<>();
        Set<Item> seenItems = new HashSet<>();

        boolean tabsOk = collectTabs(server, groups, seen, seenItems, exclude, onlyMods);
        // Items no tab listed are collected outside ADD, and also when the tabs gave nothing.
        boolean leftovers = mode != Mode.ADD || !tabsOk || seenItems.isEmpty();
        if (leftovers) collectLeftovers(groups, seen, seenItems, exclude, onlyMods);

        // Other modes add to the live category list in place; REPLACE builds a new list and installs it below.
        List<ShopCategory> target = mode == Mode.REPLACE ? new ArrayList<>() : ShopManager.categories();
        Set<String> have = new HashSet<>();
        Set<String> usedIds = new HashSet<>();
        // Existing entries are indexed so repeat runs skip items already in the shop and never
        // reuse an entry or category id.
        for (ShopCategory c : target) {
            usedIds.add(c.id);
            for (ShopEntry e : c.entries) {
                have.add(key(e.item, e.nbt));
                usedIds.add(e.id);
            }
        }

        PriceEstimator est = new PriceEstimator(server.m_129894_(), server.m_206579_()).withSources(server);
        int pricePct = BazaarConfig.AUTO_PRICE_PERCENT.get();
        int sellPct = BazaarConfig.AUTO_SELL_PERCENT.get();
        int newCats = 0, newEntries = 0;
        // Entries this run created and priced. The loop pass below only ever lowers a sell on these.
        Set<ShopEntry> created = Collections.newSetFromMap(new IdentityHashMap<>());
        List<String> review = new ArrayList<>();
        Set<String> leftOut = new TreeSet<>();

        for (Group g : groups.values()) {
            ShopCategory cat = null;
            // A category from an earlier run, found by its stable id, is reused so new items join
            // it.
            for (ShopCategory c : target) if (c.id.equals(g.id())) cat = c;
            boolean madeCategory = false;

            for (ItemStack s : g.stacks()) {
                ResourceLocation rl = ForgeRegistries.ITEMS.getKey(s.m_41720_());
                CompoundTag nbt = ShopEntry.normalize(s.m_41783_());

                boolean unobtainable = est.unobtainable(s.m_41720_());
                if (unobtainable) {
                    // Items nothing in survival can produce are left out of the shop and listed for review.
                    if (!have.contains(key(rl, nbt))) leftOut.add(rl + "  (not added: cannot be obtained in survival)");
                    continue;
                }
                // Also skips duplicates within this run, since have gains each new key.
                if (!have.add(key(rl, nbt))) continue;

                // A category is only created once it gets its first entry, so a group with nothing
                // new adds no empty category.
                if (cat == null) {
                    cat = new ShopCategory(g.id(), g.name(), g.icon());
                    target.add(cat);
                    madeCategory = true;
                }
                ShopEntry e = new ShopEntry(freshId(usedIds), rl);
                e.nbt = nbt;
                long worth;
                try {
                    worth = est.worth(s);
                } catch (Throwable t) {
                    // A fixed fallback worth when estimation throws.
                    worth = 6;
                }
                long[] pr = prices(worth, pricePct, sellPct);
                e.buy = pr[0];
                e.sell = pr[1];
                // Only NBT-free stacks are flagged for review.
                if (nbt == null && est.needsReview(s.m_41720_())) review.add(rl + "  (buy " + pr[0] + ")");
                cat.entries.add(e);
                created.add(e);
                newEntries++;
            }
            if (madeCategory) newCats++;
        }
        // A second pass over the finished shop, once every ingredient has a buy price.
        capLoops(server, target, created);
        if (!leftOut.isEmpty()) Bazaar.LOG.info(
                "Bazaar: left {} items out of the shop because they cannot be obtained in survival (creative-only, admin or unfinished items)",
                leftOut.size());
        writeReview(review, leftOut, newEntries);

        if (mode == Mode.REPLACE) ShopManager.setCategories(target);
        // Record the mods this run covered: the chosen ones, or every mod present.
        ShopManager.knownMods.addAll(onlyMods != null ? onlyMods : presentMods());
        ShopManager.hasKnownMods = true;
        ShopManager.bump();
        ShopManager.save();
        return new Report(newCats, newEntries);
    }

    private static final boolean DEBUG_CAPS = Boolean.getBoolean("bazaar.debugCaps");

    /**
     * Lowers the sell price of each newly created entry to at most what buying the ingredients of a recipe
     * that makes it costs, per output item, so crafting and selling back is never a profit. Recipes with an
     * ingredient that cannot be bought are skipped. A cap below 1 makes the entry unsellable.
     */
    private static void capLoops(MinecraftServer server, List<ShopCategory> cats, Set<ShopEntry> created) {
        // Plain (NBT-free) entries, first one per item.
        Map<Item, ShopEntry> plain = new HashMap<>();
        for (ShopCategory c : cats) for (ShopEntry e : c.entries)
            if (e.nbt == null) plain.putIfAbsent(e.display().m_41720_(), e);

        for (Recipe<?> r : server.m_129894_().m_44051_()) {
            try {
                ItemStack out = r.m_8043_(server.m_206579_());
                // Outputs carrying NBT are skipped because only NBT-free entries are looked up.
                if (out.m_41619_() || out.m_41782_()) continue;
                ShopEntry result = plain.get(out.m_41720_());
                // Entries already unsellable or not created by this run keep their sell price.
                if (result == null || result.sell < 0 || !created.contains(result)) continue;

                // Sum the cheapest buy price of each non-empty ingredient.
                long cost = 0;
                int used = 0;
                boolean ok = true;
                for (Ingredient ing : ingredientsOf(r)) {
                    if (ing.m_43947_()) continue;
                    long best = -1;
                    for (ItemStack opt : ing.m_43908_()) {
                        ShopEntry ie = plain.get(opt.m_41720_());
                        if (ie != null && ie.buy >= 0 && (best < 0 || ie.buy < best)) best = ie.buy;
                    }
                    // One ingredient with no purchasable option drops the whole recipe.
                    if (best < 0) { ok = false; break; }
                    cost += best;
                    used++;
                }
                // A recipe with no priced ingredient cannot set a cap.
                if (!ok || used == 0) continue;

                // Divided by output count: 4 ingredients of buy 3 making 4 items gives a cap of 12
                // / 4 = 3. Max guards a count of 0.
                long cap = cost / Math.max(1, out.m_41613_());
                // Caps only lower a sell, and each recipe can lower it again, so the cheapest
                // recipe wins.
                if (result.sell <= cap) continue;
                if (DEBUG_CAPS) {
                    StringBuilder sb = new StringBuilder();
                    for (Ingredient ing : ingredientsOf(r)) {
                        ItemStack cheapest = null;
                        long best = -1;
                        for (ItemStack opt : ing.m_43908_()) {
                            ShopEntry ie = plain.get(opt.m_41720_());
                            if (ie != null && ie.buy >= 0 && (best < 0 || ie.buy < best)) { best = ie.buy; cheapest = opt; }
                        }
                        if (cheapest != null) sb.append(ForgeRegistries.ITEMS.getKey(cheapest.m_41720_())).append('=').append(best).append(' ');
                    }
                    Bazaar.LOG.info("Bazaar caps: {} sells for at most {} because {} makes it from {}",
                            ForgeRegistries.ITEMS.getKey(out.m_41720_()), cap, r.m_6423_(), sb);
                }
                result.sell = cap >= 1 ? cap : ShopEntry.OFF;
            } catch (Throwable ignored) {
                // A recipe that cannot be read is skipped; the others still count.
            }
        }
    }

    /**
     * Pass 1: one category per creative tab, with the tab's own title and icon.
     *
     * @return whether the tabs could be read at all. When they cannot, the caller falls back on the item registry.
     */
    private static boolean collectTabs(MinecraftServer server, Map<String, Group> groups,
                                       Set<String> seen,
                                       Set<Item> seenItems, List<Pattern> exclude,
                                       @Nullable Set<String> onlyMods) {
        try {
            // Builds the tab contents for the server's enabled features before they are read;
            // without it the tabs may list nothing.
            CreativeModeTabs.m_269226_(server.m_129910_().m_247623_(), false,
                    server.m_206579_());

            Map<String, Integer> perMod = new HashMap<>();
            Map<String, ResourceLocation> firstOwnTab = new HashMap<>();
            Map<ResourceLocation, CreativeModeTab> tabsByKey = new HashMap<>();
            for (CreativeModeTab tab : BuiltInRegistries.f_279662_) {
                if (tab.m_257962_() != CreativeModeTab.Type.CATEGORY) continue;
                ResourceLocation key = BuiltInRegistries.f_279662_.m_7981_(tab);
                // Counts each mod's category tabs; tabName uses the count to decide whether to
                // append a tab title.
                perMod.merge(key.m_135827_(), 1, Integer::sum);
                firstOwnTab.putIfAbsent(key.m_135827_(), key);
                tabsByKey.put(key, tab);
            }

            for (CreativeModeTab tab : BuiltInRegistries.f_279662_) {
                if (tab.m_257962_() != CreativeModeTab.Type.CATEGORY) continue;
                ResourceLocation tabKey = BuiltInRegistries.f_279662_.m_7981_(tab);

                for (ItemStack s : tab.m_260957_()) {
                    if (s.m_41619_()) continue;
                    ResourceLocation rl = ForgeRegistries.ITEMS.getKey(s.m_41720_());
                    if (rl == null || excluded(exclude, rl)) continue;
                    // Recorded before the onlyMods filter, so items of unchosen mods are not
                    // picked up later as leftovers.
                    seenItems.add(s.m_41720_());
                    if (onlyMods != null && !onlyMods.contains(rl.m_135827_())) continue;
                    // Key includes NBT, so variants of one item in a tab become separate entries.
                    if (!seen.add(key(rl, ShopEntry.normalize(s.m_41783_())))) continue;

                    // Vanilla items, and a mod's items in that mod's own tab, stay in the tab they came from.
                    // A mod's items found in another mod's tab go to their own mod's first tab, or to a
                    // per-mod category when that mod has no tab.
                    String ns = rl.m_135827_();
                    Group g;
                    if (ns.equals("minecraft") || ns.equals(tabKey.m_135827_())) {
                        g = groups.computeIfAbsent(groupId(tabKey), id -> new Group(id,
                                clip(tabName(tabKey, tab, perMod.getOrDefault(tabKey.m_135827_(), 1))), tabIcon(tab),
                                new ArrayList<>()));
                    } else {
                        ResourceLocation own = firstOwnTab.get(ns);
                        if (own != null) {
                            CreativeModeTab ownTab = tabsByKey.get(own);
                            g = groups.computeIfAbsent(groupId(own), id -> new Group(id,
                                    clip(tabName(own, ownTab, perMod.getOrDefault(ns, 1))), tabIcon(ownTab),
                                    new ArrayList<>()));
                        } else {
                            // Ends in _mod, distinct from the leftovers' _other id, so the two
                            // never merge.
                            g = groups.computeIfAbsent("auto_" + ns + "_mod", id -> new Group(id,
                                    clip(modName(ns)), rl, new ArrayList<>()));
                        }
                    }
                    // Store a copy so the tab's own stack is not shared.
                    g.stacks().add(s.m_41777_());
                }
            }
            return true;
        } catch (Throwable t) {
            Bazaar.LOG.warn("Bazaar: could not read the creative tabs ({}), falling back to the item registry", t.toString());
            return false;
        }
    }

    /** Pass 2: mop up registered items no tab listed, into one category per mod. */
    private static void collectLeftovers(Map<String, Group> groups,
                                         Set<String> seen,
                                         Set<Item> seenItems, List<Pattern> exclude,
                                         @Nullable Set<String> onlyMods) {
        for (Item it : ForgeRegistries.ITEMS) {
            if (it == Items.f_41852_ || seenItems.contains(it)) continue;
            ResourceLocation rl = ForgeRegistries.ITEMS.getKey(it);
            if (rl == null || excluded(exclude, rl)) continue;
            if (onlyMods != null && !onlyMods.contains(rl.m_135827_())) continue;
            // Leftovers use the item's default stack, keyed without NBT.
            if (!seen.add(key(rl, null))) continue;
            Group g = groups.computeIfAbsent("auto_" + rl.m_135827_() + "_other", id ->
                    new Group(id, clip(modName(rl.m_135827_()) + " (other)"), rl, new ArrayList<>()));
            g.stacks().add(new ItemStack(it));
        }
    }

    private static String key(ResourceLocation rl, @Nullable CompoundTag nbt) {
        // Plain item id when NBT is null, otherwise id followed by the tag's text.
        return rl + (nbt == null ? "" : nbt.toString());
    }

    private static boolean excluded(List<Pattern> ex, ResourceLocation rl) {
        String s = rl.toString();
        // matches() needs the whole id to match, so "minecraft:*" matches every vanilla item but
        // "stone" does not match "minecraft:stone".
        for (Pattern p : ex) if (p.matcher(s).matches()) return true;
        return false;
    }

    /** '*' wildcard, anything else literal. */
    private static Pattern glob(String g) {
        StringBuilder sb = new StringBuilder();
        int last = 0;
        for (int i = 0; i < g.length(); i++) {
            if (g.charAt(i) == '*') {
                // Literal runs are quoted so characters like '.' match only themselves; "a*b"
                // becomes quoted a, ".*", quoted b.
                sb.append(Pattern.quote(g.substring(last, i))).append(".*");
                last = i + 1;
            }
        }
        sb.append(Pattern.quote(g.substring(last)));
        return Pattern.compile(sb.toString());
    }

    /**
     * Writes the items a run priced by a default guess, together with the ones it had to leave out, to
     * needs-review.txt next to the shop file. Lines already in an existing file are kept.
     */
    private static void writeReview(List<String> items, Set<String> leftOut, int added) {
        if (!ShopManager.persist || (items.isEmpty() && leftOut.isEmpty())) return;
        Path f = ShopManager.file().resolveSibling("needs-review.txt");
        try {
            Files.createDirectories(f.getParent());
            Set<String> all = new TreeSet<>(items);
            all.addAll(leftOut);
            if (Files.exists(f)) {
                // Comment and blank lines are dropped; the header is rewritten each time.
                for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
                    if (!line.isBlank() && !line.startsWith("#")) all.add(line);
                }
            }
            List<String> out = new ArrayList<>();
            out.add("# Items whose price is only a default guess, so check them in the shop's Edit mode, then delete this file.");
            out.add("# Either the item has no recipe, or a mod makes it with a recipe Minecraft cannot read.");
            out.add("# Items with an unreadable recipe get a safe starting price of at least 50 so they are never nearly free.");
            out.add("# Lines that say 'not added' are items nothing in survival can produce (creative-only, admin or unfinished items).");
            out.add("# They are left out of the shop. To sell one anyway, add it by hand in Edit mode and set your own price.");
            out.add("");
            out.addAll(all);
            Files.write(f, out, StandardCharsets.UTF_8);
            Bazaar.LOG.info(
                    "Bazaar: {} of {} newly added items are priced by a default guess, listed in {}",
                    items.size(), added, f);
        } catch (IOException e) {
            Bazaar.LOG.warn("Bazaar: could not write {}", f, e);
        }
    }

    private static String clip(String s) {
        return s.length() > 40 ? s.substring(0, 40) : s;
    }

    /**
     * Draws ids until one is unused, and records it so the same run never repeats it.
     */
    private static String freshId(Set<String> used) {
        String id;
        do {
            id = ShopManager.newId();
        } while (!used.add(id));
        return id;
    }

    /** Stable, so a later run finds the category it made before. */
    private static String groupId(ResourceLocation tabKey) {
        // Characters outside lowercase letters, digits and underscore become underscores; longer
        // results are cut to 60 characters.
        String id = ("auto_" + tabKey.m_135827_() + "_" + tabKey.m_135815_()).replaceAll("[^a-z0-9_]", "_");
        return id.length() > 60 ? id.substring(0, 60) : id;
    }

    private static String tabName(ResourceLocation key, CreativeModeTab tab, int tabsInMod) {
        // The tab's translated title, unless it is a lang key with no translation here; then the
        // prettified path is used instead.
        String title = "";
        try {
            Component c = tab.m_40786_();
            // Non-translatable titles always count as known; translatable ones only when the
            // language has the key.
            boolean known = !(c.m_214077_() instanceof TranslatableContents tc)
                    || Language.m_128107_().m_6722_(tc.m_237508_());
            if (known) title = c.getString().strip();
        } catch (Throwable ignored) {
        }
        boolean vanilla = key.m_135827_().equals("minecraft");
        if (title.isEmpty()) title = pretty(key.m_135815_());
        if (vanilla) return title;
        // A modded tab is named after its mod, with the tab title added when the mod has several tabs.
        String mod = modName(key.m_135827_());
        // A mod with one tab takes just the mod's name.
        if (tabsInMod <= 1) return mod;
        // Avoids repeating the mod name when the title already contains it.
        return title.toLowerCase(Locale.ROOT).contains(mod.toLowerCase(Locale.ROOT))
                ? title : mod + " - " + title;
    }

    private static ResourceLocation tabIcon(CreativeModeTab tab) {
        try {
            ItemStack icon = tab.m_40787_();
            ResourceLocation rl = icon.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(icon.m_41720_());
            if (rl != null) return rl;
        } catch (Throwable ignored) {
        }
        // Fallback icon when the tab's icon is empty, unregistered or throws.
        return new ResourceLocation("minecraft:chest");
    }

    private static String modName(String ns) {
        return ModList.get().getModContainerById(ns)
                .map(c -> c.getModInfo().getDisplayName())
                .orElse(pretty(ns));
    }

    private static String pretty(String path) {
        StringBuilder sb = new StringBuilder();
        // Splits on underscore, slash and hyphen: "iron_ingot" becomes "Iron Ingot".
        for (String w : path.split("[_/\\-]")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }
}
