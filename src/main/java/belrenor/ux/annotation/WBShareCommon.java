/*
 * Holds static sizes, limits and enums shared by the annotation and whiteboard code, plus a few
 * small data holders. Many sizes come from Common.s_Metric and are fixed when this class is first
 * loaded, so those metrics need to be filled in before any field here is read. Only the non-final
 * fields, such as CANVAS_ORG_WIDTH, PHOTO_PATH and bFullScreen, can change afterwards.
 * sigFullScreen is one signal instance shared by every user of the class.
 */
package belrenor.ux.annotation;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.ArrayList;

import belrenor.common.Common;
import belrenor.libj.SignalSlot;

public final class WBShareCommon {

    /**
     * Unlike the final limits below, these start at the screen's pixel size but can be reassigned
     * at runtime.
     */
    public static int               CANVAS_ORG_WIDTH           = Common.s_Metric.widthPixels;
    public static int               CANVAS_ORG_HEIGHT          = Common.s_Metric.heightPixels;

    /* 600X400 */
    public static final int         PREVIEW_RECT_WIDTH         = 600;
    public static final int         PREVIEW_RECT_HEIGHT        = 400;
    public static final int         PREVIEW_ROUND_RADIUS       = 200;
    public static final int         PREVIEW_FRAME_WIDTH        = 12;
    public static final boolean     CMPC_RESTORE_CUT           = true;
    /**
     * Converts 80 dp to pixels and rounds to nearest: density 2.0 gives 160.5, truncated to 160,
     * so PREVIEW_WIDTH and PREVIEW_HEIGHT become 640.
     */
    public static final int         PREVIEW_SCOPE_WIDTH        = (int) (Common.s_Metric.density * 80.0f + 0.5);
    public static final int         PREVIEW_SCOPE_HEIGHT       = (int) (Common.s_Metric.density * 80.0f + 0.5);
    public static final int         PREVIEW_WIDTH              = PREVIEW_SCOPE_WIDTH * 4;
    public static final int         PREVIEW_HEIGHT             = PREVIEW_SCOPE_HEIGHT * 4;

    /**
     * Both maximums take the screen's pixel width, and both minimums take its pixel height.
     */
    public static final int         MAX_CANVAS_WIDTH           = Common.s_Metric.widthPixels;
    public static final int         MIN_CANVAS_WIDTH           = Common.s_Metric.heightPixels;

    public static final int         MAX_CANVAS_HEIGHT          = Common.s_Metric.widthPixels;
    public static final int         MIN_CANVAS_HEIGHT          = Common.s_Metric.heightPixels;

    public static final int         MARGIN_DRAWBAR             = 15;

    /**
     * 18 dp in pixels; at density 3.0 this is 54, which makes SCROLL_BAR_MARGIN 108.
     */
    public static final int         STRETCHRECT_WIDTH          = (int) (Common.s_Metric.density * 18.0f + 0.5);
    public static final int         STRETCHRECT_HEIGHT         = (int) (Common.s_Metric.density * 18.0f + 0.5);

    public static final int         SCROLL_BAR_MARGIN          = STRETCHRECT_WIDTH * 2;

    public static final int         HISTORY_THUMBNAIL_WIDTH    = 160;
    public static final int         HISTORY_THUMBNAIL_HEIGHT   = 120;

    public static final int         MAX_CODRAW_STU_NUM         = 5;

    public static final int         COVER_POINT_WIDTH          = 25;
    public static final int         COVER_POINT_HEIGHT         = 25;

    public static final int         SCROLL_BAR_ARROW_WIDTH     = 45;

    /**
     * Title and bottom margins in pixels, from 60 dp and 10 dp with the same round-to-nearest
     * step; at density 1.5 they are 90 and 15.
     */
    public final static int         MARGIN_TITLE               = (int) (60.0f * Common.s_Metric.density + 0.5);
    public final static int         MARGIN_BOTTOM              = (int) (10.0f * Common.s_Metric.density + 0.5);

    public final static int         COMP_COUNT                 = 100;

    public static final int         MAX_TEXT_COUNT             = 1024;

    /**
     * Opaque colour with red 135, green 206 and blue 235.
     */
    public static final int         SELECT_BK_COLOR            = Color.argb(255, 135, 206, 235);

    /**
     * Stays null until some caller assigns a path.
     */
    public static String            PHOTO_PATH                 = null;

    public static final SignalSlot.Signal sigFullScreen        = new SignalSlot.Signal();

    /**
     * 2 shifted left by 20 places is 2,097,152.
     */
    public static final int         BUFFER_SIZE                = 2 << 20;
    /**
     * Mutable full-screen flag, shared by every reader of this class.
     */
    public static boolean           bFullScreen                = false;

    // -----------------------------TYPE DEFINE--------------------------------------------------//
    public enum PREVIEW_LOCATION_TYPE {
        SHOW_TOP, SHOW_LEFT, SHOW_RIGHT, SHOW_NONE
    }

    public enum SHOW_CANVAS {
        SHOW_CODRAW_CANVAS, SHOW_DEMO_CANVAS
    }

