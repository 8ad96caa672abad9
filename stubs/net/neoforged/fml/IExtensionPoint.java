// Stand-in for FML's IExtensionPoint (not FML's code): marks objects a mod registers on its container for others to find.
package net.neoforged.fml;

public interface IExtensionPoint {
}
