// Stand-in for net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback: only what the mod calls.
package net.fabricmc.fabric.api.command.v2;

public class CommandRegistrationCallback {
}
