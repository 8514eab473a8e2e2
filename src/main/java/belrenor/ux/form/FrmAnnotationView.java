/*
 * Drives the annotation screen. It hosts three drawing boards: a draw board over shared content, a
 * whiteboard, and a history board made per file. It also hosts a toolbar with its popup bars and
 * keeps all of them in step with peers over the annotation protocol. Local actions become
 * Protocol.ANNO_PACKET objects, which slotSendAnnotationData serializes and hands to
 * AnnotationJNIBinder. Incoming command and stroke frames arrive through slotRecvCMDPacket and
 * slotRecvDataPacket and are routed by canvas id to the matching board. mCurrentCanvasType,
 * mLastCanvasType and mFrmABCurrent are the shared state that decides which board gets tool
 * actions and what a canvas switch animates between. View changes run on mHandler, while file work
 * and saves run on java.util.Timer threads.
 */
package belrenor.ux.form;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import belrenor.castbox.controller.R;
import belrenor.common.Common;
import belrenor.liba.FrameHelper;
import belrenor.liba.NetworkHelper;
import belrenor.libj.SignalSlot;
import belrenor.nt.AnnotationJNIBinder;
import belrenor.nt.NetworkService;
import belrenor.nt.Protocol;
import belrenor.ux.annotation.ActionBarAnnotationTools;
import belrenor.ux.annotation.AnnotationCommon;
import belrenor.ux.annotation.AnnotationToolColorBar;
import belrenor.ux.annotation.AnnotationToolMoreBar;
import belrenor.ux.annotation.CustomOrderFrameLayout;
import belrenor.ux.annotation.FrmAnnotationBoard;
import belrenor.ux.annotation.SwapAnimationView;
import belrenor.ux.annotation.WBShareCommon;
import belrenor.ux.annotation.WBShareCommon.DrawType;
import belrenor.ux.annotation.graph.GraphMsg;
import belrenor.ux.annotation.pop.AnnotationHistoryHandler;

/**
 * Receives SignalSlot connections made by method name, such as connect(this,
 * "slotToolClickEvent"), so the slot method names here must stay in step with those strings.
 */
@SuppressLint("InflateParams")
public class FrmAnnotationView extends FrameHelper.AbsFrame
{
	public SignalSlot.Signal							sigOnClickBtn			= new SignalSlot.Signal(int.class,
																						boolean.class);
	/**
	 * Emitted as (false, false) when the toolbar keyboard button is clicked; the meaning of the
	 * two flags is left to the receivers.
	 */
	public SignalSlot.Signal							sigShowKeyboard		= new SignalSlot.Signal(boolean.class,
																						boolean.class);
	/**
	 * Emitted with no arguments after a pen status received from a peer has been applied on the
	 * handler thread.
	 */
	public SignalSlot.Signal							sigChangePenType		= new SignalSlot.Signal();

	/**
	 * Created on the constructing thread, so posted Runnables run on that thread's looper; view
	 * updates requested from network callbacks go through it.
	 */
	private Handler										mHandler					= new Handler();

	/**
	 * Two separate inflations of annotation_main: mContentView holds the board area and mToolView
	 * holds the toolbar area.
	 */
	private ViewGroup						mContentView, mToolView;
	private ActionBarAnnotationTools						mToolBar;
	private AnnotationToolColorBar							mPenColorBar;
	private AnnotationToolColorBar							mHighLightPenColorBar;
	private AnnotationToolMoreBar							mMoreBar;
	/**
	 * Plays the slide between two boards inside mContentSwap when a canvas switch arrives; its end
	 * callback hides mContentSwap and re-enables the whiteboard button.
	 */
	private SwapAnimationView								mSwapAnimation;

	/**
	 * Holds only the current board's view; every switch removes all children before adding the
	 * next board.
	 */
	private FrameLayout										mContentshow;
	private FrameLayout										mToolshow;

	private Toast											mToast;

	/**
	 * Overlay used while a swap animation runs and set to GONE otherwise.
	 */
	private CustomOrderFrameLayout												mContentSwap;

	/**
	 * Tool chosen locally or by a peer; syncPenStatus and the canvas-switch handling reapply it to
	 * whichever board becomes current.
	 */
	private WBShareCommon.DrawType												mType						= DrawType.DT_NORMALPEN;

	
	/**
	 * Colour index and width of the normal pen, kept here so every board gets the same settings
	 * after a switch.
	 */
	public GraphMsg											mPenMsg						= new GraphMsg();
	/**
	 * Same settings for the highlight pen, whose colour index is reset to 1 rather than 0.
	 */
	public GraphMsg											mLightPenMsg				= new GraphMsg();

	private AnnotationJNIBinder								mAnnotationJNIBinder;

	/**
	 * Null before onServiceConnected and after onServiceDisconnecting; its mIsTeacher flag decides
	 * whether pen changes are broadcast and whether history image requests are answered.
	 */
	private NetworkService										mRefService;
	public static int								s_nAnnotationContentWidth	= 0, s_nAnnotationContentHeight = 0;

	/**
	 * Root folder for saved annotation images, set by the one-argument constructor; cached files
	 * live in its cache/ subfolder.
	 */
	public static String									FILEPATH;
	/**
	 * Example: a file of 614400 bytes is sent as three chunks of 262144, 262144 and 90112 bytes.
	 */
	private static int									HISTORYBGSECTION			= 256 * 1024;							//单个图片文件分割大小256KB

	/**
	 * mFrmABShow and mFrmABWhiteBoard last as long as this frame; mFrmABHIstory is created per
	 * history file in setHistoryViewIn and set to null by StopHistory and stopView.
	 */
	private FrmAnnotationBoard								mFrmABShow;
	private FrmAnnotationBoard								mFrmABWhiteBoard;
	private FrmAnnotationBoard								mFrmABHIstory;

	/**
	 * Canvas shown locally and the one shown before it; together they decide the direction of the
	 * swap animation and where the whiteboard button returns to.
	 */
	private Protocol.ELCSB_CANVAS_TYPE 					mCurrentCanvasType			= Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_NONE;
	private Protocol.ELCSB_CANVAS_TYPE 					mLastCanvasType			= Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_NONE;

	/**
	 * Received history image chunks, kept sorted by nOrder; filled on the receiving thread and
	 * drained on a Timer thread once every chunk is present.
	 */
	private ArrayList<Protocol.ANNO_HISTORY_IMG_RES_PACKET>		mImgResList					= new ArrayList<Protocol.ANNO_HISTORY_IMG_RES_PACKET>();

	/**
	 * Passed to every popup bar's show call to choose its placement relative to the toolbar.
	 */
	private boolean											mbToolBarTop				= true;
	/**
	 * Last auto-clean state set locally or by a peer, applied to history boards created later.
	 */
	private boolean											mbAutoClean					= false;

	private int												nScreenWidth;
	private int												nScreenHeight;

	/**
	 * Selectors for setSomeAttrBarVisibilityGone: the named bar is shown and the others dismissed;
	 * ALLGONE matches no bar, so every bar closes.
	 */
	private final int										ALLGONE						= 0;
	private final int										PENCOLORBAR					= 1;
	private final int										HIGHLIGHTPENCOLORBAR		= 2;
	private final int										MOREBAR						= 3;


	/**
	 * Board that gets undo, redo, clear and pen settings; null after stopView, which
	 * slotSetLocalInterface and slotAddSelfPacket check for.
	 */
	private FrmAnnotationBoard								mFrmABCurrent;

	private AnnotationHistoryHandler								mAnnotationHistoryHandler;

	/**
	 * mbNeedSync keeps a recovery request that was asked for before the canvas size was known;
	 * mbHasSetSbCanvas records that slotSetSbCanvas has accepted a size, so startView can send the
	 * request at once.
	 */
	private boolean											mbNeedSync					= false;
	private boolean											mbHasSetSbCanvas			= false;

	/**
	 * Written into nIPAddr of every outgoing command packet.
	 */
	private int 											mdwLocalIpAddress;

	public boolean isMbToolBarTop()
	{
		return mbToolBarTop;
	}

	public void setMbToolBarTop(boolean mbIsToolBarTop)
	{
		this.mbToolBarTop = mbIsToolBarTop;
	}

	/**
	 * Looks up the local IPv4 address once, points mFrmABCurrent at the draw board and sets the
	 * highlight pen to colour index 1; FILEPATH is rebuilt from the external storage root each
	 * time this constructor runs.
	 */
	public FrmAnnotationView(Activity activity)
	{
		super(activity);
		NetworkInterface ni=NetworkHelper.getNetInterface();
		mdwLocalIpAddress=NetworkHelper.getLocalIpV4IntLEByNetInterface(ni);
		mFrmABCurrent=mFrmABShow;

		mToolBar.selectPen(mPenMsg.getColorIndex());
		String str = Environment.getExternalStorageDirectory().getPath();
		FILEPATH = str + "/EDU-Class/teacher/sample/annotation/";

		mLightPenMsg.setColorByIndex(1);
	}

	/**
	 * This constructor leaves mdwLocalIpAddress at 0 and FILEPATH unchanged.
	 */
	public FrmAnnotationView(Activity activity, ViewGroup container)
	{
		super(activity, container);
	}

	/**
	 * Returns the toolbar's current pen icon id, for callers that show the active tool elsewhere.
	 */
	public int getDrawTypeIcon()
	{
		return mToolBar.getPenStatusId();
	}

