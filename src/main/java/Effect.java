// A particle emitter.
final class Effect {
    /**
     * Starts false by Java's default, since no initializer sets it.
     */
    boolean active;
    int originX;
    int originY;
    int accel;
    Particle[] particles;
    int count;
    int index;
}
