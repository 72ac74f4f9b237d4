// Stand-in for Minecraft's Random (class_5819): the random source of worlds and entities, backed by java.util.Random.
package net.minecraft;

public interface class_5819 {
    int method_43048(int bound);

    long method_43055();

    boolean method_43056();

    float method_43057();

    double method_43058();

    double method_43059();

    /** A random int in [min, max], both inclusive. */
    default int method_39332(int min, int max) {
        return min + this.method_43048(max - min + 1);
    }

    /** A new random source with a time-based seed. */
    static class_5819 method_43047() {
        return new Source(new java.util.Random());
    }

    /** A new random source with the given seed. */
    static class_5819 method_43049(long seed) {
        return new Source(new java.util.Random(seed));
    }

    /** The plain implementation. */
    final class Source implements class_5819 {
        private final java.util.Random random;

        Source(java.util.Random random) {
            this.random = random;
        }

        @Override
        public int method_43048(int bound) {
            return this.random.nextInt(bound);
        }

        @Override
        public long method_43055() {
            return this.random.nextLong();
        }

        @Override
        public boolean method_43056() {
            return this.random.nextBoolean();
        }

        @Override
        public float method_43057() {
            return this.random.nextFloat();
        }

        @Override
        public double method_43058() {
            return this.random.nextDouble();
        }

        @Override
        public double method_43059() {
            return this.random.nextGaussian();
        }
    }
}
