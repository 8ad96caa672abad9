// Stand-in for DataFixerUpper's Type (not Mojang's code): a data-fixer type; the stand-in has no data fixers, so it carries nothing.
package com.mojang.datafixers.types;

public abstract class Type<A> {
    protected Type() {
    }
}
