// Stand-in for com.mojang.brigadier.arguments.StringArgumentType: only what the mod calls.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
