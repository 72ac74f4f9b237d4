// Stand-in for com.mojang.brigadier.CommandDispatcher: only what the mod calls.
package com.mojang.brigadier;

public class CommandDispatcher {
}
