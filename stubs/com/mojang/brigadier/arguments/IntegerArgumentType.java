// Stand-in for com.mojang.brigadier.arguments.IntegerArgumentType: only what the mod calls.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
