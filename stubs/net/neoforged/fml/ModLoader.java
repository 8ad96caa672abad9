// Stand-in for FML's ModLoader (not FML's code): finds the mods on the class path, constructs them, wires their listeners and runs registration and setup, once per JVM.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.jetbrains.annotations.Nullable;

public final class ModLoader {
    /** The registries in the order NeoForge fills them. */
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(
            Registries.DATA_COMPONENT_TYPE, Registries.SOUND_EVENT, Registries.BLOCK, Registries.ENTITY_TYPE,
            Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.CREATIVE_MODE_TAB);
    /** Packages of the host (the stand-in itself), never scanned for mods. */
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft/", "net/neoforged/", "com/mojang/");
    private static final String MOD_DESCRIPTOR = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESCRIPTOR = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    private static boolean started;
    private static @Nullable RuntimeException failure;
    private static final List<ModContainer> containers = new ArrayList<>();
    private static @Nullable RegisterKeyMappingsEvent keyMappings;
    private static @Nullable EntityRenderersEvent.RegisterRenderers renderers;

    private ModLoader() {
    }

    /**
     * Loads the mods once: vanilla content first, then each @Mod class constructed with its bus and
     * container, the @EventBusSubscriber listeners, the registers in NeoForge's order, the creative
     * tab contents, payload handlers and client setup. Later calls return at once (or rethrow the
     * first failure).
     */
    public static synchronized void load() {
        if (started) {
            if (failure != null) throw new IllegalStateException("Mod loading failed earlier", failure);
            return;
        }
        started = true;
        try {
            touchVanilla();
            List<Class<?>> modClasses = new ArrayList<>();
            List<Class<?>> subscribers = new ArrayList<>();
            scanClasses(modClasses, subscribers);
            for (Class<?> modClass : modClasses) {
                construct(modClass);
            }
            for (Class<?> subscriber : subscribers) {
                registerSubscriber(subscriber);
            }
            // NeoForge posts a RegisterEvent for every registry; here only these eight get one, so
            // registering into any other registry through the event never happens.
            for (ResourceKey<? extends Registry<?>> key : REGISTRY_ORDER) {
                postToMods(new RegisterEvent(key, BuiltInRegistries.REGISTRY.get(key.location())));
            }
            // In NeoForge the contents event accompanies each rebuild of a tab's contents; here
            // each tab is built once, with default display parameters, and the event fires once
            // per tab during loading.
            for (ResourceLocation id : List.copyOf(BuiltInRegistries.CREATIVE_MODE_TAB.keySet())) {
                CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
                tab.buildContents(new CreativeModeTab.ItemDisplayParameters());
                postToMods(new BuildCreativeModeTabContentsEvent(tab, ResourceKey.create(Registries.CREATIVE_MODE_TAB, id)));
            }
            postToMods(new RegisterPayloadHandlersEvent());
            // FML posts client setup only on the client and dispatches it to mods in parallel;
            // here it always runs, on the calling thread, one mod after another in construction
            // order.
            for (ModContainer container : containers) {
                container.getEventBus().post(new FMLClientSetupEvent(container));
            }
            // These client registration events are likewise posted regardless of side, since no
            // side is checked here.
            keyMappings = postToMods(new RegisterKeyMappingsEvent());
            postToMods(new RegisterMenuScreensEvent());
            renderers = postToMods(new EntityRenderersEvent.RegisterRenderers());
        } catch (RuntimeException e) {
            failure = e;
            throw e;
        }
    }

    public static synchronized boolean isLoaded() {
        return started && failure == null;
    }

    /** The key mappings the mods registered (empty before loading). */
    public static List<net.minecraft.client.KeyMapping> getKeyMappings() {
        return keyMappings == null ? List.of() : keyMappings.getKeyMappings();
    }

    /** The renderer registrations of the mods (null before loading). */
    public static EntityRenderersEvent.@Nullable RegisterRenderers getRenderers() {
        return renderers;
    }

    private static void touchVanilla() {
        // Vanilla content registers itself when these holders initialise.
        Object[] touched = {Blocks.AIR, Items.AIR, SoundEvents.UI_BUTTON_CLICK, DataComponents.MAX_STACK_SIZE, CreativeModeTabs.FUNCTIONAL_BLOCKS};
        if (touched.length == 0) throw new AssertionError();
    }

    private static <E extends Event> E postToMods(E event) {
        for (ModContainer container : containers) {
            container.getEventBus().post(event);
        }
        return event;
    }

