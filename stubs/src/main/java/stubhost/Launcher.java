// Stand-in for the game's and Forge's start-up: constructs the mod, starts a server in the game folder, has players join and runs typed lines.
package stubhost;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Start: {@code Launcher server}. Settings: -Dbazaar.gameDir (default run), -Dbazaar.players (default Player,Bob; the
 * first is an op). Input lines: {@code Name: /command}, {@code /command} (the first player), {@code > command} (the console).
 */
public final class Launcher {
    private static final Logger LOG = LoggerFactory.getLogger("Launcher");
    private static boolean modsConstructed;

    public final MinecraftServer server;
    private final PrintStream out;

    public static void main(String[] args) throws Exception {
        String mode = args.length > 0 ? args[0] : "server";
        if (!mode.equals("server")) throw new IllegalArgumentException("Unknown mode '" + mode + "', expected server");
        Launcher l = startServer(Dist.DEDICATED_SERVER, System.out);
        l.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    private Launcher(MinecraftServer server, PrintStream out) {
        this.server = server;
        this.out = out;
    }

    /** Constructs the mods (once per game), loads their configs, starts the server of the game folder and has the players join. */
    public static Launcher startServer(Dist dist, PrintStream out) throws Exception {
        constructMods(dist);
        loadConfigs();
        Path gameDir = FMLPaths.GAMEDIR.get();
        MinecraftServer server = new MinecraftServer(gameDir.resolve("world"));
        Launcher l = new Launcher(server, out);
        server.messages = l::print;
        LOG.info("Starting the server in {}", gameDir);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        server.m_18699_();
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        server.m_18699_();
        String names = System.getProperty("bazaar.players", dist == Dist.CLIENT ? "Player" : "Player,Bob");
        for (String name : names.split(",")) {
            if (!name.isBlank()) server.join(name.strip(), server.players().isEmpty());
        }
        return l;
    }

    /** As Forge does: the class marked @Mod among the classes beside each META-INF/mods.toml, found without loading the others. */
    private static void constructMods(Dist dist) throws Exception {
        if (modsConstructed) {
            if (FMLEnvironment.dist != dist) throw new IllegalStateException("The mods were constructed for " + FMLEnvironment.dist);
            return;
        }
        modsConstructed = true;
        FMLEnvironment.dist = dist;
        for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("META-INF/mods.toml"))) {
            Path root = Path.of(url.toURI()).getParent().getParent();
            List<String> ids;
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                ids = new TomlParser().parse(r).<List<Config>>get("mods").stream().map(m -> m.<String>get("modId")).toList();
            }
            List<Path> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.filter(f -> f.toString().endsWith(".class")).sorted().toList();
            }
            for (Path f : classes) {
                String bytes = new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1);
                if (!bytes.contains("Lnet/minecraftforge/fml/common/Mod;")) continue;
                String name = root.relativize(f).toString().replace(f.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                Class<?> cls = Class.forName(name, false, Launcher.class.getClassLoader());
                Mod mod = cls.getAnnotation(Mod.class);
                if (mod == null || !ids.contains(mod.value())) continue;
                LOG.info("Constructing mod {} ({})", mod.value(), name);
                ModLoadingContext.get().activeModId = mod.value();
                cls.getDeclaredConstructor().newInstance();
            }
        }
        ModLoadingContext.get().activeModId = "minecraft";
    }

    /** Each registered config takes its file in the config folder when there is one; a value missing or failing its check has its default. */
    private static void loadConfigs() {
        for (ModConfig config : ModLoadingContext.get().configs) {
            config.spec().getValues().forEach(Launcher::reset);
            Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
            if (!Files.exists(file)) continue;
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                config.spec().acceptConfig(new TomlParser().parse(r));
                LOG.info("Loaded config {}", file);
            } catch (Exception e) {
                LOG.error("Cannot read config {}, keeping the defaults", file, e);
            }
        }
    }

    private static <T> void reset(ForgeConfigSpec.ConfigValue<T> v) {
        v.set(v.getDefault());
    }

    /** Runs input lines until the input ends or the server halts, then stops the server. */
    public void run(BufferedReader in) throws IOException {
        for (String line; server.m_130010_() && (line = in.readLine()) != null; ) handle(line);
        stop();
    }

    /** One input line: a command of a player or of the console. */
    public void handle(String line) {
        line = line.strip();
        if (line.isEmpty()) return;
        CommandSourceStack source;
        if (line.startsWith(">")) {
            source = server.m_129893_();
            line = line.substring(1).strip();
        } else if (line.startsWith("/")) {
            source = server.sourceOf(server.players().get(0));
        } else {
            int colon = line.indexOf(':');
            String name = colon < 0 ? "" : line.substring(0, colon).strip();
            ServerPlayer p = server.players().stream().filter(q -> q.m_36316_().getName().equals(name)).findFirst().orElse(null);
            if (p == null) {
                out.println(colon < 0 ? "! Not a command line (Name: /command, /command or > command): " + line : "! No player named " + name);
                return;
            }
            source = server.sourceOf(p);
            line = line.substring(colon + 1).strip();
        }
        server.m_129892_().m_230957_(source, line);
        server.m_18699_();
    }

    /** Halts the server and saves the world's dirty saved data. */
    public void stop() {
        server.m_7570_(false);
        server.m_18699_();
        server.save();
        ServerLifecycleHooks.currentServer = null;
        LOG.info("Server stopped");
    }

    /** A system message to a player or the console; a failure (red) is marked with "! ". */
    private void print(String receiver, Component message) {
        boolean failure = message instanceof MutableComponent m && m.style().contains(ChatFormatting.RED);
        out.println("[" + receiver + "] " + (failure ? "! " : "") + message.getString());
    }
}