	/**
	 * Resets both persistent boards and the tool state, shows the draw board and the toolbar, and
	 * optionally asks peers to recover strokes. Boards are cleared with auto-clean off, and the
	 * whiteboard is zoomed back to scale 2.0 at the origin.
	 */
	public void startView(boolean needSync)
	{
		mContentshow.setBackgroundColor(Color.TRANSPARENT);
		mSwapAnimation.reset();
		mContentSwap.setVisibility(View.GONE);
		mToolBar.setWhiteBoardClickable(true);
		mToolBar.setWhitBoardUp(false);
		if (mFrmABShow != null)
		{
			mFrmABShow.setMbAotuClean(false);
			mFrmABShow.cleanAll();
			mFrmABShow.getNewFileName();
		}
		if (mFrmABWhiteBoard != null)
		{
			mFrmABWhiteBoard.setMbAotuClean(false);
			mFrmABWhiteBoard.cleanAll();
			mFrmABWhiteBoard.zoomBoard(0, 0, 2.0f);
		}
		
		
		// Pen state is reset before syncPenStatus so the draw board gets the default normal pen,
		// not a tool left over from the last session.
		resetDrawStatus();
		syncPenStatus();
		mContentshow.removeAllViews();
		// Set so that redo/undo status callbacks for the draw canvas pass the canvas check in
		// slotRedoUndoCleanStatus.
		mCurrentCanvasType = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_DRAW;
		mContentshow.addView(mFrmABShow.getViewGroup());
		mFrmABShow.refreshDelay(null, 100);
		mFrmABCurrent = mFrmABShow;
		getToolBarStatus();

		mToolBar.setReturnView(false);
		mToolshow.removeAllViews();

		mToolBar.reset();
		mToolshow.addView(mToolBar);
		// If the canvas size is still unknown, the request stays pending in mbNeedSync, and
		// slotSetSbCanvas sends it when the first valid size arrives.
		mbNeedSync = needSync;
		if (needSync && mbHasSetSbCanvas)
		{
			mbNeedSync = false;
			sendRecoverReqPacket();
		}
	}

	/**
	 * Saves the draw and history boards in the background when they hold content, closes popups
	 * and the history list, and drops the current and history boards. Each save task reads its
	 * board's bitmap when it is constructed here, before mFrmABHIstory is cleared.
	 */
	public void stopView()
	{
		if (mCurrentCanvasType != Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_NONE)
		{
			if (mFrmABShow != null && mFrmABShow.isMbCleanallEnable())
			{
				Timer timer = new Timer();
				timer.schedule(new FrmAnnotationView.SaveAnnotationTask(Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_DRAW, mFrmABShow), 0);

			}
			if (mFrmABHIstory != null && mFrmABHIstory.isMbCleanallEnable())
			{
				Timer timer = new Timer();
				timer.schedule(new FrmAnnotationView.SaveAnnotationTask(Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY, mFrmABHIstory), 0);
			}
		}
		setSomeAttrBarVisibilityGone(ALLGONE);
		if (mAnnotationHistoryHandler != null && mAnnotationHistoryHandler.isShowing())
			mAnnotationHistoryHandler.dismiss();
		mFrmABCurrent=null;
		//释放pop
		mFrmABShow.allPopupWindowDismiss();
		mFrmABWhiteBoard.allPopupWindowDismiss();
		mFrmABHIstory=null;
		System.gc();
	}

	/**
	 * Same teardown as stopView(), except that saving happens only when mbSave is true.
	 */
	public void stopView(boolean mbSave)
	{
		if (mbSave && mCurrentCanvasType != Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_NONE)
		{
			if (mFrmABShow != null && mFrmABShow.isMbCleanallEnable())
			{
				Timer timer = new Timer();
				timer.schedule(new FrmAnnotationView.SaveAnnotationTask(Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_DRAW, mFrmABShow), 0);

			}
			if (mFrmABHIstory != null && mFrmABHIstory.isMbCleanallEnable())
			{
				Timer timer = new Timer();
				timer.schedule(new FrmAnnotationView.SaveAnnotationTask(Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY, mFrmABHIstory), 0);
			}
		}
		setSomeAttrBarVisibilityGone(ALLGONE);
		if (mAnnotationHistoryHandler != null && mAnnotationHistoryHandler.isShowing())
			mAnnotationHistoryHandler.dismiss();
		mFrmABCurrent=null;
		//释放pop
		mFrmABShow.allPopupWindowDismiss();
		mFrmABWhiteBoard.allPopupWindowDismiss();
		mFrmABHIstory=null;
		System.gc();
	}

	/**
	 * Broadcasts the auto-clean switch for the draw canvas; nSize is the command header plus the
	 * ELCSB_FINISH_PACKET body that carries the flag.
	 */
	private void sendAutoCleanPacket(boolean enable)
	{
		Protocol.ANNO_PACKET packet = new  Protocol.ANNO_PACKET();
		packet.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
		packet.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
		packet.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_AUTOCLEAR.ordinal();
		packet.mCMDPacket.nIPAddr=mdwLocalIpAddress;
		packet.mCMDPacket.nCanvasId = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_DRAW.ordinal();

		packet.mCMDPacket.mAutoCleanPacket = new  Protocol.ELCSB_FINISH_PACKET();
		packet.mCMDPacket.mAutoCleanPacket.mbAutoClean = enable;
		packet.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + Protocol.ELCSB_FINISH_PACKET.size();
		slotSendAnnotationData(packet);

	}

	/**
	 * Asks peers to resend the draw canvas state; the packet has no body, so nSize is the command
	 * header alone.
	 */
	public void sendRecoverReqPacket()
	{
		Protocol.ANNO_PACKET packet = new  Protocol.ANNO_PACKET();
		packet.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
		packet.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
		packet.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_RECOVERY_REQ.ordinal();
		packet.mCMDPacket.nIPAddr=mdwLocalIpAddress;
		packet.mCMDPacket.nCanvasId = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_DRAW.ordinal();
		packet.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size();
		slotSendAnnotationData(packet);
	}