    private static void construct(Class<?> modClass) {
        String modId = modClass.getAnnotation(Mod.class).value();
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus);
        ModList.get().add(container);
        containers.add(container);
        Constructor<?>[] constructors = modClass.getDeclaredConstructors();
        if (constructors.length != 1) {
            throw new IllegalStateException("Mod class " + modClass.getName() + " must have exactly one constructor");
        }
        Constructor<?> constructor = constructors[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == IEventBus.class) args[i] = modBus;
            else if (types[i] == ModContainer.class) args[i] = container;
            else if (types[i] == Dist.class) args[i] = Dist.CLIENT;
            else throw new IllegalStateException("Unsupported mod constructor argument " + types[i].getName() + " in " + modClass.getName());
        }
        try {
            constructor.setAccessible(true);
            container.setMod(constructor.newInstance(args));
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modId, e);
        }
    }

    private static void registerSubscriber(Class<?> subscriber) {
        // The annotation's value() sides are never read here, so a subscriber limited to one side
        // is registered anyway, whereas FML skips it on the other side.
        String modId = subscriber.getAnnotation(EventBusSubscriber.class).modid();
        ModContainer container = ModList.get().getModContainerById(modId).orElse(null);
        if (container == null && modId.isEmpty() && containers.size() == 1) container = containers.getFirst();
        if (container == null) {
            throw new IllegalStateException("No mod " + modId + " for the subscriber " + subscriber.getName());
        }
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null) continue;
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalStateException("@SubscribeEvent method " + method + " must be static with one event parameter");
            }
            Class<? extends Event> type = method.getParameterTypes()[0].asSubclass(Event.class);
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? container.getEventBus() : NeoForge.EVENT_BUS;
            addListener(bus, subscribe, type, method);
        }
    }

    private static <T extends Event> void addListener(IEventBus bus, SubscribeEvent subscribe, Class<T> type, Method method) {
        MethodHandle handle;
        try {
            method.setAccessible(true);
            handle = MethodHandles.lookup().unreflect(method);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot access " + method, e);
        }
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), type, event -> {
            try {
                handle.invoke(event);
            } catch (Throwable t) {
                throw rethrow(t);
            }
        });
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException e) return e;
        if (t instanceof Error e) throw e;
        return new IllegalStateException(t);
    }

    private static void scanClasses(List<Class<?>> modClasses, List<Class<?>> subscribers) {
        ClassLoader loader = ModLoader.class.getClassLoader();
        for (String path : findResources("", ".class")) {
            if (HOST_PACKAGES.stream().anyMatch(path::startsWith) || path.startsWith("META-INF/") || path.endsWith("module-info.class")) {
                continue;
            }
            String bytes = readLatin1(path);
            // FML reads annotations with ASM from the mod files it discovered; this searches the
            // class bytes for the descriptor text, and the isAnnotationPresent checks below drop
            // classes that only mention it.
            boolean mod = bytes.contains(MOD_DESCRIPTOR);
            boolean subscriber = bytes.contains(SUBSCRIBER_DESCRIPTOR);
            if (!mod && !subscriber) continue;
            Class<?> type;
            try {
                type = Class.forName(path.substring(0, path.length() - 6).replace('/', '.'), false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            if (type.isAnnotationPresent(Mod.class)) modClasses.add(type);
            if (type.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(type);
        }
    }

    private static String readLatin1(String path) {
        try (InputStream in = ModLoader.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The resource paths (with '/') starting with prefix and ending with suffix, found in the
     * class-path directories and in the jars that hold a META-INF/neoforge.mods.toml (library jars
     * are not looked at), sorted.
     */
    public static List<String> findResources(String prefix, String suffix) {
        Predicate<String> wanted = path -> path.startsWith(prefix) && path.endsWith(suffix);
        Set<String> found = new TreeSet<>();
        for (Path root : roots()) {
            if (Files.isDirectory(root)) {
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(Files::isRegularFile)
                            .map(file -> root.relativize(file).toString().replace('\\', '/'))
                            .filter(wanted).forEach(found::add);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            } else if (Files.isRegularFile(root)) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        JarEntry entry = entries.nextElement();
                        if (!entry.isDirectory() && wanted.test(entry.getName())) found.add(entry.getName());
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return List.copyOf(found);
    }

    private static Set<Path> roots() {
        Set<Path> roots = new LinkedHashSet<>();
        ClassLoader loader = ModLoader.class.getClassLoader();
        try {
            for (Enumeration<URL> urls = loader.getResources(""); urls.hasMoreElements(); ) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("file")) roots.add(Path.of(url.toURI()));
            }
            for (Enumeration<URL> urls = loader.getResources("META-INF/neoforge.mods.toml"); urls.hasMoreElements(); ) {
                URL url = urls.nextElement();
                if (url.getProtocol().equals("jar")) {
                    String file = url.getPath();
                    roots.add(Path.of(new URI(file.substring(0, file.indexOf("!/")))));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }
}
