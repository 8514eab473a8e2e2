/*
 * Implements the annotation action bar. It inflates a layout of tool buttons into itself, forwards
 * their clicks as a single signal, and lets callers set each button's icon and state. Every wired
 * button, and the back container, routes its clicks to onClick. onClick emits the clicked view's
 * resource id on sigClickEvent, so listeners switch on that id. The select methods keep one tool
 * icon marked and record its drawable in mnPenStatusId. setReturnView keeps the back icon, the
 * back label and mbReturn in step.
 */
package belrenor.ux.annotation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import belrenor.castbox.controller.R;
import belrenor.libj.SignalSlot;
import belrenor.ux.NoTextImageBtn;
import belrenor.ux.annotation.graph.GraphHelper;

public class ActionBarAnnotationTools extends RelativeLayout implements View.OnClickListener {

    /**
     * Each constructor inflates the tool layout into this view and wires the buttons, so the
     * button fields are filled once construction returns.
     */
    public ActionBarAnnotationTools(Context context) {
        super(context);
        setUpView(context);
        mContext = context;
    }

    public ActionBarAnnotationTools(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpView(context);
        mContext = context;
    }

    public ActionBarAnnotationTools(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setUpView(context);
    }

    /**
     * These are public so callers can reach the buttons directly; setUpView fills them from the
     * inflated layout.
     */
    public NoTextImageBtn ivHighlightPen;
    public NoTextImageBtn ivPen;
    public NoTextImageBtn ivLaserPen;
    public NoTextImageBtn ivCleanAll;
    public NoTextImageBtn ivUndo;
    public NoTextImageBtn ivRedo;
    public NoTextImageBtn ivWhiteBoard;
    public NoTextImageBtn ivHideShow;
    public NoTextImageBtn ivMore;
    public NoTextImageBtn ivKeyBoard;
    private ImageView ivBack;
    private TextView tvBack;

    /**
     * Holds the drawable resource id of whichever tool icon a select method last marked, so
     * getPenStatusId can report it.
     */
    private int mnPenStatusId = R.drawable.anno_pen_red;//默认选中红色

    // /@param id ActionBarAnnotationTools中控件的Resource ID
    public SignalSlot.Signal sigClickEvent = new SignalSlot.Signal(int.class);
    /**
     * True while the back control shows the return state; setReturnView sets it to the opposite of
     * isClose.
     */
    private boolean mbReturn = true;

    private void setUpView(Context context) {
        // Passing this as root attaches the layout's views to this RelativeLayout, so findViewById
        // on rootView searches this view's children.
        View rootView = View.inflate(context, R.layout.anno_action_bar_tools, this);
        ivPen = (NoTextImageBtn) rootView.findViewById(R.id.imageView_action_bar_pen);
        ivPen.setOnClickListener(this);
        ivHighlightPen = (NoTextImageBtn) rootView.findViewById(R.id.imageView_action_bar_highlight_pen);
        ivHighlightPen.setOnClickListener(this);
        ivLaserPen = (NoTextImageBtn) rootView.findViewById(R.id.imageView_action_bar_point);
        ivLaserPen.setOnClickListener(this);
        ivCleanAll = (NoTextImageBtn) rootView.findViewById(R.id.imageView_action_bar_cleanAll);
        ivCleanAll.setOnClickListener(this);
        ivUndo = (NoTextImageBtn) rootView.findViewById(R.id.imageView_action_bar_undo);
        ivUndo.setOnClickListener(this);
        ivRedo = (NoTextImageBtn) rootView.findViewById(R.id.imageView_action_bar_redo);
        ivRedo.setOnClickListener(this);
        ivWhiteBoard = (NoTextImageBtn) rootView.findViewById(R.id.imageView_action_bar_whiteboard);
        ivWhiteBoard.setOnClickListener(this);
        ivMore = (NoTextImageBtn) rootView.findViewById(R.id.imageView_action_bar_anno_more);
        ivMore.setOnClickListener(this);
        ivKeyBoard = (NoTextImageBtn) rootView.findViewById(R.id.imageView_action_bar_anno_keyboard);
        ivKeyBoard.setOnClickListener(this);
        // The back icon and label get no listener of their own; their clicks reach onClick through
        // the container below, and setReturnView swaps their content.
        ivBack = (ImageView) rootView.findViewById(R.id.anno_imageView_back);
        tvBack = (TextView) rootView.findViewById(R.id.anno_textView_back);
        rootView.findViewById(R.id.linearLayout_anno_back).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The id is boxed to match the int.class parameter the signal was declared with; a click
        // on the back area emits R.id.linearLayout_anno_back.
        sigClickEvent.emit(Integer.valueOf(v.getId()));
    }

    public void reset() {
    }

    private Context mContext;

    public void setCleanAllClickable(boolean isClickable) {
        // setClickable(false) stops this button from performing a click, so no clean-all id is
        // emitted while the disabled icon shows; the undo and redo setters follow the same
        // pattern.
        ivCleanAll.setClickable(isClickable);
        if (!isClickable) {
            ivCleanAll.setImageResource(R.drawable.anno_cleanall_disabled);
        } else {
            ivCleanAll.setImageResource(R.drawable.anno_cleanall);
        }
    }

    public void setUndoClickable(boolean isClickable) {
        ivUndo.setClickable(isClickable);
        if (!isClickable) {
            ivUndo.setImageResource(R.drawable.anno_tool_undo_disabled);
        } else {
            ivUndo.setImageResource(R.drawable.anno_tool_undo_normal);
        }
    }

