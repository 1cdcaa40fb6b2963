package com.cyvito.bazaar.logic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Derives a price for every item in the pack, without anyone typing one.
 *
 *   1. seed what we know (the vanilla table)
 *   2. propagate upward:       price(output) = (Σ cheapest option per slot + extras) / yield
 *   3. guess the rest from tags, food, durability or rarity, and propagate again
 */
public final class PriceEstimator {

    /**
     * Marks an ingredient slot that has no price yet; relax relies on this exact value to count
     * still-missing slots.
     */
    private static final long INF = Long.MAX_VALUE;

    /** Upper bound on any derived price. */
    private static final long CAP = 50_000_000L;

    /** Minimum price of an item that nothing in the pack's data can produce. */
    private static final long UNOBTAINABLE_PRICE = 10_000;

    // ---- the seed: what is genuinely worth what, absent a player-set price --------

    // Fixed prices for vanilla materials, plus prices for common vanilla and Forge tags.
    private static final Map<String, Long> TABLE = new HashMap<>();

    /**
     * Tags are checked in the order they are added, so a more specific tag must come before a
     * broader one.
     */
    private static void tag(String ns, String name, long value) {
        TAGS.add(Map.entry(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(ns, name)), value));
    }
    private static final List<Map.Entry<TagKey<Item>, Long>> TAGS = new ArrayList<>();
    static {
        String raw = "cobblestone=2,cobbled_deepslate=2,dirt=2,sand=2,red_sand=2,gravel=2,netherrack=2,end_stone=3,blackstone=2,tuff=2,calcite=3,dripstone_block=2,clay_ball=2,snowball=1,ice=3,obsidian=20,crying_obsidian=40,bamboo=1,sugar_cane=2,cactus=2,kelp=1,vine=2,lily_pad=3,seagrass=1,moss_block=3,sculk=20,mycelium=6,wheat=3,wheat_seeds=1,melon_seeds=2,pumpkin_seeds=2,beetroot_seeds=2,carrot=3,potato=3,beetroot=3,melon_slice=2,pumpkin=6,apple=5,sweet_berries=2,glow_berries=3,cocoa_beans=3,nether_wart=6,chorus_fruit=6,honeycomb=8,egg=3,coal=6,charcoal=5,raw_copper=8,raw_iron=12,raw_gold=25,copper_ingot=10,iron_ingot=16,gold_ingot=35,lapis_lazuli=6,redstone=5,quartz=10,amethyst_shard=12,emerald=90,diamond=140,netherite_scrap=300,ancient_debris=320,glowstone_dust=6,prismarine_shard=8,prismarine_crystals=10,echo_shard=80,nautilus_shell=100,heart_of_the_sea=500,nether_star=3000,dragon_breath=150,shulker_shell=120,ender_pearl=50,blaze_rod=30,ghast_tear=60,slime_ball=8,phantom_membrane=25,leather=7,feather=2,string=3,bone=3,gunpowder=8,rotten_flesh=1,spider_eye=5,ink_sac=5,glow_ink_sac=10,rabbit_hide=3,rabbit_foot=25,scute=40,sponge=30,wither_skeleton_skull=400,dragon_head=800,dragon_egg=10000,experience_bottle=50,name_tag=60,saddle=100,elytra=5000,totem_of_undying=1500,trident=1500,enchanted_golden_apple=3000,sea_pickle=3,turtle_egg=20";
        for (String p : raw.split(",")) {
            String[] kv = p.split("=");
            // Every entry is stored under the "minecraft" namespace, so the table only seeds
            // vanilla items.
            TABLE.put("minecraft:" + kv[0], Long.parseLong(kv[1]));
        }
        // The first matching tag decides the price.
        tag("minecraft", "logs", 4);
        tag("minecraft", "music_discs", 150);
        tag("minecraft", "decorated_pot_sherds", 40);
        tag("forge", "ores", 15);
        tag("forge", "raw_materials", 12);
        tag("forge", "ingots", 18);
        tag("forge", "gems", 40);
        tag("forge", "dusts", 8);
        tag("forge", "nuggets", 2);
        tag("forge", "plates", 20);
        tag("forge", "rods", 6);
        tag("forge", "gears", 30);
        tag("forge", "crops", 3);
        tag("forge", "seeds", 1);
        tag("forge", "dyes", 3);
    }

    /** Minimum price of an item whose recipes could not be read. */
    private static final long UNREADABLE_FLOOR = 50;

    /**
     * cheapest, total and missing are one-element or per-slot arrays so the solver can mutate them
     * inside an immutable record; they are reset at the start of every solve.
     */
    private record Node(Item result, int count, long extra, Item[][] options, long[] cheapest, long[] total, int[] missing) {
        Node(Item result, int count, long extra, Item[][] options) {
            this(result, count, extra, options, new long[options.length], new long[1], new int[1]);
        }
    }

    private record Use(Node node, int ingredient) {}
    private record Priced(Item item, long price) {}

    /** What an item turns into through a single-ingredient recipe, and how many. */
    private record Yield(Item result, int count) {}

    private final List<Node> nodes = new ArrayList<>();
    private final Map<Item, List<Node>> madeBy = new HashMap<>();
    private final Map<Item, List<Use>> usedIn = new HashMap<>();
    private final Map<Item, List<Yield>> cookedInto = new HashMap<>();
    /** Items whose price is a rarity guess rather than something we actually worked out. */
    private final Set<Item> rarityBased = new HashSet<>();
    /** Items made by recipes whose ingredients could not be read. */
    private final Set<Item> unreadable = new HashSet<>();
    /** Items whose price was raised to a floor. */
    private final Set<Item> floored = new HashSet<>();
    /** Final prices, from the solve with floors applied. */
    private Map<Item, Long> prices;
    /** Prices from the solve without floors. */
    private Map<Item, Long> solid = new HashMap<>();
    /** Items mentioned by loot and recipe data. null = unreadable, assume anything. */
    private Set<Item> sources;

    public PriceEstimator withSources(MinecraftServer server) {
        this.sources = ItemSources.mentionedIn(server);
        return this;
    }

    /**
     * Returns -1 when the data files could not be read, to tell that apart from an empty set.
     */
    public int sourceCount() { return sources == null ? -1 : sources.size(); }

    public boolean unobtainable(Item item) {
        try {
            // Blocks that cannot be broken count as unobtainable.
            if (item instanceof BlockItem bi) return bi.m_40614_().m_155943_() < 0;
            if (sources == null) return false; // couldn't read → assume obtainable
            ResourceLocation rl = ForgeRegistries.ITEMS.getKey(item);
            // Unknown items and every vanilla item count as obtainable.
            if (rl == null || rl.m_135827_().equals("minecraft")) return false; // vanilla is obtainable by definition
            // Without a recipe, an unreadable recipe or a mention in the data files,
            // nothing is known to produce it.
            return !madeBy.containsKey(item) && !unreadable.contains(item)
                    && !sources.contains(item);
        } catch (Throwable t) { return false; }
    }

    public boolean needsReview(Item item) { return rarityBased.contains(item) || floored.contains(item); }

    public PriceEstimator(RecipeManager recipes, RegistryAccess access) {
        for (Recipe<?> r : recipes.m_44051_()) {
            try {
                ItemStack out = r.m_8043_(access);
                if (out.m_41619_()) continue;
                Item result = out.m_41720_();

                List<Item[]> options = new ArrayList<>();
                int selfUses = 0;
                for (Ingredient ing : AutoSetup.ingredientsOf(r)) {
                    if (ing.m_43947_()) continue;
                    Set<Item> set = new LinkedHashSet<>();
                    for (ItemStack s : ing.m_43908_()) if (!s.m_41619_()) set.add(s.m_41720_());
                    if (set.isEmpty()) continue;
                    // An ingredient that is the result itself comes off the yield
                    // instead of being a cost.
                    if (set.size() == 1 && set.contains(result)) { selfUses++; continue; }
                    options.add(set.toArray(new Item[0]));
                }
                // Example: a recipe putting in one of its result and giving 4 yields a net count
                // of 3; a count below 1 is skipped since it produces nothing new.
                int count = out.m_41613_() - selfUses;
                // A non-custom recipe we could see no ingredients in is not "free";
                // its result is remembered as unreadable.
                if (options.isEmpty() && !(r instanceof CustomRecipe)) {
                    unreadable.add(result);
                }
                // Custom recipes with no visible ingredients are skipped without being marked
                // unreadable.
                if (options.isEmpty() || count < 1) continue;

                // Cooking recipes carry an extra cost of 1 per craft on top of their ingredients.
                addNode(result, count, r instanceof AbstractCookingRecipe ? 1 : 0,
                        options.toArray(new Item[0][]));

                // A single-ingredient recipe lets its inputs be floored by what they
                // turn into.
                if (options.size() == 1 && options.get(0).length <= 8) {
                    for (Item in : options.get(0)) {
                        if (in != result) cookedInto.computeIfAbsent(in, k -> new ArrayList<>())
                                .add(new Yield(result, count));
                    }
                }
            } catch (Throwable ignored) { /* a broken recipe must not break pricing */ }
        }
        // filled buckets cost an empty bucket plus a little
        for (Item it : ForgeRegistries.ITEMS) {
            // Every filled bucket, plus the milk bucket, is given a recipe of one empty
            // bucket plus 6.
            if ((it instanceof BucketItem && it != Items.f_42446_) || it == Items.f_42455_) {
                addNode(it, 1, 6, new Item[][]{{Items.f_42446_}});
            }
        }
    }

    private void addNode(Item result, int count, long extra, Item[][] options) {
        Node node = new Node(result, count, extra, options);
        nodes.add(node);
        madeBy.computeIfAbsent(result, k -> new ArrayList<>()).add(node);
        for (int i = 0; i < options.length; i++)
            for (Item o : options[i]) usedIn.computeIfAbsent(o, k -> new ArrayList<>()).add(new Use(node, i));
    }

    // ================================================================= solving

    public long worth(ItemStack stack) {
        // Prices are worked out lazily on the first call and cached; later changes to recipes or
        // sources are not picked up.
        if (prices == null) {
            // The first solve runs without floors; its prices decide the floors the
            // second solve applies, so a floor can never justify itself.
            solveAll(null);
            Map<Item, Long> first = solid;

            Map<Item, Long> floors = new HashMap<>();
            for (var e : cookedInto.entrySet()) {
                long best = 0;
                for (Yield y : e.getValue()) {
                    Long v = first.get(y.result()); // the unfloored price, not this solve's
                    // Example: an item cooked into 2 of something worth 30 gets a floor of 60,
                    // capped at CAP.
                    if (v != null) best = Math.max(best, Math.min(CAP, v * y.count()));
                }
                if (best > 0) floors.put(e.getKey(), best);
            }
            prices = solveAll(floors);
        }
        Item item = stack.m_41720_();
        Long v = prices.get(item);
        // An item with no price at all falls back to 6.
        long w = v == null ? 6 : v;
        if (rarityBased.contains(item)) {
            // Rarity-guessed items are repriced from the stack's own rarity, which can differ from
            // the item's default.
            try { w = rarity(stack.m_41791_()); } catch (Throwable t) { w = 6; }
        }
        // Items nobody can obtain are never priced below UNOBTAINABLE_PRICE.
        return Math.max(1, unobtainable(item) ? Math.max(w, UNOBTAINABLE_PRICE) : w);
    }

    /** @param floors minimum prices per item, or null for the unfloored solve */
    private Map<Item, Long> solveAll(Map<Item, Long> floors) {
        Map<Item, Long> price = new HashMap<>();
        Set<Item> fixed = new HashSet<>();
        rarityBased.clear();
        floored.clear();
        // Per-node state is shared between solves, so it must be reset before each one.
        for (Node n : nodes) { Arrays.fill(n.cheapest, INF); n.total[0] = 0; n.missing[0] = n.options.length; }

        PriorityQueue<Priced> queue = new PriorityQueue<>(Comparator.comparingLong(Priced::price));
        List<Item> all = new ArrayList<>();
        // Air is left out of pricing entirely.
        for (Item it : ForgeRegistries.ITEMS) if (it != Items.f_41852_) all.add(it);

        for (Item it : all) {
            Long seed = TABLE.get(String.valueOf(ForgeRegistries.ITEMS.getKey(it)));
            if (seed == null) continue;
            price.put(it, seed); fixed.add(it); queue.add(new Priced(it, seed));
        }
        // Seeds are marked fixed so no recipe can override a table price.
        relax(price, fixed, queue);

        // Everything reached from the seeds is now settled and no longer changes.
        fixed.addAll(price.keySet());
        // Only the unfloored solve records solid, so floors are always computed from prices no
        // floor influenced.
        if (floors == null) solid = new HashMap<>(price);
        // Items no recipe makes get a guess of their own.
        for (Item it : all) {
            // Items some recipe makes are left for propagation rather than guessed here.
            if (price.containsKey(it) || madeBy.containsKey(it)) continue;
            long guess = guess(it, floors, true);
            price.put(it, guess); queue.add(new Priced(it, guess));
        }
        relax(price, fixed, queue);

        // What is still unpriced is guessed without rarity first, then with it.
        for (int pass = 0; pass < 2; pass++) {
            for (Item it : all) {
                if (price.containsKey(it)) continue;
                long guess = guess(it, floors, pass == 1);
                if (guess < 0) continue;
                price.put(it, guess);
                queue.add(new Priced(it, guess));
                // Relaxing after each single guess lets it price its products before the next item
                // is guessed, so fewer items fall back to rarity.
                relax(price, fixed, queue);
            }
        }
        return price;
    }

    /** Propagate the queue to a fixed point. */
    private void relax(Map<Item, Long> price, Set<Item> fixed, PriorityQueue<Priced> queue) {
        // Bounded, so a pathological recipe graph cannot keep it running forever.
        long guard = 0, limit = 400L * (nodes.size() + 1000);
        // The limit scales with the number of recipe nodes; hitting it silently leaves the
        // remaining queue unprocessed.
        while (!queue.isEmpty() && guard++ < limit) {
            Priced q = queue.poll();
            Long current = price.get(q.item());
            // Stale queue entries, whose price has since been lowered, are dropped.
            if (current == null || current != q.price()) continue;
            List<Use> uses = usedIn.get(q.item());
            if (uses == null) continue;
            for (Use u : uses) {
                Node node = u.node();
                long old = node.cheapest[u.ingredient()];
                // A slot only ever keeps the cheapest alternative seen so far.
                if (q.price() >= old) continue;
                // The first price for a slot fills it and adds the full price; later ones adjust
                // the total by the difference.
                if (old == INF) { node.missing[0]--; node.total[0] += q.price(); }
                else node.total[0] += q.price() - old;
                node.cheapest[u.ingredient()] = q.price();
                // A node prices its result only once every slot has a price.
                if (node.missing[0] > 0 || fixed.contains(node.result)) continue;
                // Round up, so a share of a batch is never priced at zero.
                long per = Math.max(1, Math.min(CAP, (node.total[0] + node.extra + node.count - 1) / node.count));
                // Strict improvement only.
                Long have = price.get(node.result);
                if (have != null && per >= have) continue;
                price.put(node.result, per);
                rarityBased.remove(node.result); // a real price supersedes a guess
                floored.remove(node.result);
                queue.add(new Priced(node.result, per));
            }
        }
    }

    /** How an item is priced with nothing actually known about it, or -1 if it must wait. */
    private long guess(Item item, Map<Item, Long> floors, boolean allowRarity) {
        try {
            long v = guessUnsafe(item, floors, allowRarity);
            // What an item turns into is a floor under what it is worth.
            Long floor = floors == null ? null : floors.get(item);
            // A negative guess means "wait" and is passed through without applying a floor.
            if (v < 0 || floor == null || floor <= v) return v;
            rarityBased.remove(item);
            floored.add(item);
            return floor;
        } catch (Throwable t) { return allowRarity ? 6 : -1; }
    }

    private long guessUnsafe(Item item, Map<Item, Long> floors, boolean allowRarity) {
        ItemStack st = new ItemStack(item);
        for (var e : TAGS) {
            if (!st.m_204117_(e.getKey())) continue;
            // Returns the price of the first tag in TAGS the item belongs to.
            return e.getValue();
        }
        FoodProperties food = item.m_41473_();
        // Example: nutrition 4 with one effect gives 4 * 2 + 10 = 18; the result is never below 2.
        if (food != null) return Math.max(2, (long) food.m_38744_() * 2 + food.m_38749_().size() * 10);

        int durability = st.m_41776_();
        // Example: durability 250 on a common item gives max(6, 62) = 62.
        if (durability > 0) return Math.max(rarity(st.m_41791_()), durability / 4);

        // Without rarity allowed, remaining items wait so recipes get a chance to price them
        // first.
        if (!allowRarity) return -1;

        // An item made only by recipes we can't read gets at least UNREADABLE_FLOOR
        // and is flagged for review.
        if (unreadable.contains(item)) {
            floored.add(item);
            return Math.max(rarity(st.m_41791_()), UNREADABLE_FLOOR);
        }
        rarityBased.add(item);
        return rarity(st.m_41791_());
    }

    private static long rarity(Rarity r) {
        return switch (r) {
            case COMMON -> 6;
            case UNCOMMON -> 40;
            case RARE -> 200;
            case EPIC -> 800;
        };
    }
}
