/*
 * Bare holder of an id, a name and an index, with no constructor or behaviour.
 */
package app.survey.model;

public final class Shortcut {
    public long id;
    public String name;
    public int index;
}
