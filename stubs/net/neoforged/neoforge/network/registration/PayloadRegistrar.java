// Stand-in for NeoForge's PayloadRegistrar (not NeoForge's code): records each payload type with its codec, handler and direction.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import org.jetbrains.annotations.Nullable;

/**
 * Only serverbound play payloads can be registered here, unlike NeoForge's registrar, which also
 * offers client-bound and bidirectional ones; the version is stored in each registration, but
 * nothing compares it.
 */
public class PayloadRegistrar {
    private static final Map<ResourceLocation, Registration<?>> REGISTERED = new LinkedHashMap<>();
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Registration<>(type, codec, handler, Flow.SERVERBOUND, version));
    }

    private PayloadRegistrar add(Registration<?> registration) {
        ResourceLocation id = registration.type().id();
        synchronized (REGISTERED) {
            if (REGISTERED.containsKey(id)) {
                throw new IllegalStateException("Payload " + id + " is already registered");
            }
            REGISTERED.put(id, registration);
        }
        return this;
    }

    /** Every registered payload, by id, in registration order. */
    public static Map<ResourceLocation, Registration<?>> registered() {
        synchronized (REGISTERED) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(REGISTERED));
        }
    }

    public static @Nullable Registration<?> find(ResourceLocation id) {
        synchronized (REGISTERED) {
            return REGISTERED.get(id);
        }
    }

    public enum Flow {
        SERVERBOUND,
        CLIENTBOUND
    }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
                                                              StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                              IPayloadHandler<T> handler, Flow flow, String version) {
    }
}
