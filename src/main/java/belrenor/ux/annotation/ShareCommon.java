/*
 * A final holder of two nested enums and nothing else; callers use only the enum types, which
 * carry no state and need no instance of the holder.
 */
package belrenor.ux.annotation;

/**
 * Types of the handwriting pad's pen model (GraphBace, GraphNormalPen, GraphUndo); the board
 * itself uses WBShareCommon.
 */
public final class ShareCommon {

    public enum DrawType {
        DT_NORMALPEN
    }

    /**
     * Touch phase handed to GraphBace.addPoint. ACTION_NONE is for events the pad does not handle.
     */
    public enum TouchState {
        ACTION_NONE, ACTION_DOWN, ACTION_UP, ACTION_MOVE
    }
}
