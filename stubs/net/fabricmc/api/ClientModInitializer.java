// Stand-in for net.fabricmc.api.ClientModInitializer: only what the mod calls.
package net.fabricmc.api;

public class ClientModInitializer {
}
