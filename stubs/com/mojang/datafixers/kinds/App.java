// Stand-in for DataFixerUpper's App (not Mojang's code): a type applied to a type constructor; only a typing marker here.
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