    public void setRedoClickable(boolean isClickable) {
        ivRedo.setClickable(isClickable);
        if (!isClickable) {
            ivRedo.setImageResource(R.drawable.anno_tool_redo_disabled);
        } else {
            ivRedo.setImageResource(R.drawable.anno_tool_redo_normal);
        }
    }

    public void setKeyBoardVisiable(boolean visiable) {
        if (visiable) {
            ivKeyBoard.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the keyboard button's space, so neighbouring
            // buttons positioned against it in the RelativeLayout don't move.
            ivKeyBoard.setVisibility(INVISIBLE);
        }
    }

    public void setWhiteBoardClickable(boolean isClickable) {
        // Only clickability changes here; the whiteboard icon is set separately by setWhitBoardUp.
        ivWhiteBoard.setClickable(isClickable);
    }

    public void selectLaserPen() {
        // The other two tool icons revert to their unselected drawables, so only the laser pen
        // appears selected.
        ivLaserPen.setImageResource(R.drawable.anno_laser_pen_selected);
        ivPen.setImageResource(R.drawable.anno_pen);
        ivHighlightPen.setImageResource(R.drawable.anno_highlight_pen);
        mnPenStatusId = R.drawable.anno_laser_pen_selected;
    }

    public void selectHighLightPen(int nColorIndex) {

        ivLaserPen.setImageResource(R.drawable.anno_laser_pen);
        ivPen.setImageResource(R.drawable.anno_pen);
        // nColorIndex must be a valid index into GraphHelper.COLOR, or the lookup throws
        // ArrayIndexOutOfBoundsException. A colour with no matching case leaves the highlight icon
        // and mnPenStatusId unchanged, although the other two icons have already been reset.
        switch (GraphHelper.COLOR[nColorIndex]) {
            case Color.RED:
                ivHighlightPen.setImageResource(R.drawable.anno_highlight_pen_red_selected);
                mnPenStatusId = R.drawable.anno_highlight_pen_red_selected;
                break;
            case Color.YELLOW:
                ivHighlightPen.setImageResource(R.drawable.anno_highlight_pen_yellow_selected);
                mnPenStatusId = R.drawable.anno_highlight_pen_yellow_selected;
                break;
            case 0xff00b7ee://Color.rgb(0, 183, 238)，蓝色
                ivHighlightPen.setImageResource(R.drawable.anno_highlight_pen_blue_selected);
                mnPenStatusId = R.drawable.anno_highlight_pen_blue_selected;
                break;
            case 0xff22ac38://Color.rgb(34, 172, 56)，绿色
                ivHighlightPen.setImageResource(R.drawable.anno_highlight_pen_green_selected);
                mnPenStatusId = R.drawable.anno_highlight_pen_green_selected;
                break;
            default:
                break;
        }
    }

    public void selectPen(int nColorIndex) {

        ivLaserPen.setImageResource(R.drawable.anno_laser_pen);
        ivHighlightPen.setImageResource(R.drawable.anno_highlight_pen);

        // This is the same lookup as selectHighLightPen, but white and black also have pen icons;
        // for example, an entry equal to Color.BLACK shows anno_pen_black and records it in
        // mnPenStatusId.
        switch (GraphHelper.COLOR[nColorIndex]) {
            case Color.RED:
                ivPen.setImageResource(R.drawable.anno_pen_red);
                mnPenStatusId = R.drawable.anno_pen_red;
                break;
            case Color.YELLOW:
                ivPen.setImageResource(R.drawable.anno_pen_yellow);
                mnPenStatusId = R.drawable.anno_pen_yellow;
                break;
            case 0xff00b7ee://Color.rgb(0, 183, 238)，蓝色
                ivPen.setImageResource(R.drawable.anno_pen_bule);
                mnPenStatusId = R.drawable.anno_pen_bule;
                break;
            case 0xff22ac38://Color.rgb(34, 172, 56)，绿色
                ivPen.setImageResource(R.drawable.anno_pen_green);
                mnPenStatusId = R.drawable.anno_pen_green;
                break;
            case Color.WHITE:
                ivPen.setImageResource(R.drawable.anno_pen_white);
                mnPenStatusId = R.drawable.anno_pen_white;
                break;
            case Color.BLACK:
                ivPen.setImageResource(R.drawable.anno_pen_black);
                mnPenStatusId = R.drawable.anno_pen_black;
                break;
            default:
                break;
        }
    }

    public int getPenStatusId() {

        return mnPenStatusId;
    }

    public void setWhitBoardUp(boolean yes) {
        if (yes) {
            ivWhiteBoard.setImageResource(R.drawable.anno_button_wb_up);
        } else {
            ivWhiteBoard.setImageResource(R.drawable.anno_button_wb_down);
        }
    }

    public void setReturnView(boolean isClose) {
        // mbReturn is the inverse of isClose, so getReturn reports true with the return icon and
        // label and false with the close ones.
        mbReturn = !isClose;
        if (isClose) {
            ivBack.setImageResource(R.drawable.anno_image_close);
            tvBack.setText(R.string.annotation_history_close);
        } else {
            ivBack.setImageResource(R.drawable.anno_image_return);
            tvBack.setText(R.string.annotation_back_show);
        }
    }

    /* RETURN:
         *  返回按钮是否为返回状态（而非关闭）
     */
    public boolean getReturn() {
        return mbReturn;
    }
}
