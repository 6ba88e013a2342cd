/**
 * An empty final class, holding no fields and declaring no methods.
 */
final class GameRecord {
}
