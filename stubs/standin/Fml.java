// Stand-in for the NeoForge FML mod loader (host only, not a library): loads the mods named by META-INF/neoforge.mods.toml.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;

/**
 * Reads every META-INF/neoforge.mods.toml on the class path ([[mods]] modId and version), scans the
 * classes beside it with ASM for @Mod and @EventBusSubscriber, constructs the @Mod classes meant for
 * the running side (a constructor may take IEventBus and Dist) and registers the subscribers on the
 * mod bus or the game bus (NeoForge.EVENT_BUS). A mod whose classes are missing is logged and skipped.
 */
public final class Fml {
    private static Fml client;
    private static final java.util.Set<String> payloadsRegistered = new java.util.HashSet<>();

    private record ModInfo(String modId, String version) implements IModInfo {
        @Override
        public String getModId() {
            return modId;
        }

        @Override
        public ArtifactVersion getVersion() {
            return new ArtifactVersion() {
                @Override
                public String toString() {
                    return version;
                }
            };
        }
    }

    /** What the scan found on one class: the annotation's name and its values. */
    private record Found(String className, String annotation, Map<String, Object> values) {
    }

    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    private final Dist dist;
    private final Map<String, IEventBus> modBuses = new LinkedHashMap<>();
    private final Map<String, Object> instances = new LinkedHashMap<>();
    private CommandDispatcher<CommandSourceStack> clientCommands;

    private Fml(Dist dist) {
        this.dist = dist;
    }

    /** Loads the mods for one side. */
    public static Fml load(Dist dist) {
        Fml fml = new Fml(dist);
        try {
            fml.loadAll();
        } catch (IOException e) {
            throw new IllegalStateException("Could not read the mod files", e);
        }
        return fml;
    }