	/**
	 * Applies a board's clean-all, undo or redo availability to the toolbar, but only for the
	 * visible canvas, so a background board cannot grey out buttons. ruc 0 is clean-all, 1 is undo
	 * and 2 is redo; other values are ignored. The update is posted to mHandler so the toolbar is
	 * touched on the handler's thread whatever thread the signal came from.
	 */
	public void slotRedoUndoCleanStatus(final int canvasId, final int ruc, final boolean enable)
	{
		if (canvasId == mCurrentCanvasType.ordinal())
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					switch (ruc)
					{
					case 0:
						mToolBar.setCleanAllClickable(enable);
						break;
					case 1:
						mToolBar.setUndoClickable(enable);
						break;
					case 2:
						mToolBar.setRedoClickable(enable);;
						break;
					default:
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Ignored until setupViewGroup has created the draw board.
	 */
	public void soltSetAnnotationBg(Bitmap bmp) {
		if (mFrmABShow != null) {
			mFrmABShow.SetAnnotationBg(bmp, true);
		}
	}
	
	/**
	 * Dispatches toolbar clicks by view id. On back, when mToolBar.getReturn() is false, a history
	 * stop packet is broadcast and the local history board is closed.
	 */
	public void slotToolClickEvent(int id)
	{
		switch (id)
		{
			case R.id.linearLayout_anno_back:
			{
				setSomeAttrBarVisibilityGone(ALLGONE);
				mToolBar.setWhitBoardUp(false);
				if (!mToolBar.getReturn())
				{
					sendHistoryStartStopPacket(false, null);
					StopHistory();
				}
			}
			break;
			case R.id.imageView_action_bar_pen:
			{
				//已是画笔时再次点击则弹出颜色选择窗口
				if(mType == DrawType.DT_NORMALPEN)
				{
					mPenColorBar.setColorImage(mPenMsg.getColor());
					setSomeAttrBarVisibilityGone(PENCOLORBAR);
				}
				else 
				{
					mType = DrawType.DT_NORMALPEN;
					setSomeAttrBarVisibilityGone(ALLGONE);
					setPenStatus(DrawType.DT_NORMALPEN.ordinal(),true);
				}
			}
			break;
			// Same toggle for the highlight pen: a second click opens its colour bar instead of
			// reselecting the tool.
			case R.id.imageView_action_bar_highlight_pen:
			{
				if(mType==DrawType.DT_HIGHLIGHTPEN)
				{
					mPenColorBar.setColorImage(mLightPenMsg.getColor());
					setSomeAttrBarVisibilityGone(HIGHLIGHTPENCOLORBAR);
				}
				else
				{
					mType = DrawType.DT_HIGHLIGHTPEN;
					setSomeAttrBarVisibilityGone(ALLGONE);
					setPenStatus(DrawType.DT_HIGHLIGHTPEN.ordinal(),true);
				}
			}
			break;
			// Undo, redo and clear act on mFrmABCurrent, which must be non-null while the view is
			// started.
			case R.id.imageView_action_bar_undo:
			{
				mFrmABCurrent.undo();
			}
				break;
			case R.id.imageView_action_bar_redo:
			{
				mFrmABCurrent.redo();
			}
				break;
			case R.id.imageView_action_bar_cleanAll:
			{
				mFrmABCurrent.clearScreen();
			}
			break;
			// The laser pointer has no colour bar; it is selected and broadcast with the default
			// colour from setPenStatus.
			case R.id.imageView_action_bar_point:
				
					mType=DrawType.DT_LASERPEN;
					setPenStatus(DrawType.DT_LASERPEN.ordinal(),true);
				
				break;
				//这里点击白板按钮 要切换画板内容
			case R.id.imageView_action_bar_whiteboard:
				processWhiteBoardButtonEvent();
			break;
			case R.id.imageView_action_bar_anno_more:
			{
				setSomeAttrBarVisibilityGone(MOREBAR);
			}
			break;
			case R.id.imageView_action_bar_anno_keyboard:
				sigShowKeyboard.emit(false, false);
				break;
			default:
			break;
		}
	}


	/**
	 * Picks the target canvas and broadcasts a switch; the local views are swapped only when a
	 * canvas-switch command reaches slotRecvCMDPacket. The button stays disabled until the swap
	 * animation's end callback, so a second tap cannot start another switch mid-animation. The
	 * board being left is set to DT_NONE so it takes no input. Example: on the draw canvas, a tap
	 * records DRAW as last and WHITEBOARD as current; a second tap goes back to DRAW because last
	 * is not HISTORY.
	 */
	private void processWhiteBoardButtonEvent()
	{
		//如果在白板视图 则点后回到之前的画板
		mToolBar.setWhiteBoardClickable(false);
		if (mCurrentCanvasType == Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_DRAW)
		{
			mFrmABShow.setDrawType(DrawType.DT_NONE);
			mLastCanvasType = mCurrentCanvasType;
			mCurrentCanvasType = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_WHITEBOARD;
			sendSwitchCanvasPacket(mLastCanvasType, mCurrentCanvasType, mFrmABWhiteBoard);
		}
		else if(mCurrentCanvasType == Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY)
		{
			mFrmABHIstory.setDrawType(DrawType.DT_NONE);
			mLastCanvasType =mCurrentCanvasType;
			mCurrentCanvasType = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_WHITEBOARD;
			sendSwitchCanvasPacket(mLastCanvasType, mCurrentCanvasType, mFrmABWhiteBoard);
		}
		else if(mCurrentCanvasType == Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_WHITEBOARD)
		{
			mToolBar.setWhitBoardUp(false);
			mFrmABWhiteBoard.setDrawType(DrawType.DT_NONE);
			if(mLastCanvasType == Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY)
			{
				mLastCanvasType = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_WHITEBOARD;
				mCurrentCanvasType = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY;
	
				sendSwitchCanvasPacket(Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY, mCurrentCanvasType,mFrmABHIstory);
			}
			else
			{
				mLastCanvasType = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_WHITEBOARD;
				mCurrentCanvasType = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_DRAW;
	
				sendSwitchCanvasPacket(Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_DRAW, mCurrentCanvasType,mFrmABShow);
			}
		}

	}

	/**
	 * Only the teacher side broadcasts pen changes. Red and blue are swapped and alpha is forced
	 * to 255, so 0xFF112233 is sent as 0xFF332211; slotRecvCMDPacket applies the same swap, so the
	 * receiver gets 0xFF112233 back.
	 */
	private void sendSyncPenStatusPacket(int color, int type)
	{
		if (mRefService.mIsTeacher)
		{
			Protocol.ANNO_PACKET packet = new  Protocol.ANNO_PACKET();
			packet.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
			packet.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
			packet.mCMDPacket.nCanvasId = mCurrentCanvasType.ordinal();
			packet.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_SYNC_PEN_STSTUS.ordinal();
			packet.mCMDPacket.nIPAddr=mdwLocalIpAddress;
			packet.mCMDPacket.mSyncPenPacket = new Protocol.ANNO_CMD_SYNC_PEN_PACKET();

			int nBlue = Color.red(color);
			int nGreen = Color.green(color);
			int nRed = Color.blue(color);
			packet.mCMDPacket.mSyncPenPacket.nPenColor = Color.argb(255, nRed, nGreen, nBlue);

			packet.mCMDPacket.mSyncPenPacket.nPenType = type;
			packet.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + Protocol.ANNO_CMD_SYNC_PEN_PACKET.size();
			slotSendAnnotationData(packet);
		}
	}

	/**
	 * src fills the command's canvas id and dst the switch target; the target board's getOffsetX
	 * and getOffsetY go with it.
	 */
	private void sendSwitchCanvasPacket(Protocol.ELCSB_CANVAS_TYPE src, Protocol.ELCSB_CANVAS_TYPE dst, FrmAnnotationBoard mboard)
	{
		Protocol.ANNO_PACKET packet = new  Protocol.ANNO_PACKET();
		packet.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
		packet.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
		packet.mCMDPacket.nCanvasId = src.ordinal();
		packet.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_CANVAS_SWITCH.ordinal();
		packet.mCMDPacket.nIPAddr=mdwLocalIpAddress;
		packet.mCMDPacket.mCanvasSwitchPacket = new Protocol.ANNO_CANVAS_SWITCH_PACKET();
		packet.mCMDPacket.mCanvasSwitchPacket.dwAction = 1;
		packet.mCMDPacket.mCanvasSwitchPacket.dwCanvasId = dst.ordinal();
		packet.mCMDPacket.mCanvasSwitchPacket.dwOffsetX = mboard.getOffsetX();
		packet.mCMDPacket.mCanvasSwitchPacket.dwOffsetY = mboard.getOffsetY();
		packet.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + Protocol.ANNO_CANVAS_SWITCH_PACKET.size();
		slotSendAnnotationData(packet);
	}

	/**
	 * Asks for the history image called name; a peer whose service has mIsTeacher answers in
	 * processHistoryImgReq.
	 */
	private void sendHistoryImgReqPacket(String name)
	{
		Protocol.ANNO_PACKET packet = new  Protocol.ANNO_PACKET();
		packet.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
		packet.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
		packet.mCMDPacket.nCanvasId = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY.ordinal();
		packet.mCMDPacket.nIPAddr=mdwLocalIpAddress;
		packet.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_HISTORY_IMG_REQ.ordinal();
		packet.mCMDPacket.mImgNamePacket = new Protocol.ANNO_HISTORY_IMG_NAME_PACKET();
		packet.mCMDPacket.mImgNamePacket.sFileName = name;
		packet.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + Protocol.ANNO_HISTORY_IMG_NAME_PACKET.size();
		slotSendAnnotationData(packet);
	}
	//老师端响应历史投影文件请求 分段发送图片文件
	private void processHistoryImgReq(final String name)
	{
		// Runs on a Timer thread so reading and sending the file does not block the caller. The
		// file must resolve inside the cache and be under 200 MB, with its size taken from
		// available(). An empty file gives total 0 and sends nothing.
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				File file = getCacheFile(name);
				if (file != null && file.exists())
				{
					FileInputStream fios;
					try
					{
						fios = new FileInputStream(file);
						int fileSize = fios.available();
						if (fileSize < 200 * 1024 * 1024)
						{
							Log.d("history", " processHistoryImgReq   file  < 200MB ");
							// Ceiling division: 614400 bytes gives 2 full sections plus a
							// remainder of 90112, so total becomes 3.
							int total=fileSize/HISTORYBGSECTION;
							
							if (fileSize % HISTORYBGSECTION != 0)
								total++;
							
							for (int i = 0; i < total; i++)
							{
								byte[] data = new byte[HISTORYBGSECTION];
								int len = 0, n;
								// A single read may return fewer bytes than asked, so it loops; -1
								// at end of file also ends the loop, leaving len as the bytes
								// actually read.
								while (len < HISTORYBGSECTION && (n = fios.read(data, len, HISTORYBGSECTION - len)) > 0)
									len += n;
								// The short last chunk is trimmed so data.length, and with it
								// nCompressSize, matches the real byte count.
								if (len < HISTORYBGSECTION)
									data = Arrays.copyOf(data, len);
								sendHistoryImgResPacket(i, total, data, name);
							}
						}
						else
							Log.d("history", " processHistoryImgReq   file  >= 200MB ");
						fios.close();
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}, 0);
	}

	/**
	 * nOrder and nTotal let the receiver reorder and count chunks; nSize includes the chunk bytes,
	 * so the shorter last chunk yields a smaller packet.
	 */
	private void sendHistoryImgResPacket(int order, int total, byte[] data, String name)
	{
		Protocol.ANNO_PACKET packet = new  Protocol.ANNO_PACKET();
		packet.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
		packet.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
		packet.mCMDPacket.nCanvasId = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY.ordinal();
		packet.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_HISTORY_IMG_RES.ordinal();
		packet.mCMDPacket.nIPAddr=mdwLocalIpAddress;
		packet.mCMDPacket.mImgResPacket = new Protocol.ANNO_HISTORY_IMG_RES_PACKET();
		packet.mCMDPacket.mImgResPacket.nOrder = order;
		packet.mCMDPacket.mImgResPacket.nTotal = total;
		
		int size = data.length;
		packet.mCMDPacket.mImgResPacket.nCompressSize = size;
		
		packet.mCMDPacket.mImgResPacket.mData = data;
		packet.mCMDPacket.mImgResPacket.sFileName = name;
		packet.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + Protocol.ANNO_HISTORY_IMG_RES_PACKET.size() + size;			
		slotSendAnnotationData(packet);
	}
	
	/**
	 * Start carries the file name and adds the name-packet size; stop has no body, so its nSize is
	 * the header alone.
	 */
	private void sendHistoryStartStopPacket(boolean start, String name)
	{
		Protocol.ANNO_PACKET packet = new  Protocol.ANNO_PACKET();
		packet.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
		packet.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
		packet.mCMDPacket.nCanvasId = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY.ordinal();
		packet.mCMDPacket.nIPAddr=mdwLocalIpAddress;
		if (start)
		{
			packet.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_HISTORY_START.ordinal();
			packet.mCMDPacket.mImgNamePacket = new Protocol.ANNO_HISTORY_IMG_NAME_PACKET();
			packet.mCMDPacket.mImgNamePacket.sFileName = name;
			packet.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + Protocol.ANNO_HISTORY_IMG_NAME_PACKET.size();
		}
		else
		{
			packet.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_HISTORY_STOP.ordinal();
			packet.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size();
		}
		slotSendAnnotationData(packet);
		
	}



	// 显示指定的工具栏弹窗 其余的全部关闭
	private void setSomeAttrBarVisibilityGone(int notSet)
	{
		// Each bar is centred under its toolbar icon: with icon left 300, icon width 60 and bar
		// width 200, x = 300 + 30 - 100 = 230. The y value is the toolbar height less 10 dp plus
		// the bar height. Bars anchor to mFrmABCurrent's view, so showing one needs a current
		// board.
		int localx;
		
		if (notSet != PENCOLORBAR)
			mPenColorBar.dismissToolBar();
		else
		{
			localx=mToolBar.ivPen.getLeft();
			mPenColorBar.show(mFrmABCurrent.getViewGroup(), localx+mToolBar.ivPen.getWidth()/2-mPenColorBar.getWidth()/2, mToolBar.getHeight() - Common.dip2px(mActivity, 10) + mPenColorBar.getHeight() , mbToolBarTop);
		}
		if (notSet != HIGHLIGHTPENCOLORBAR)
			mHighLightPenColorBar.dismissToolBar();
		else
		{
			localx=mToolBar.ivHighlightPen.getLeft();
			mHighLightPenColorBar.show(mFrmABCurrent.getViewGroup(),localx+mToolBar.ivPen.getWidth()/2-mHighLightPenColorBar.getWidth()/2,mToolBar.getHeight()-Common.dip2px(mActivity, 10)+mHighLightPenColorBar.getHeight(), mbToolBarTop);
		}
		if (notSet != MOREBAR)
			mMoreBar.dismissToolBar();
		else
		{
			mMoreBar.show(mFrmABCurrent.getViewGroup(),mToolBar.ivMore.getLeft()+mToolBar.ivMore.getWidth()/2-mMoreBar.getWidth()/2,mToolBar.getHeight()-Common.dip2px(mActivity, 10)+mMoreBar.getHeight(), mbToolBarTop);
		}
	}

	/**
	 * Colour bar callback: stores the chosen index on the matching pen and reselects that pen,
	 * which also broadcasts the change; other draw types are ignored.
	 */
	public void slotSetColor(DrawType type, int index)
	{
		if (type==DrawType.DT_NORMALPEN)
		{
			mPenMsg.setColorByIndex(index);
			setPenStatus(type.ordinal(),true);
		}
		else
		if (type==DrawType.DT_HIGHLIGHTPEN)
		{
			mLightPenMsg.setColorByIndex(index);
			setPenStatus(type.ordinal(),true);
		}
	}

	/**
	 * Handles the more menu. The auto-clean switch needs a current board; it updates every
	 * existing board, shows a centred toast with the new state and broadcasts it. The history
	 * entry creates the screen-sized history list once, and its selection goes to
	 * slotReqStartHistory.
	 */
	public void slotMoreMenuClickEvent(int id, boolean checked)
	{
		switch(id)
		{
		case R.id.switch_auto_clean:
		{
			if (mFrmABCurrent != null)
			{
				mbAutoClean = checked;
				
				View toastRoot = View.inflate(mActivity ,R.layout.annotate_toast_view, null);
				mToast.setView(toastRoot);
				TextView tv=(TextView)toastRoot.findViewById(R.id.TextViewInfo);
				mToast.setGravity(Gravity.CENTER,0,0);
				if (mFrmABShow != null)
					mFrmABShow.setMbAotuClean(checked);
				if (mFrmABWhiteBoard != null)
					mFrmABWhiteBoard.setMbAotuClean(checked);
				if (mFrmABHIstory != null)
					mFrmABHIstory.setMbAotuClean(checked);
				if(checked==false)
				{
					tv.setText(mActivity.getResources().getString(R.string.annotation_stop_aotu_clean));
				}
				else
				{
					 tv.setText(mActivity.getResources().getString(R.string.annotation_start_aotu_clean));
				}
				mToast.show();
				sendAutoCleanPacket(checked);
			}
		}
		break;
		case R.id.linearLayout_anno_history:
			if (mAnnotationHistoryHandler == null)
			{
				mAnnotationHistoryHandler = new AnnotationHistoryHandler(mActivity, Common.s_Metric.widthPixels, Common.s_Metric.heightPixels);
				mAnnotationHistoryHandler.sigSelectHistory.connect(this, "slotReqStartHistory");
			}
			//直接在帧布局中间显示 不考虑其他
			mAnnotationHistoryHandler.show(mActivity.findViewById(R.id.frameCenterContent), 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Only requests a history session; the board is opened by slotStartHistory when
	 * ANNOCMD_HISTORY_START is received in slotRecvCMDPacket.
	 */
	public void slotReqStartHistory(String name)
	{
		Protocol.ANNO_PACKET packet = new  Protocol.ANNO_PACKET();
		packet.nDataType = Protocol.ANNO_DATA_TYPE.ANNO_CMD.ordinal();
		packet.mCMDPacket = new Protocol.ANNO_CMD_PACKET();
		packet.mCMDPacket.nCanvasId = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY.ordinal();
		packet.mCMDPacket.nCMDType = Protocol.ANNO_CMD_TYPE.ANNOCMD_HISTORY_START_REQ.ordinal();
		packet.mCMDPacket.nIPAddr=mdwLocalIpAddress;
		packet.mCMDPacket.nSize = Protocol.ANNO_CMD_PACKET.size() + Protocol.ANNO_HISTORY_IMG_NAME_PACKET.size();
		packet.mCMDPacket.mImgNamePacket = new Protocol.ANNO_HISTORY_IMG_NAME_PACKET();
		packet.mCMDPacket.mImgNamePacket.sFileName = name;
		slotSendAnnotationData(packet);
	}

	/**
	 * Opens a history session for name, closing any open one first. The image is requested only
	 * when name resolves to a cache file that does not exist yet; a rejected name gives null and
	 * no request, so the board has no background.
	 */
	public void slotStartHistory(String name)
	{
		if (mFrmABHIstory != null)
			StopHistory();

		File file = getCacheFile(name);
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mToolBar.setWhitBoardUp(false);
			}
		});
		
		setHistoryViewIn(name);
		if (file != null && !file.exists())
			sendHistoryImgReqPacket(name);
	}

	/**
	 * Resolves name inside FILEPATH/cache/. Returns null for a null name, when canonical paths
	 * cannot be computed, or when the result lies outside the folder; "../x.png" resolves to the
	 * parent folder and is rejected. The trailing separator in base keeps a sibling folder such as
	 * cacheX from matching.
	 */
	private static File getCacheFile(String name)
	{
		if (name == null)
			return null;
		File dir = new File(FILEPATH + "cache/");
		File file = new File(dir, name);
		try
		{
			String base = dir.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(base))
				return file;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Called for ANNOCMD_HISTORY_STOP received from peers.
	 */
	public void slotStopHistory()
	{
		StopHistory();
	}



	/**
	 * Builds a new history board on the handler thread. It uses the shared content size, the
	 * auto-clean flag, the service and the cached image; the image is null if not yet downloaded,
	 * and processHistoryImgRes sets it later. Its signals are connected here because
	 * setupUiHandlers only wires the two persistent boards. The board slides in over 500 ms,
	 * becomes current and gets the active pen.
	 */
	public void setHistoryViewIn(final String name)
	{

		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				File file = getCacheFile(name);
				Bitmap bmp = file != null ? BitmapFactory.decodeFile(file.getPath()) : null;
				mFrmABHIstory = new FrmAnnotationBoard(mActivity);
				mFrmABHIstory.setSbCanvas(AnnotationCommon.s_nAnnotationContentWidth, AnnotationCommon.s_nAnnotationContentHeight);
				mFrmABHIstory.SetAnnotationBg(bmp, true);
				mFrmABHIstory.setCanvasId(Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY.ordinal());
				mFrmABHIstory.setInternetEnable(true);
				mFrmABHIstory.setMbHoldGesture(true);
				mFrmABHIstory.setMbAotuClean(mbAutoClean);
				mFrmABHIstory.onServiceConnected(mRefService);
				mFrmABHIstory.sigRedoUndoCleanStatus.connect(FrmAnnotationView.this, "slotRedoUndoCleanStatus");
				mFrmABHIstory.sigSendAnnotationData.connect(FrmAnnotationView.this, "slotSendAnnotationData");

				mContentshow.removeAllViews();
				Animation an = AnimationUtils.loadAnimation(mActivity, R.anim.pop_translate_right_show);
				an.setDuration(500);
				mContentshow.addView(mFrmABHIstory.getViewGroup());
				mFrmABHIstory.getViewGroup().startAnimation(an);
				mToolBar.setReturnView(true);

				// Recorded as last so a later whiteboard round trip returns to the history board.
				mLastCanvasType = mCurrentCanvasType;
				mCurrentCanvasType = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY;
				mFrmABCurrent=mFrmABHIstory;
				mToolBar.setKeyBoardVisiable(false);
				
				syncPenStatus();
				getToolBarStatus();
				mFrmABCurrent.refreshDelay(null, 500);
			}
		});
	}
	
