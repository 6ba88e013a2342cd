// One particle of an emitter.
final class Particle {
    int x;
    int y;
    int vx;
    int vy;
    int type;
    int life;
}