    public enum BKPIC_MODE {
        BM_NONE, BM_CENTER, BM_TILE, BM_STRETCH
    }

    public enum PIC_BROWSE_MARK {
        PBM_NONE, PBM_NEW_CANVAS, PBM_INSERT_FORE_IMAGE, PBM_INSERT_BK_IMAGE
    }

    /**
     * Each constant's ordinal() follows its place in the list, so inserting or reordering
     * constants changes those values for any code that depends on them.
     */
    public enum DrawType {
        DT_NONE, DT_NORMALPEN, DT_HIGHLIGHTPEN, DT_LASERPEN, DT_ERASER, DT_LINE, DT_LINE_ARROW, DT_LINE_DARROW, DT_RECTANGLE, DT_ELLIPSE,
        DT_6SIDES, DT_5STARS, DT_6STARS, DT_DRAW_TEXT;
    }

    public enum ERASER_TYPE {
        ERASE8, ERASE16, ERASE25, ERASE30
    }

    public enum Data_Type {
        DATA_NONE, DATA_BEGIN, DATA_MIDDLE, DATA_SETCLR, DATA_SETWIDTH, DATA_FINISH, DATA_CLEARRGN, DATA_DELETE, DATA_FILLTEXT, DATA_FINISHTEXT, DATA_INSERTPIC, DATA_SETBKPIC, DATA_INSERTCAPTURE, DATA_SETBKCLR, DATA_EXPANDRECT, DATA_CANCEL, DATA_SETFOREPIC, DATA_SETCANVASFILE, DATA_COMPRESS_MIDDLE, DATA_FEEDBACK, DATA_HWB_MIDDLE, DATA_FLOODFILL_BMP
    }

    public enum Packet_Type {
        PT_NONE, PT_GRAPH, PT_CANVAS_OPTION, PT_CANVAS_THUMBNAIL
    }

    public enum MouseState {
        MS_NONE, MS_LBTNDOWN, MS_LBTNUP, MS_MOVE, MS_LDCLK, MS_LBTNMOUSE, MS_CLEAR, MS_POINTER_DOWN, MS_POINTER_UP
    }

    public enum HandWB_Type {
        HWB_NONE, HWB_DRAW, HWB_REDO, HWB_UNDO, HWB_NEXTOFFSET, HWB_NEXTLINE, HWB_FINISH
    }

    public enum CANVAS_COMMAND {
        CANVAS_NONE, CANVAS_SELECT_VIEW, CANVAS_UPDATE, CANVAS_COLOR_PICKED, CANVAS_RESTORE_DARW_STATE, CANVAS_RESTORE_ORIGIN_STATE, CANVAS_REQUIRE_GRAPHID, CANVAS_STRETCH, CANVAS_OPEN_CANVAS
    }

    public enum STRECH_TYPE {
        STRETCH_RESERVE, STRETCH_NONE, STRETCH_LT, STRETCH_LC, STRETCH_LB, STRETCH_BC, STRETCH_RB, STRETCH_RC, STRETCH_RT, STRETCH_TC
    }

    // ---------------------------------------------------------------------------------//
    public static final class Detail_Info {
        public int     ipDetail = 0;
        public boolean bDetail  = false;
    }

    public static final class Comment_Info {
        public boolean bComment;
        public int     ipComment;
    }

    /**
     * Wraps an android Rect. The no-argument form starts with an all-zero rect, while RECT(Rect)
     * keeps the given object itself, so changes made through set or adjust also appear in that
     * Rect.
     */
    public static final class RECT {
        public Rect rect = null;

        public RECT() {
            rect = new Rect(0, 0, 0, 0);
        }

        public RECT(Rect com) {
            rect = com;
        }

        /**
         * Takes a size rather than the far edges: set(10, 20, 100, 50) gives left 10, top 20,
         * right 110 and bottom 70.
         */
        public void set(int nLeft, int nTop, int nWidth, int nHeight) {
            rect.set(nLeft, nTop, nLeft + nWidth, nTop + nHeight);
        }

        /**
         * Adds each delta to its own edge, so adjust(-5, -5, 5, 5) grows the rect by 5 on every
         * side; it does nothing when rect is null, which RECT(null) allows.
         */
        public void adjust(int dl, int dt, int dr, int db) {

            if (null != rect)
                rect.set(rect.left + dl, rect.top + dt, rect.right + dr, rect.bottom + db);
        }
    }

    public static final class Group_Records_Info {
        String               strGroupName;
        /**
         * Starts empty, so a new group holds no records until entries are added.
         */
        ArrayList<Integer> arrayListRecords = new ArrayList<Integer>();
    }

    public static final class CANVAS_INFO {
        public Bitmap bmpBackGround;
        public Bitmap bmpForeGround;
    }

    public static final class Demo_Info {
        public boolean bDemo;
        public int     ipDemo;
    }

    public static final class WhiteboardStudentInfo {
        public boolean bCodraw = false;

        /**
         * The constructor is package-private, so only classes in this package can create
         * instances; bCodraw starts false.
         */
        WhiteboardStudentInfo() {
        }
    }

}