	/**
	 * Pushes mType and the matching pen settings to the current board, falling back to the draw
	 * board when none is current; the laser pen leaves the board's colour and width as they are.
	 */
	private void syncPenStatus()
	{
		if (mFrmABCurrent == null)
			mFrmABCurrent = mFrmABShow;
		if (mType == DrawType.DT_NORMALPEN)
		{
			mFrmABCurrent.setDrawType(DrawType.DT_NORMALPEN);
			mFrmABCurrent.setColor(mPenMsg.getColor());
			mFrmABCurrent.setWidth(mPenMsg.getPaintWidth());
		}
		else if (mType == DrawType.DT_HIGHLIGHTPEN)
		{
			mFrmABCurrent.setDrawType(DrawType.DT_HIGHLIGHTPEN);
			mFrmABCurrent.setColor(mLightPenMsg.getColor());
			mFrmABCurrent.setWidth(mLightPenMsg.getPaintWidth());
		}
		else if (mType == DrawType.DT_LASERPEN)
		{
			mFrmABCurrent.setDrawType(DrawType.DT_LASERPEN);
		}
	}
	
	/**
	 * Restores defaults: normal pen, pen colour index 0, highlight colour index 1, auto-clean
	 * switch off.
	 */
	private void resetDrawStatus()
	{
		mType=DrawType.DT_NORMALPEN;
		mPenMsg.setColorByIndex(0);
		mLightPenMsg.setColorByIndex(1);
		mToolBar.selectPen(0);
		mPenColorBar.setColorFrameByIndex(mPenMsg.getColorIndex());
		mMoreBar.setSwitchSelected(false);
	}

