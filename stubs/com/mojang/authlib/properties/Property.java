// Stand-in for authlib's Property (not Mojang's code): a named profile value, such as the skin's "textures", with its signature if signed.
package com.mojang.authlib.properties;

import org.jetbrains.annotations.Nullable;

public record Property(String name, String value, @Nullable String signature) {
}
