// One board cell or hand card: its tile kind, state and the timers of its animations.
final class ActorState {
    int kind;
    boolean active;
    int state;
    int startTime;
    int shakeDuration;
    int shakeStart;
    int pendingAction;
    int actionDelay;
    int actionStart;
    int firstActionArg;
    int secondActionArg;
    int nextState;
    int sprite;
    int amplitudeX;
    int amplitudeY;
    int offsetX;
    int offsetY;
    int shakeX;
    int shakeY;
}