	/**
	 * Copies the current board's clean-all, redo, undo and auto-clean flags into the toolbar and
	 * more bar after a board change.
	 */
	private void getToolBarStatus()
	{
		mToolBar.setCleanAllClickable(mFrmABCurrent.isMbCleanallEnable());
		mToolBar.setRedoClickable(mFrmABCurrent.isMbRedoEnable());
		mToolBar.setUndoClickable(mFrmABCurrent.isMbUndoEnable());
		mMoreBar.setSwitchSelected( mFrmABCurrent.isMbAotuClean());
	}

	/**
	 * Slides view out over 500 ms and makes the draw board current again, with no last canvas; a
	 * null view does nothing. The work is posted, so when StopHistory calls this it runs after the
	 * history board has been released.
	 */
	public void setHistoryViewOut(final View view)
	{
		if (view != null)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Animation an = AnimationUtils.loadAnimation(mActivity, R.anim.pop_translate_right_exit);
					an.setDuration(500);
					view.startAnimation(an);
					mContentshow.removeAllViews();
					mContentshow.addView(mFrmABShow.getViewGroup());
					mToolBar.setReturnView(false);
					mLastCanvasType = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_NONE;
					mCurrentCanvasType = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_DRAW;
					mToolBar.setKeyBoardVisiable(true);
					mFrmABCurrent = mFrmABShow;
					mFrmABShow.refreshDelay(null, 100);
					syncPenStatus();
					getToolBarStatus();
					System.gc();
				}
			});
		}

	}

	/**
	 * Makes type, a DrawType ordinal, the active tool. It updates the toolbar icon and colour bar
	 * frame, applies colour and width to the current board and broadcasts the change when mbSend
	 * is true. color stays Color.RED for the laser pen or when no board is current. Peer updates
	 * pass mbSend false, so a received status is not sent out again.
	 */
	private void setPenStatus(int type, boolean mbSend)
	{
		int color = Color.RED;
		if (type == DrawType.DT_NORMALPEN.ordinal())
		{
			mType = DrawType.DT_NORMALPEN;
			mToolBar.selectPen(mPenMsg.getColorIndex());
			mPenColorBar.setColorFrameByIndex(mPenMsg.getColorIndex());
			if (mFrmABCurrent != null)
			{
				color=mPenMsg.getColor();
				mFrmABCurrent.setDrawType(DrawType.DT_NORMALPEN);
				mFrmABCurrent.setColor(color);
				mFrmABCurrent.setWidth(mPenMsg.getPaintWidth());
			}
		}
		else if (type == DrawType.DT_HIGHLIGHTPEN.ordinal())
		{
			mType=DrawType.DT_HIGHLIGHTPEN;
			mToolBar.selectHighLightPen(mLightPenMsg.getColorIndex());
			mHighLightPenColorBar.setColorFrameByIndex(mLightPenMsg.getColorIndex());
			if (mFrmABCurrent != null)
			{
				color=mLightPenMsg.getColor();
				mFrmABCurrent.setDrawType(DrawType.DT_HIGHLIGHTPEN);
				mFrmABCurrent.setColor(color);
				mFrmABCurrent.setWidth(mLightPenMsg.getPaintWidth());
			}
		}
		else if (type == DrawType.DT_LASERPEN.ordinal())
		{
			mType = DrawType.DT_LASERPEN;
			mToolBar.selectLaserPen();
			if (mFrmABCurrent != null)
			{
				mFrmABCurrent.setDrawType(DrawType.DT_LASERPEN);
			}
		}
		if (mbSend)
			sendSyncPenStatusPacket(color, type);
	}
	
	/**
	 * Closes the history board: the slide-out is posted, content is saved if there is any, its
	 * signals are disconnected and it is destroyed. The save task is constructed before
	 * destoryBoard because its constructor reads the board's bitmap immediately.
	 */
	public void StopHistory()
	{
		if (mFrmABHIstory != null)
		{
			setHistoryViewOut(mFrmABHIstory.getViewGroup());
			if (mFrmABHIstory.isMbCleanallEnable())
			{
				Timer timer = new Timer();
				timer.schedule(new FrmAnnotationView.SaveAnnotationTask(Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY, mFrmABHIstory), 0);
			}
			mFrmABHIstory.sigRedoUndoCleanStatus.disconnectAll();
			mFrmABHIstory.sigSendAnnotationData.disconnectAll();
			mFrmABHIstory.destoryBoard();
			mFrmABHIstory = null;
		}
	}

	/**
	 * Accepts a shared canvas size only when both sides exceed 10 and it differs from the stored
	 * one; 1920×1080 received twice is applied once. The size is stored in AnnotationCommon for
	 * later history boards and pushed to both persistent boards with the normal pen width, the
	 * whiteboard also going back to zoom 2.0. A deferred recovery request is then sent.
	 */
	public void slotSetSbCanvas(int width, int height)
	{
		Log.e("draw"," FrmAnnotaionView    slotSetSbCanvas   width" + width + "   height " + height);
		if (width > 10 && height > 10)
		{
			if(AnnotationCommon.s_nAnnotationContentWidth != width ||  AnnotationCommon.s_nAnnotationContentHeight!= height)
			{	
				AnnotationCommon.s_nAnnotationContentWidth = width;
				AnnotationCommon.s_nAnnotationContentHeight = height;
				mbHasSetSbCanvas = true;
				if (mFrmABShow != null)
				{
					Log.e("draw"," FrmAnnotaionView    slotSetSbCanvas   setSbCanvas");

					mFrmABShow.setSbCanvas(width, height);
					mFrmABShow.setWidth(mPenMsg.getPaintWidth());
				}
				if (mFrmABWhiteBoard != null)
				{
					mFrmABWhiteBoard.setSbCanvas(width, height);
					mFrmABWhiteBoard.setWidth(mPenMsg.getPaintWidth());
					mFrmABWhiteBoard.zoomBoard(0, 0, 2.0f);
				}
				if (mbNeedSync)
				{
					mbNeedSync = false;
					sendRecoverReqPacket();
				}
			}
		}

	}

	/**
	 * Serializes a packet into a buffer of exact size: the ANNO_PACKET header plus
	 * mSBPacket.mnPacketSize for stroke data, or mCMDPacket.nSize for commands. Every sender must
	 * therefore set nSize to match what write emits; a null packet is ignored.
	 */
	public void slotSendAnnotationData(Protocol.ANNO_PACKET packet)
	{
		if(packet!=null)
		{
			int size = Protocol.ANNO_PACKET.size();
			if(packet.nDataType == Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal() )
				size+=packet.mSBPacket.mnPacketSize;
			else size+=packet.mCMDPacket.nSize;
			
			ByteBuffer bytebuffer = ByteBuffer.allocate(size);
			packet.write(bytebuffer);
			AnnotationJNIBinder.JNIJTCSendAnnotationData(bytebuffer.array(), size);
			bytebuffer.clear();
		}
	}
	
	/**
	 * Decodes a received command and routes it. Canvas switches change the canvas state on the
	 * calling thread, then rebuild views on the handler thread. Auto-clean and pen status apply to
	 * all boards, and history commands go to their handlers. All other commands go to the board
	 * named by nCanvasId. Ids index enum values() directly, so they must be in range.
	 */
	public void slotRecvCMDPacket(final AnnotationJNIBinder.FRAME_DATA frameData)
	{
		ByteBuffer buffer = ByteBuffer.wrap(frameData.pData);
		Protocol.ANNO_CMD_PACKET packet = new Protocol.ANNO_CMD_PACKET();
		packet.read(buffer);
		Log.w("cmd", "frmAnnotation slotRecvCMDPacket cmd:" + Protocol.ANNO_CMD_TYPE.values()[packet.nCMDType]);
		if (packet.nCMDType == Protocol.ANNO_CMD_TYPE.ANNOCMD_CANVAS_SWITCH.ordinal())
		{
			
			// nCanvasId is the canvas being left and dwCanvasId the new one, matching
			// sendSwitchCanvasPacket.
			mLastCanvasType =Protocol.ELCSB_CANVAS_TYPE.values()[packet.nCanvasId];
			mCurrentCanvasType =  Protocol.ELCSB_CANVAS_TYPE.values()[packet.mCanvasSwitchPacket.dwCanvasId];
			mHandler.post(new Runnable()
			{

				@Override
				public void run()
				{
					mToolBar.setWhiteBoardClickable(false);
					
					// Each branch starts the swap animation between the new board and the one
					// being left, moves the new board into mContentshow, makes it current and
					// reapplies the toolbar flags and mType. Half the content width is passed to
					// setSwapAnimation.
					switch (mCurrentCanvasType)
					{
					case ELC_CANVAS_TYPE_HISTORY:
					{
					
						if (mFrmABHIstory != null)
						{
							mContentshow.removeAllViews();
							mFrmABWhiteBoard.setDrawType(DrawType.DT_NONE);
							mSwapAnimation.setSwapAnimation(mFrmABHIstory, mFrmABWhiteBoard, AnnotationCommon.s_nAnnotationContentWidth / 2);
							mContentSwap.setVisibility(View.VISIBLE);
							
							mContentshow.removeAllViews();
							mContentshow.addView(mFrmABHIstory.getViewGroup());

							mSwapAnimation.startAnimation();
							mFrmABCurrent=mFrmABHIstory;
							mToolBar.setWhitBoardUp(false);
							getToolBarStatus();
							syncPenStatus();
							mFrmABHIstory.refreshDelay(null, 100);
							mFrmABHIstory.setDrawType(mType);
						}

					}
						break;
					case ELC_CANVAS_TYPE_DRAW:
					{
					
						mFrmABWhiteBoard.setDrawType(DrawType.DT_NONE);
						mSwapAnimation.setSwapAnimation(mFrmABShow, mFrmABWhiteBoard, AnnotationCommon.s_nAnnotationContentWidth / 2);

						mContentSwap.setVisibility(View.VISIBLE);
						mContentshow.removeAllViews();
						mContentshow.addView(mFrmABShow.getViewGroup());
				
						
						mSwapAnimation.startAnimation();
						mFrmABCurrent=mFrmABShow;

						mToolBar.setWhitBoardUp(false);
						getToolBarStatus();
						syncPenStatus();
						mFrmABShow.refreshDelay(null, 100);
						mFrmABShow.setDrawType(mType);
					}
						break;
					case ELC_CANVAS_TYPE_WHITEBOARD:
					{
						
							// From the draw canvas, or from a history board that is still open,
							// the whiteboard slides in; if the history board has already been
							// closed, the whiteboard is shown without animation.
							if (mLastCanvasType == Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_DRAW)
							{
								mFrmABShow.setDrawType(DrawType.DT_NONE);
								mSwapAnimation.setSwapAnimation(mFrmABWhiteBoard, mFrmABShow, AnnotationCommon.s_nAnnotationContentWidth / 2);
								mContentSwap.setVisibility(View.VISIBLE);
								mContentshow.removeAllViews();
								mContentshow.addView(mFrmABWhiteBoard.getViewGroup());
								
								
								mSwapAnimation.startAnimation();
								
								mFrmABCurrent=mFrmABWhiteBoard;
								mToolBar.setWhitBoardUp(true);
								getToolBarStatus();
								syncPenStatus();

								mFrmABWhiteBoard.refreshDelay(null, 100);
								mFrmABWhiteBoard.setDrawType(mType);
							}
							else if(mLastCanvasType==Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY) 
							{
	
								if (mFrmABHIstory != null)
								{
									mFrmABHIstory.setDrawType(DrawType.DT_NONE);
									mSwapAnimation.setSwapAnimation(mFrmABWhiteBoard, mFrmABHIstory, AnnotationCommon.s_nAnnotationContentWidth / 2);
									mContentSwap.setVisibility(View.VISIBLE);
									mContentshow.removeAllViews();
									mContentshow.addView(mFrmABWhiteBoard.getViewGroup());
				
									
									mSwapAnimation.startAnimation();

									mFrmABCurrent=mFrmABWhiteBoard;
									mToolBar.setWhitBoardUp(true);
									getToolBarStatus();
									syncPenStatus();

									mFrmABWhiteBoard.refreshDelay(null, 100);
									mFrmABWhiteBoard.setDrawType(mType);
								}
								else
								{
									mToolBar.setWhitBoardUp(true);
									mContentshow.removeAllViews();
									mContentshow.addView(mFrmABWhiteBoard.getViewGroup());

									mFrmABCurrent=mFrmABWhiteBoard;
									getToolBarStatus();
									syncPenStatus();

									mFrmABWhiteBoard.refreshDelay(null, 100);
									mFrmABWhiteBoard.setDrawType(mType);
								}
							}
						
						// The whiteboard is refreshed again after whichever branch ran.
						mFrmABWhiteBoard.refreshDelay(null, 100);
					}
						break;
					default:
						break;
					}
				}

			});

		}
		else
		{
			// Auto-clean is stored and applied to every board at once; only the toast view and the
			// more-bar switch wait for the handler.
			if (packet.nCMDType == Protocol.ANNO_CMD_TYPE.ANNOCMD_AUTOCLEAR.ordinal())
			{
				mbAutoClean = packet.mAutoCleanPacket.mbAutoClean;
				if (mFrmABShow != null)
					mFrmABShow.setMbAotuClean(mbAutoClean);
				if (mFrmABWhiteBoard != null)
					mFrmABWhiteBoard.setMbAotuClean(mbAutoClean);
				if (mFrmABHIstory != null)
					mFrmABHIstory.setMbAotuClean(mbAutoClean);

				
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						View toastRoot = View.inflate(mActivity ,R.layout.annotate_toast_view, null);
						mToast.setView(toastRoot);
						TextView tv=(TextView)toastRoot.findViewById(R.id.TextViewInfo);
						mToast.setGravity(Gravity.CENTER,0,0);
						mMoreBar.setSwitchSelected(mbAutoClean);
						if (!mbAutoClean)
							tv.setText(mActivity.getResources().getString(R.string.annotation_stop_aotu_clean));
						else
							tv.setText(mActivity.getResources().getString(R.string.annotation_start_aotu_clean));

					}
				});
			}
			// Pen colours arrive with red and blue swapped, as sendSyncPenStatusPacket produces
			// them, and are swapped back before being stored on the matching pen; a laser type
			// leaves both pens unchanged.
			if (packet.nCMDType == Protocol.ANNO_CMD_TYPE.ANNOCMD_SYNC_PEN_STSTUS.ordinal())
			{
				final int type = packet.mSyncPenPacket.nPenType;

				int color = packet.mSyncPenPacket.nPenColor;

				int nBlue = Color.red(color);
				int nGreen = Color.green(color);
				int nRed = Color.blue(color);
				color = Color.argb(255, nRed, nGreen, nBlue);

				if (type == DrawType.DT_NORMALPEN.ordinal())
				{
					mPenMsg.setColor(color);
				}
				else if (type == DrawType.DT_HIGHLIGHTPEN.ordinal())
				{
					mLightPenMsg.setColor(color);
				}
				
				mHandler.post(new Runnable()
				{

					@Override
					public void run()
					{
						setPenStatus(type, false);
						sigChangePenType.emit();
					}
				});
			}				
			else if (packet.nCMDType == Protocol.ANNO_CMD_TYPE.ANNOCMD_HISTORY_START.ordinal())
				slotStartHistory(packet.mImgNamePacket.sFileName);
			else if (packet.nCMDType == Protocol.ANNO_CMD_TYPE.ANNOCMD_HISTORY_STOP.ordinal())
				slotStopHistory();
			else if (packet.nCMDType == Protocol.ANNO_CMD_TYPE.ANNOCMD_HISTORY_IMG_REQ.ordinal())
			{
				// Only the teacher side serves history images.
				if (mRefService.mIsTeacher)
					processHistoryImgReq(packet.mImgNamePacket.sFileName);
			}
			else if (packet.nCMDType == Protocol.ANNO_CMD_TYPE.ANNOCMD_HISTORY_IMG_RES.ordinal())
				processHistoryImgRes(packet.mImgResPacket);
			else
				switch (Protocol.ELCSB_CANVAS_TYPE.values()[packet.nCanvasId])
				{
				case ELC_CANVAS_TYPE_HISTORY:
					// An image-name command that arrives before the history board exists goes to
					// ProcessSaveNameTask, which waits for the board; otherwise the board gets it
					// directly.
					if (packet.nCMDType == Protocol.ANNO_CMD_TYPE.ANNOCMD_HISTORY_IMG_NAME.ordinal() && mFrmABHIstory == null)
					{
						Timer timer = new Timer();
						timer.schedule(new ProcessSaveNameTask(packet), 100);
					}
					
					if (mFrmABHIstory != null)
						mFrmABHIstory.putCMDFrame(packet);
					break;
				case ELC_CANVAS_TYPE_DRAW:
					mFrmABShow.putCMDFrame(packet);
					break;
				case ELC_CANVAS_TYPE_WHITEBOARD:
					mFrmABWhiteBoard.putCMDFrame(packet);
					break;
				default:
					break;
				}
		}
	}

	/**
	 * Holds one command until a history board exists, checking every 100 ms on its Timer thread;
	 * an interrupt ends the wait, and the command is dropped if there is still no board.
	 */
	class ProcessSaveNameTask extends TimerTask
	{
		private Protocol.ANNO_CMD_PACKET mPacket;

		public ProcessSaveNameTask(Protocol.ANNO_CMD_PACKET packet)
		{
			mPacket = packet;
		}

		@Override
		public void run()
		{
			// 等待历史画板创建后再交给它处理
			while (true)
			{
				if (mFrmABHIstory == null)
				{
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
						break;
					}
				}
				else
					break;
			}
			if (mFrmABHIstory != null)
				mFrmABHIstory.putCMDFrame(mPacket);
		}

	}

	/**
	 * Collects chunks in order. When the list holds nTotal chunks, a Timer thread writes them to
	 * the cache file, emptying the list, and then posts the decoded image as the history
	 * background. A duplicate order never enters the list, so it does not count towards nTotal. An
	 * invalid name clears the list and writes nothing, and an IO error deletes the partial file.
	 */
	private void processHistoryImgRes(final Protocol.ANNO_HISTORY_IMG_RES_PACKET packet)
	{
		sortHistoryImgResPacket(packet);
		Log.d("history", " processHistoryImgRes   file  name:" + packet.sFileName);
		if (mImgResList.size() == packet.nTotal)
		{
			final String name = packet.sFileName;
			Timer timer = new Timer();
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					final File file = getCacheFile(name);
					if (file == null)
					{
						mImgResList.clear();
						return;
					}
					File dir = new File(FILEPATH + "cache/");
					if (!dir.exists())
						dir.mkdirs();
					try
					{

						if (!file.exists())
							file.createNewFile();
						FileOutputStream os = new FileOutputStream(file, false);
						int size = mImgResList.size();
						int totalSize = 0;
						for (int i = 0; i < size; i++)
						{
							Protocol.ANNO_HISTORY_IMG_RES_PACKET packet = mImgResList.remove(0);
							if (packet == null)
							{
								os.flush();
								os.close();
								file.delete();
								return;
							}
							else
							{
								// Only nCompressSize bytes are written, which the sender set to
								// the chunk's length.
								os.write(packet.mData, 0, packet.nCompressSize);
								totalSize += packet.nCompressSize;
							}

						}
						os.flush();
						os.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
						file.delete();
						Log.d("history", " processHistoryImgRes   IOException");
					}
					// Decoding and applying happen on the handler thread, and only if a history
					// board is still open.
					mHandler.post(new Runnable()
					{

						@Override
						public void run()
						{
							if (mFrmABHIstory != null)
								mFrmABHIstory.SetAnnotationBg(BitmapFactory.decodeFile(file.getPath()), true);
						}
					});
				}
			}, 0);
		}
	}

	// 按序号插入分段，序号重复的分段丢弃
	private void sortHistoryImgResPacket(Protocol.ANNO_HISTORY_IMG_RES_PACKET packet)
	{
		// Example: with orders [0, 2], chunk 1 goes between them and chunk 3 is appended; a second
		// chunk 2 is neither below the first nor above the last and fits no strict gap, so it is
		// not added.
		int size = mImgResList.size();
		if (size == 0)
			mImgResList.add(packet);
		else if (packet.nOrder < mImgResList.get(0).nOrder)
			mImgResList.add(0, packet);
		else if (packet.nOrder > mImgResList.get(size - 1).nOrder)
			mImgResList.add(packet);
		else
		{
			for (int i = 0; i < size - 1; i++)
				if (mImgResList.get(i).nOrder < packet.nOrder && packet.nOrder < mImgResList.get(i + 1).nOrder)
				{
					mImgResList.add(i + 1, packet);
					return;
				}
		}
	}

	/**
	 * Decodes a stroke packet and hands it to the board for its canvas id; history strokes are
	 * dropped when no history board is open.
	 */
	public void slotRecvDataPacket(final AnnotationJNIBinder.FRAME_DATA frameData)
	{
		ByteBuffer buffer = ByteBuffer.wrap(frameData.pData);
		Protocol.ELCSB_PACKET sbPacket = new Protocol.ELCSB_PACKET();
		sbPacket.read(buffer);
		switch (Protocol.ELCSB_CANVAS_TYPE.values()[sbPacket.mdwCanvasId])
		{
		case ELC_CANVAS_TYPE_HISTORY:
			if (mFrmABHIstory != null)
				mFrmABHIstory.putFrame(sbPacket);
			break;
		case ELC_CANVAS_TYPE_DRAW:
			mFrmABShow.putFrame(sbPacket);
			break;
		case ELC_CANVAS_TYPE_WHITEBOARD:
			mFrmABWhiteBoard.putFrame(sbPacket);
			break;
		default:
			break;
		}
	}

	/**
	 * Turns a shared frame into a zoom on the draw board. mnScale is divided by 1000000, and
	 * mnX0/mnY0 by 65535, then multiplied by the scaled content size. Example: mnScale 2000000
	 * gives 2.0; with width 1920 and mnX0 32767, x = 1920 × 2 × 32767 / 65535 ≈ 1919.97, truncated
	 * to 1919.
	 */
	public void slotZoomSbCanvas(Protocol.ShowFrame frame)
	{
		float scale = frame.mnScale / 1000000.0f;
		int x = (int)((AnnotationCommon.s_nAnnotationContentWidth * scale * frame.mnX0) / 65535f);
		int y = (int)((AnnotationCommon.s_nAnnotationContentHeight * scale * frame.mnY0) / 65535f);
		if (mFrmABShow != null)
			mFrmABShow.zoomBoard(x, y, scale);
	}

	/**
	 * Creates the draw and whiteboard boards, the toast, the inflated layout, the toolbar bars and
	 * the swap animation. The whiteboard gets a 200×152 white bitmap as background and no
	 * boundary; the draw board starts with a null background. Both colour bars report to
	 * slotSetColor and are told which pen they serve, so that slot can tell them apart.
	 */
	@Override
	public void setupViewGroup()
	{
		mFrmABShow = new FrmAnnotationBoard(mActivity);
		mFrmABShow.setCanvasId(Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_DRAW.ordinal());
		mFrmABShow.setInternetEnable(true);

		mFrmABShow.SetAnnotationBg(null, true);
		mFrmABShow.setMbHoldGesture(false);

		mFrmABWhiteBoard = new FrmAnnotationBoard(mActivity);
		mFrmABWhiteBoard.setInternetEnable(true);
		mFrmABWhiteBoard.setCanvasId(Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_WHITEBOARD.ordinal());
		mFrmABWhiteBoard.setMbHoldGesture(true);
		mFrmABWhiteBoard.setMbBoundary(false);
		mToast=new Toast(mActivity);
		
		Bitmap bmp = Bitmap.createBitmap(200, 152,Bitmap.Config.ARGB_4444);

		Canvas can = new Canvas(bmp);

		can.drawColor(Color.WHITE);
		mFrmABWhiteBoard.SetAnnotationBg(bmp, false);

		mView=(ViewGroup) mFlater.inflate(R.layout.annotation_toolbar, null);

		mContentView = (ViewGroup) mFlater.inflate(R.layout.annotation_main, null);
		mToolView = (ViewGroup) mFlater.inflate(R.layout.annotation_main, null);
		((ViewGroup)mView.findViewById(R.id.annotation_main)).addView(mContentView);
		((ViewGroup)mView.findViewById(R.id.LayoutToolbarInsert)).addView(mToolView);
		mContentshow = (FrameLayout) mContentView.findViewById(R.id.annotation_main);
		mContentSwap = (CustomOrderFrameLayout) mContentView.findViewById(R.id.annotation_main_swap);
		mContentSwap.setVisibility(View.GONE);
		mToolshow = (FrameLayout) mToolView.findViewById(R.id.annotation_main);
		mToolBar = new ActionBarAnnotationTools(mActivity);

		mPenColorBar = new AnnotationToolColorBar(mActivity, null);
		mPenColorBar.sigColor.connect(this, "slotSetColor");
		mPenColorBar.setColorFrameById(R.id.imageView_anno_clr_red);
		mPenColorBar.setmType(DrawType.DT_NORMALPEN);

		mHighLightPenColorBar = new AnnotationToolColorBar(mActivity, null);
		mHighLightPenColorBar.sigColor.connect(this, "slotSetColor");
		mHighLightPenColorBar.setColorFrameById(R.id.imageView_anno_clr_yellow);
		mHighLightPenColorBar.setmType(DrawType.DT_HIGHLIGHTPEN);

		mMoreBar = new AnnotationToolMoreBar(mActivity, null);
		mMoreBar.sigClickEvent.connect(this, "slotMoreMenuClickEvent");

		// When the swap finishes, the overlay is hidden, the animation reset and the whiteboard
		// button re-enabled; a whiteboard on the right side has showScorllBar called with 1000.
		mSwapAnimation = new SwapAnimationView(mActivity, mContentSwap, new AnimationCallBack()
		{
			@Override
			public void animationEnd(FrmAnnotationBoard left, FrmAnnotationBoard right)
			{
				mContentSwap.setVisibility(View.GONE);
				mSwapAnimation.reset();
				mToolBar.setWhiteBoardClickable(true);
				if (right.getCanvasId() == Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_WHITEBOARD.ordinal())
					right.showScorllBar(1000);
			}
		});
		
		
	}

	/**
	 * Called by SwapAnimationView with the two boards it animated.
	 */
	public static interface AnimationCallBack
	{
		public void animationEnd(FrmAnnotationBoard left, FrmAnnotationBoard right);
	}

	/**
	 * Wires the toolbar and the two persistent boards; history boards are wired in
	 * setHistoryViewIn and unwired in StopHistory.
	 */
	@Override
	public void setupUiHandlers()
	{
		mToolBar.sigClickEvent.connect(this, "slotToolClickEvent");
		mFrmABShow.sigSendAnnotationData.connect(this, "slotSendAnnotationData");
		mFrmABShow.sigRedoUndoCleanStatus.connect(this, "slotRedoUndoCleanStatus");
		mFrmABWhiteBoard.sigSendAnnotationData.connect(this, "slotSendAnnotationData");
		mFrmABWhiteBoard.sigRedoUndoCleanStatus.connect(this, "slotRedoUndoCleanStatus");
	}

	@Override
	public void setupUiEvents()
	{
	}

	@Override
	public void setupStrings()
	{
	}

	@Override
	public void restoreUi()
	{
	}

	/**
	 * Reads mFrmABCurrent once, so the null check and the call use the same board even if stopView
	 * clears the field in between.
	 */
	public void slotSetLocalInterface(int dwLocalInterface)
	{
		FrmAnnotationBoard board = mFrmABCurrent;
		if (board != null)
			board.setLocalInterface(dwLocalInterface);
	}

	/**
	 * Same single read of mFrmABCurrent as slotSetLocalInterface.
	 */
	public void slotAddSelfPacket(Protocol.ELCSB_PACKET packet)
	{
		FrmAnnotationBoard board = mFrmABCurrent;
		if (board != null)
			board.addSelfPacket(packet);
	}

	/**
	 * Keeps the service, subscribes to shared-frame zoom events and to the annotation binder's
	 * data, command, self-packet and network signals, then passes the service to the persistent
	 * boards. Must run before anything that reads mRefService, such as pen broadcasts.
	 */
	@Override
	public void onServiceConnected(Service service)
	{
		mRefService = (NetworkService) service;
		mRefService.mEboxJNIBinder.mShowScreenJNIBinder.sigLocalShowFrameSet.connect(this, "slotZoomSbCanvas");
		mRefService.mEboxJNIBinder.mShowScreenJNIBinder.sigNetShowFrameSet.connect(this, "slotZoomSbCanvas");
		mAnnotationJNIBinder = mRefService.mEboxJNIBinder.mAnnotationJNIBinder;
		if (mAnnotationJNIBinder != null)
		{
			mAnnotationJNIBinder.sigAddselfPacket.connect(this, "slotAddSelfPacket");
			mAnnotationJNIBinder.sigRecvData.connect(this, "slotRecvDataPacket");
			mAnnotationJNIBinder.sigRecvCMD.connect(this, "slotRecvCMDPacket");
			mAnnotationJNIBinder.sigNetParam.connect(this, "slotSetLocalInterface");

		}
		mFrmABShow.onServiceConnected(mRefService);
		mFrmABWhiteBoard.onServiceConnected(mRefService);
	}

	/**
	 * Zeroes the shared content size so the next slotSetSbCanvas sees a change and applies it
	 * again, detaches boards and signals, and clears mRefService.
	 */
	@Override
	public void onServiceDisconnecting()
	{
		AnnotationCommon.s_nAnnotationContentWidth = 0;
		AnnotationCommon.s_nAnnotationContentHeight = 0;
		if (mFrmABShow != null)
			mFrmABShow.onServiceDisconnecting();
		if (mFrmABWhiteBoard != null)
			mFrmABWhiteBoard.onServiceDisconnecting();
		if (mAnnotationJNIBinder != null)
		{
			mAnnotationJNIBinder.sigAddselfPacket.disconnectAll();
			mAnnotationJNIBinder.sigRecvData.disconnectAll();
			mAnnotationJNIBinder.sigRecvCMD.disconnectAll();
			mAnnotationJNIBinder.sigNetParam.disconnectAll();
		}
		mRefService.mEboxJNIBinder.mShowScreenJNIBinder.sigLocalShowFrameSet.disconnectReceiver(this);
		mRefService.mEboxJNIBinder.mShowScreenJNIBinder.sigNetShowFrameSet.disconnectReceiver(this);

		
		mRefService = null;
	}

	/**
	 * Saves one board's annotations as a PNG in the cache: the layer captured at construction is
	 * scaled over a background and written under the board's file name. History boards use their
	 * own background on the Timer thread. The draw board uses a screenshot taken on the UI thread,
	 * and run returns without waiting for it. Other canvas types only release the captured bitmap.
	 */
	class SaveAnnotationTask extends TimerTask
	{
		private Protocol.ELCSB_CANVAS_TYPE mCanvasType = Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_NONE;
		private FrmAnnotationBoard mBoard;
		private Bitmap mNeedSaveBitmap;

		public SaveAnnotationTask(Protocol.ELCSB_CANVAS_TYPE Type, FrmAnnotationBoard board)
		{
			mCanvasType = Type;
			mBoard = board;
			// Read at construction, on the scheduling thread, so the layer is captured before the
			// board can be cleared or destroyed.
			mNeedSaveBitmap=Bitmap.createBitmap(board.getmBitmapBase());
		}

		@Override
		public void run()
		{
			String fileName = null;
			Bitmap bmp=null;
			if (mNeedSaveBitmap != null)
			{
				if (mCanvasType == Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_HISTORY)
				{
					if (mBoard != null && mBoard.isMbCleanallEnable())
					{
						bmp=mBoard.getAnnotationBg();
						fileName = mBoard.getFileName();
					}
				}
				else if (mCanvasType == Protocol.ELCSB_CANVAS_TYPE.ELC_CANVAS_TYPE_DRAW)
				{
					if (mBoard != null && mBoard.isMbCleanallEnable())
					{
						// 截屏需在UI线程进行
						mActivity.runOnUiThread(new Runnable()
						{
							
							@Override
							public void run()
							{
							// Screenshot, compositing and saving all run here on the UI thread,
							// and the captured layer is released only after it has been drawn.
							Bitmap bmp = FrmAnnotationView.this.mRefService.mEboxJNIBinder.mShowScreenJNIBinder.getScreenShot();

							String fileName = mBoard.getFileName();
							drawSaveBitmap(bmp, mBoard);
							saveBitmap2File(bmp, fileName);
							bmp.recycle();
							mNeedSaveBitmap.recycle();
							mNeedSaveBitmap=null;
							System.gc();
							}
						});
						
						return;
					}
				}
				else
				{
					mNeedSaveBitmap.recycle();
					mNeedSaveBitmap=null;
					return;
				}
				// A missing background or file name skips saving and only releases the captured
				// layer.
				if (bmp == null)
				{
					Log.e("<<Annotation>>", "SaveAnnotationTask  bmp  is null");

					mNeedSaveBitmap.recycle();
					mNeedSaveBitmap=null;
				}
				else if (fileName == null)
				{
					Log.e("<<Annotation>>", "SaveAnnotationTask   name is null");
					mNeedSaveBitmap.recycle();
					mNeedSaveBitmap=null;
				}
				else
				{
					drawSaveBitmap(bmp, mBoard);
					saveBitmap2File(bmp, fileName);
					bmp.recycle();
					mNeedSaveBitmap.recycle();
					mNeedSaveBitmap=null;
					System.gc();
				}
			}
		}

		/**
		 * Stretches the whole captured layer over all of bmp with filtering; a 960×540 layer drawn
		 * onto a 1920×1080 shot is scaled by 2 in each direction.
		 */
		public void drawSaveBitmap(Bitmap bmp, FrmAnnotationBoard board)
		{
			// 将批注层缩放绘制到整张背景图上
			Canvas canvas = new Canvas(bmp);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(mNeedSaveBitmap, new Rect(0, 0, mNeedSaveBitmap.getWidth(), mNeedSaveBitmap.getHeight()), new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), paint);
		}

	}

	/**
	 * Writes bmp as PNG to the cache file for name, creating the cache folder if needed. Nothing
	 * is written for a name that getCacheFile rejects, when external storage is not mounted, or
	 * when the file is not writable; IO errors are logged. PNG is lossless, so the quality value
	 * 100 has no effect.
	 */
	private void saveBitmap2File(Bitmap bmp, String name)
	{
		File file = getCacheFile(name);
		if (file == null)
			return;
		File filep = new File(FILEPATH + "cache/");
		if (!filep.exists())
			filep.mkdirs();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			try
			{
				file.createNewFile();
				
				if (file.canWrite())
				{
					FileOutputStream fos = new FileOutputStream(file);
				
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				}
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				Log.w("<<Annotation>>", "FileNotFoundException");
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Log.w("<<Annotation>>", "IOException");
			}
		}
	}

	/**
	 * Only the draw board is told about a reconnect.
	 */
	public void OnNetworkReconnect()
	{
		if (mFrmABShow != null)
		{
			mFrmABShow.OnNetworkReconnect();
		}
	}

}
