// Stand-in for Minecraft's RawFilteredPair (class_9262): a book value as written (raw) and as filtered, if filtering changed it.
package net.minecraft;

import java.util.Optional;

public record class_9262<T>(T comp_2369, Optional<T> comp_2370) {
}
