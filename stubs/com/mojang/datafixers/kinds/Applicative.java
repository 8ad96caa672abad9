// Stand-in for DataFixerUpper's Applicative (not Mojang's code): only a typing marker here.
package com.mojang.datafixers.kinds;

public interface Applicative<F, Mu> {
}
