/**
 * Declares a final class whose body is empty: no state and no behaviour.
 */
final class GameObject {
}
