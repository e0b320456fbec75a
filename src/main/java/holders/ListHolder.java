package holders;

/**
 * A list owner handed to DefaultCallbacks' list constructor, which only needs its type.
 */
public final class ListHolder {
}
