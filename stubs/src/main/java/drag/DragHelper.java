package drag;

/**
 * Stand-in for the library's drag helper; only ViewTaskRunnable's unused case 11 refers to it.
 */
public interface DragHelper {
    void setDragState(int state);
}
