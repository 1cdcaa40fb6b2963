/*
 * Keeps one balance per player UUID, stored as a Balances list of Id/Amount compounds. Reads
 * through get create any missing account at the configured starting amount. Writes from set, take
 * and give all pass through set, which clamps the value and calls m_77762_.
 */
package com.cyvito.bazaar.economy;

import com.cyvito.bazaar.BazaarConfig;
import com.cyvito.bazaar.Money;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Every player's Bazaar balance, saved with the overworld's data. */
public final class BalanceData extends SavedData {
    private final Map<UUID, Long> balances = new HashMap<>();

    public static BalanceData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(BalanceData::load, BalanceData::new, "bazaar_balances");
    }

    public static BalanceData load(CompoundTag tag) {
        BalanceData data = new BalanceData();
        // Type 10 selects compound entries.
        ListTag list = tag.m_128437_("Balances", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            data.balances.put(entry.m_128342_("Id"), entry.m_128454_("Amount"));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        balances.forEach((id, amount) -> {
            CompoundTag t = new CompoundTag();
            t.m_128362_("Id", id);
            t.m_128356_("Amount", amount);
            list.add(t);
        });
        tag.m_128365_("Balances", list);
        return tag;
    }

    public long get(UUID id) {
        Long v = balances.get(id);
        // Reading an unknown player creates and stores their account.
        if (v == null) {
            // New players start with the configured amount.
            v = BazaarConfig.STARTING_BALANCE.get();
            balances.put(id, v);
            m_77762_();
        }
        return v;
    }

    public void set(UUID id, long amount) {
        // Clamps into 0 to Money.MAX, so -5 stores 0.
        balances.put(id, Math.max(0, Math.min(Money.MAX, amount)));
        m_77762_();
    }

    public boolean take(UUID id, long amount) {
        long have = get(id);
        // A short balance returns false and leaves it unchanged: 30 against 50 fails.
        if (have < amount) return false;
        set(id, have - amount);
        return true;
    }

    /**
     * A total above Money.MAX is stored as Money.MAX, dropping the excess.
     */
    public void give(UUID id, long amount) {
        set(id, get(id) + amount);
    }
}