    /**
     * The client as it starts, once per JVM: mods loaded on CLIENT, payload handlers registered on the
     * mod buses, then client commands registered on the game bus.
     */
    public static synchronized Fml bootClient() {
        if (client != null) return client;
        client = load(Dist.CLIENT);
        client.registerPayloads();
        client.clientCommands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(client.clientCommands));
        return client;
    }

    public Dist dist() {
        return dist;
    }

    /** Posts an event on every mod bus, in mod order. */
    public <T extends Event> T postModBus(T event) {
        for (IEventBus bus : modBuses.values()) bus.post(event);
        return event;
    }

    /**
     * Posts RegisterPayloadHandlersEvent on the mod buses of the mods whose payloads this JVM has not
     * registered yet: NeoForge registers them once per JVM, so a client and a server booted in one
     * process share them as an integrated server shares the client's.
     */
    public void registerPayloads() {
        RegisterPayloadHandlersEvent event = new RegisterPayloadHandlersEvent();
        for (var bus : modBuses.entrySet()) {
            synchronized (payloadsRegistered) {
                if (payloadsRegistered.add(bus.getKey())) bus.getValue().post(event);
            }
        }
    }

    /** The dispatcher the client commands were registered on (bootClient only). */
    public CommandDispatcher<CommandSourceStack> clientCommands() {
        return clientCommands;
    }

    private void loadAll() throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<IModInfo> infos = new ArrayList<>();
        Enumeration<URL> files = loader.getResources("META-INF/neoforge.mods.toml");
        for (URL file : Collections.list(files)) {
            List<ModInfo> mods;
            try (InputStream in = file.openStream()) {
                mods = readToml(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            List<Found> found = scan(file);
            for (ModInfo mod : mods) {
                infos.add(mod);
                modBuses.put(mod.modId(), new EventBus());
            }
            for (ModInfo mod : mods) construct(mod.modId(), mods.get(0).modId(), found, loader);
        }
        ModList.of(infos);
    }

    /** A subscriber without a modid belongs to the first mod of its file. */
    private void construct(String modId, String firstOfFile, List<Found> found, ClassLoader loader) {
        IEventBus modBus = modBuses.get(modId);
        boolean any = false;
        for (Found f : found) {
            if (!f.annotation().equals(MOD) || !modId.equals(f.values().get("value"))) continue;
            any = true;
            if (!forSide(f.values().get("dist"))) continue;
            Class<?> type = load(f.className(), loader);
            if (type == null) continue;
            try {
                instances.put(modId, newInstance(type, modBus));
            } catch (ReflectiveOperationException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                throw new IllegalStateException("Failed to construct mod " + modId + " (" + f.className() + ")", cause);
            }
        }
        // A modId declared in the toml without a matching @Mod class is only printed here and
        // loading goes on; NeoForge reports it as a loading error instead.
        if (!any) System.out.println("[Fml] no @Mod class for " + modId + " on the class path; nothing constructed");
        for (Found f : found) {
            if (!f.annotation().equals(SUBSCRIBER) || !forSide(f.values().get("value"))) continue;
            String owner = (String) f.values().getOrDefault("modid", "");
            if (!modId.equals(owner.isEmpty() ? firstOfFile : owner)) continue;
            Class<?> type = load(f.className(), loader);
            if (type != null) ("MOD".equals(f.values().get("bus")) ? modBus : NeoForge.EVENT_BUS).register(type);
        }
    }

    /**
     * Only IEventBus and Dist parameters are filled in this stub; NeoForge also passes the
     * ModContainer (and FMLModContainer), so a mod constructor taking one of those throws
     * NoSuchMethodException here.
     */
    private Object newInstance(Class<?> type, IEventBus modBus) throws ReflectiveOperationException {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            Class<?>[] params = constructor.getParameterTypes();
            Object[] args = new Object[params.length];
            boolean fits = true;
            for (int i = 0; i < params.length; i++) {
                if (params[i] == IEventBus.class) args[i] = modBus;
                else if (params[i] == Dist.class) args[i] = dist;
                else fits = false;
            }
            if (!fits) continue;
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        }
        throw new NoSuchMethodException(type.getName() + " has no constructor taking only IEventBus and Dist");
    }

    private static Class<?> load(String name, ClassLoader loader) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            System.out.println("[Fml] skipped " + name + ": " + e);
            return null;
        }
    }

    /** A missing dist list means both sides; otherwise it must name the running side. */
    private boolean forSide(Object dists) {
        return dists == null || ((List<?>) dists).contains(dist.name());
    }

    /** [[mods]] tables with modId and version; other tables and keys are ignored. */
    static List<ModInfo> readToml(String text) {
        // Lines are read one by one rather than parsed as TOML: only bare values or double-quoted
        // values on a single line are taken. Placeholders such as ${file.jarVersion} stay as
        // written, while NeoForge fills them in from the jar.
        List<ModInfo> mods = new ArrayList<>();
        String table = "", modId = null, version = "0";
        for (String raw : (text + "\n[[end]]").split("\n")) {
            String line = raw.strip();
            if (line.startsWith("[")) {
                if (table.equals("[[mods]]") && modId != null) mods.add(new ModInfo(modId, version));
                table = line;
                modId = null;
                version = "0";
            } else if (table.equals("[[mods]]") && line.contains("=")) {
                String key = line.substring(0, line.indexOf('=')).strip();
                String value = line.substring(line.indexOf('=') + 1).strip();
                if (value.startsWith("\"")) value = value.substring(1, value.indexOf('"', 1));
                if (key.equals("modId")) modId = value;
                if (key.equals("version")) version = value;
            }
        }
        return mods;
    }

    /** Scans the class files of the directory or jar that holds the given mods.toml. */
    private static List<Found> scan(URL toml) throws IOException {
        List<Found> found = new ArrayList<>();
        String location = toml.toString();
        String root = location.substring(0, location.length() - "META-INF/neoforge.mods.toml".length());
        if (root.startsWith("jar:")) {
            try (JarFile jar = new JarFile(Path.of(URI.create(root.substring(4, root.length() - 2))).toFile())) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (!entry.getName().endsWith(".class")) continue;
                    try (InputStream in = jar.getInputStream(entry)) {
                        read(in.readAllBytes(), found);
                    }
                }
            }
        } else {
            try (Stream<Path> paths = Files.walk(Path.of(URI.create(root)))) {
                for (Path path : (Iterable<Path>) paths.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    read(Files.readAllBytes(path), found);
                }
            }
        }
        return found;
    }

    private static void read(byte[] bytes, List<Found> found) {
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            private String name;

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                this.name = name.replace('/', '.');
            }

            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(MOD) && !descriptor.equals(SUBSCRIBER)) return null;
                Map<String, Object> values = new LinkedHashMap<>();
                found.add(new Found(name, descriptor, values));
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String key, Object value) {
                        values.put(key, value);
                    }

                    @Override
                    public void visitEnum(String key, String enumDescriptor, String value) {
                        values.put(key, value);
                    }

                    @Override
                    public AnnotationVisitor visitArray(String key) {
                        List<Object> list = new ArrayList<>();
                        values.put(key, list);
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String unused, String enumDescriptor, String value) {
                                list.add(value);
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
