// Stand-in for the game's and Forge's start-up: constructs the mod, starts a server (and in client mode a client) in the game folder, has players join and runs typed lines.
package stubhost;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.blaze3d.platform.InputConstants;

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
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Start: {@code Launcher server} or {@code Launcher client}. Settings: -Dbazaar.gameDir (default run), -Dbazaar.players
 * (default Player,Bob, in client mode Player; the first is an op). Input lines: {@code Name: /command}, {@code /command}
 * (the first player), {@code > command} (the console), and in client mode the lines of {@link Client}.
 */
public final class Launcher {
    private static final Logger LOG = LoggerFactory.getLogger("Launcher");
    private static boolean modsConstructed;

    public final MinecraftServer server;
    private final PrintStream out;

    public static void main(String[] args) throws Exception {
        String mode = args.length > 0 ? args[0] : "server";
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        if (mode.equals("client")) Client.start(System.out).run(in);
        else if (mode.equals("server")) startServer(Dist.DEDICATED_SERVER, System.out).run(in);
        else throw new IllegalArgumentException("Unknown mode '" + mode + "', expected server or client");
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
                // Forge finds @Mod classes from its scan of each mod file; this stub searches the
                // raw class bytes for the annotation's descriptor, so any class that mentions it
                // matches, and the annotation check below filters them.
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

    /**
     * Client mode: a Minecraft client for the first player, joined to the integrated server in this JVM. Lines besides the
     * commands: {@code press <key>}, {@code click <x> <y> [right]}, {@code scroll <x> <y> <delta>}, {@code type <text>},
     * {@code key <name or GLFW code>}, {@code wait <ticks>}, {@code screen}. Each other line is followed by a few ticks.
     */
    public static final class Client {
        private static final int TICKS_PER_LINE = 5;
        private final Launcher host;
        private final Minecraft mc;
        private final ServerPlayer player;
        private List<GuiGraphics.Text> frame = List.of();
        private int mouseX = -1, mouseY = -1;

        /** As the game does: the client and its mods come first (key mappings registered), then the world is opened. */
        public static Client start(PrintStream out) throws Exception {
            Minecraft mc = new Minecraft(FMLPaths.GAMEDIR.get().toFile());
            constructMods(Dist.CLIENT);
            FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterKeyMappingsEvent(mc.f_91066_));
            return new Client(startServer(Dist.CLIENT, out), mc);
        }

        private Client(Launcher host, Minecraft mc) {
            this.host = host;
            this.mc = mc;
            player = host.server.players().get(0);
            player.f_8906_ = new Connection(player, mc::m_6937_);
            SimpleChannel.clientConnection = player.f_8906_;
            mc.f_91074_ = new LocalPlayer(player);
            mc.f_91073_ = new ClientLevel();
        }

        /** Runs ShotBot's ticks (with -Dbazaar.shot=true), then input lines, until either ends or the game stops. */
        public void run(BufferedReader in) throws IOException, InterruptedException {
            if (Boolean.getBoolean("bazaar.shot")) while (running()) tick();
            for (String line; running() && (line = in.readLine()) != null; ) handle(line);
            stop();
        }

        private boolean running() {
            return mc.isRunning() && host.server.m_130010_();
        }

        /** One tick: each side runs the work its packets queued, the client tick events are posted, the open screen is drawn. */
        public void tick() {
            host.server.m_18699_();
            mc.m_18699_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            if (mc.f_91080_ == null) return;
            GuiGraphics g = new GuiGraphics();
            mc.f_91080_.m_88315_(g, mouseX, mouseY, 0);
            frame = g.texts;
        }

        public void handle(String line) throws InterruptedException {
            String[] w = line.strip().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            String[] a = arg.split("\\s+");
            Screen s = mc.f_91080_;
            try {
                switch (w[0]) {
                    case "wait" -> {
                        // At the game's rate of 20 ticks a second, so what counts real time (double clicks, toasts) sees it pass.
                        for (int i = Integer.parseInt(arg); i > 0 && running(); i--) {
                            tick();
                            Thread.sleep(50);
                        }
                        return;
                    }
                    case "screen" -> {
                        printScreen();
                        return;
                    }
                    case "press" -> {
                        // With a screen open the key goes to it (and types its character); in game it clicks the key mappings.
                        InputConstants.Key k = InputConstants.m_84851_("key.keyboard." + arg);
                        if (s == null) KeyMapping.m_90835_(k);
                        else if (!s.m_7933_(k.getValue(), 0, 0) && arg.length() == 1) s.m_5534_(arg.charAt(0), 0);
                    }
                    case "click", "scroll", "type", "key" -> {
                        if (s == null) {
                            host.out.println("! No screen is open");
                            return;
                        }
                        if (w[0].equals("type")) arg.chars().forEach(c -> s.m_5534_((char) c, 0));
                        else if (w[0].equals("key")) s.m_7933_(key(arg), 0, 0);
                        else {
                            mouseX = Integer.parseInt(a[0]);
                            mouseY = Integer.parseInt(a[1]);
                            if (w[0].equals("scroll")) s.m_6050_(mouseX, mouseY, Double.parseDouble(a[2]));
                            else s.m_6375_(mouseX, mouseY, a.length > 2 && a[2].equals("right") ? 1 : 0);
                        }
                    }
                    default -> host.handle(line);
                }
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                host.out.println("! Cannot read '" + line.strip() + "': " + e.getMessage());
                return;
            }
            for (int i = 0; i < TICKS_PER_LINE; i++) tick();
        }

        /** A GLFW key code, or a key name as the game's (key.keyboard.)name, e.g. enter, left.shift, b. */
        private static int key(String name) {
            return name.matches("\\d+") ? Integer.parseInt(name) : InputConstants.m_84851_("key.keyboard." + name).getValue();
        }

        /** The open screen's name and the texts of its last frame, a row per height, left to right. */
        private void printScreen() {
            Screen s = mc.f_91080_;
            host.out.println("[screen] " + (s == null ? "none" : s.getClass().getSimpleName()));
            if (s == null) return;
            frame.stream().sorted(Comparator.comparingInt(GuiGraphics.Text::x))
                    .collect(Collectors.groupingBy(GuiGraphics.Text::y, TreeMap::new,
                            Collectors.mapping(t -> "[" + t.x() + "] " + t.text(), Collectors.joining("  "))))
                    .forEach((y, row) -> host.out.println("  y=" + y + ": " + row));
        }

        /** The client leaves (ClientPlayerNetworkEvent.LoggingOut) and the integrated server stops. */
        public void stop() {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            mc.m_91152_(null);
            mc.f_91074_ = null;
            mc.f_91073_ = null;
            player.f_8906_ = null;
            SimpleChannel.clientConnection = null;
            host.stop();
        }
    }
}
