// Stand-in for FML's IConfigSpec (not FML's code): a config specification a mod registers.
package net.neoforged.fml.config;

public interface IConfigSpec {
    boolean isEmpty();
}
