/*
 * Bare record of ids, an ordering, a type code and an active flag, with no behaviour.
 */
package app.survey.model;

public final class Assignment {
    public long id;
    public Long parentId;
    public Long order;
    public int type;
    public boolean active;
}
