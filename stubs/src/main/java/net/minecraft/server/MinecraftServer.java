// Stand-in for the game's MinecraftServer: world folder, players, commands, saved data, recipes, and a queue of main-thread work.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer implements CommandSource {
    private final ServerLevel overworld;
    private final ResourceManager resources = new ResourceManager();
    private final RecipeManager recipes = new RecipeManager(resources);
    private final WorldData worldData = new WorldData();
    private final Commands commands = new Commands();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile boolean running = true;
    /** Where system messages go: the receiver's name and the message. */
    public BiConsumer<String, Component> messages = (name, text) -> System.out.println("[" + name + "] " + text.getString());

    public MinecraftServer(Path worldFolder) {
        this.overworld = new ServerLevel(this, new DimensionDataStorage(worldFolder.resolve("data")));
        net.minecraftforge.server.ServerLifecycleHooks.currentServer = this;
    }

    /** A player joins; its UUID is derived from its name, as for an offline server. */
    public ServerPlayer join(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(this, new GameProfile(id, name));
        if (op) ops.add(id);
        players.add(p);
        return p;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    /** getProfilePermissions */
    public int m_129944_(GameProfile profile) {
        // Every op gets 4 here, where the game uses the op entry's own level.
        return ops.contains(profile.getId()) ? 4 : 0;
    }

    /** deop: the player is no longer an op */
    public void deop(GameProfile profile) {
        ops.remove(profile.getId());
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return overworld;
    }

    /** getRecipeManager */
    public RecipeManager m_129894_() {
        return recipes;
    }

    /** registryAccess */
    public RegistryAccess.Frozen m_206579_() {
        // This is always empty, unlike the game, which returns the server's loaded registries.
        return RegistryAccess.EMPTY;
    }

    /** getResourceManager */
    public ResourceManager m_177941_() {
        return resources;
    }

    /** getWorldData */
    public WorldData m_129910_() {
        return worldData;
    }

    /** getCommands */
    public Commands m_129892_() {
        return commands;
    }

    /** createCommandSourceStack: the console, at the highest permission level */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, this, 4, "Server", null);
    }

    /** The command source of a player. */
    public CommandSourceStack sourceOf(ServerPlayer p) {
        return new CommandSourceStack(p, this, m_129944_(p.m_36316_()), p.m_36316_().getName(), p);
    }

    @Override
    public void m_213846_(Component message) {
        deliver("Server", message);
    }

    public void deliver(String receiver, Component message) {
        messages.accept(receiver, message);
    }

    /** execute: queue work for the server's main loop */
    public void m_6937_(Runnable task) {
        // This always queues, even on the main thread, where the game runs the task at once.
        tasks.add(task);
    }

    /** runAllTasks */
    public void m_18699_() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }

    /** halt */
    public void m_7570_(boolean wait) {
        // wait is ignored; the game stops the server and, when asked, waits for it.
        running = false;
    }

    /** isRunning */
    public boolean m_130010_() {
        return running;
    }

    /** saveEverything: the world's saved data */
    public void save() {
        overworld.m_8895_().m_78151_();
    }
}
