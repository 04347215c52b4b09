package app.engine;

/**
 * A touch gesture. CupidScreen keeps a field of this type and never sets it, so it has no members.
 */
public final class Gesture {
}
