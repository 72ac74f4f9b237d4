// Stand-in for Minecraft's Brain (class_4095): a mob's memories (value and remaining ticks) by memory type.
package net.minecraft;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

public class class_4095<E extends class_1309> {
    private final Map<class_4140<?>, Object> memories = new HashMap<>();
    private final Map<class_4140<?>, Long> expiries = new HashMap<>();

    public class_4095() {
    }

    public <U> void method_18878(class_4140<U> type, U value) {
        this.remember(type, value, -1L);
    }

    public <U> void method_24525(class_4140<U> type, U value, long expiry) {
        this.remember(type, value, expiry);
    }

    /**
     * This stub accepts any memory type, while the game's brain stores only the types it was built
     * with and ignores the others.
     */
    private void remember(class_4140<?> type, Object value, long expiry) {
        if (value == null) {
            this.method_18875(type);
            return;
        }
        this.memories.put(type, value);
        if (expiry >= 0) {
            this.expiries.put(type, expiry);
        } else {
            this.expiries.remove(type);
        }
    }

    public <U> void method_18875(class_4140<U> type) {
        this.memories.remove(type);
        this.expiries.remove(type);
    }

    public boolean method_18896(class_4140<?> type) {
        return this.memories.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> method_18904(class_4140<U> type) {
        return Optional.ofNullable((U) this.memories.get(type));
    }

    public <U> Optional<U> method_46873(class_4140<U> type) {
        return this.method_18904(type);
    }

    /** One brain tick: memories with an expiry count down and are forgotten at zero. */
    public void method_18900(class_3218 world, E entity) {
        // Only expiries tick here; the game's brain tick also runs sensors and tasks.
        Iterator<Map.Entry<class_4140<?>, Long>> it = this.expiries.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<class_4140<?>, Long> entry = it.next();
            long left = entry.getValue() - 1;
            if (left <= 0) {
                this.memories.remove(entry.getKey());
                it.remove();
            } else {
                entry.setValue(left);
            }
        }
    }
}
