// Stand-in for Minecraft's SkinManager (not the game's code): no skins are downloaded; a profile's "textures" property names its skin texture, and a profile without one gets the default skin.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    private static final PlayerSkin DEFAULT = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"));

    public PlayerSkin getInsecureSkin(GameProfile profile) {
        for (Property property : profile.getProperties().values()) {
            if (property.name().equals("textures")) {
                return new PlayerSkin(ResourceLocation.withDefaultNamespace("skins/" + Integer.toHexString(property.value().hashCode())));
            }
        }
        return DEFAULT;
    }
}
