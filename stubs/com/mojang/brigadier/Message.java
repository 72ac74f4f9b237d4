// Replacement for brigadier's Message: text shown with a suggestion or an error (Minecraft's Text is one).
package com.mojang.brigadier;

public interface Message {
    String getString();
}
