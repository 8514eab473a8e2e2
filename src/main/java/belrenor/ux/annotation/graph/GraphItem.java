/*
 * Rebuilds one annotation shape from a stream of network packets. addPacket takes each incoming
 * packet and files background-picture or background-colour packets aside. It queues other remote
 * packets by their order number, and dealPackets replays the queue in strict sequence through
 * processPacket. processPacket sends each packet type to a handler that creates the ShGraph
 * (addBeginGraphPacket via setShgraph), feeds it points, colour and width, and finishes it.
 * Coordinates and widths arrive on a 0–65535 scale, and scales arrive multiplied by 1000000; the
 * handlers map both onto the SbCanvas pixel size. Every handler widens mrcUpdate so the caller can
 * redraw only the changed area. A finished graph flagged for auto-clean fades out on a background
 * Timer.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import belrenor.nt.Protocol.ANNO_RECOVERY_PACKET;
import belrenor.nt.Protocol.ELCSB_BEGIN_PACKET;
import belrenor.nt.Protocol.ELCSB_COMPRESS_MIDDLE_PACKET;
import belrenor.nt.Protocol.ELCSB_FINISH_PACKET;
import belrenor.nt.Protocol.ELCSB_GRAPHIC_PACKET;
import belrenor.nt.Protocol.ELCSB_HWB_MIDDLE_PACKET;
import belrenor.nt.Protocol.ELCSB_MIDDLE_PACKET;
import belrenor.nt.Protocol.ELCSB_PACKET;
import belrenor.nt.Protocol.ELCSB_SETCLR_PACKET;
import belrenor.nt.Protocol.ELCSB_SETWIDTH_PACKET;
import belrenor.ux.annotation.CSize;
import belrenor.ux.annotation.PACKET_INFO;
import belrenor.ux.annotation.SbCanvas;
import belrenor.ux.annotation.WBShareCommon.Data_Type;
import belrenor.ux.annotation.WBShareCommon.DrawType;
import belrenor.ux.annotation.WBShareCommon.HandWB_Type;
import belrenor.ux.annotation.WBShareCommon.MouseState;

/**
 * Holds the state of a single graph: the packet queue, the next expected packet order, the shape
 * being built and the accumulated dirty rectangle.
 */
public class GraphItem {
    public DrawType mnType = DrawType.DT_NONE;
    public boolean mbAutoClean = false;
    public boolean mbAutoCleanTimeOut = false;
    public boolean mbDelete = false;
    public int mnFinishNo = 0;
    public int mdwLocalInterface = 0;
    public int mdwOwnerInterface = 0;
    public ShGraph mShgraph = null;
    /**
     * Remote packets that arrived ahead of their turn, kept sorted by mnPacketOrder with no two
     * equal orders; the head is processed once it matches the expected order.
     */
    public final ArrayList<PACKET_INFO> mPacketArray = new ArrayList();
    /**
     * Every packet already replayed, in the order it was processed.
     */
    public final ArrayList<PACKET_INFO> mDealedPacketArray = new ArrayList();
    /**
     * Holds the latest background-picture or background-colour packet, which never enters the
     * ordered queue.
     */
    public PACKET_INFO mSpecialPacketInfo = null;
    /**
     * Union of every area touched since the last resetUpdateRect.
     */
    protected Rect mrcUpdate = new Rect();
    /**
     * Canvas size handed to each new shape in setShgraph, so setCanvasSize should come before the
     * begin packet.
     */
    protected CSize mcsCanvas = new CSize();
    protected int mnGraphID = 0;
    /**
     * Order number of the next packet to process; dealPackets raises it by one per packet it
     * replays.
     */
    protected int mnPacketOrder = 0;
    protected int mnGraphNo = 0;
    protected Context mContext = null;
    private boolean mbCompressed = false;
    private boolean mbCleanScreen = false;
    public boolean mbNeedSave = true;
    protected String mszDrawerName;
    private SbCanvas mSbCanvas;
    public int mnPenWidth;
    public int mBoardWidth;
    public int mBoardHeigh;
    public int mnHWBWidth;
    public int mnHWBHeight;
    public int mCanvasWidth;
    public int mCanvasHeigh;
    /**
     * Alpha lost per fade step: 5 steps of 51 take an opaque 255 alpha to exactly 0.
     */
    public static final int AUTOCLEANDECRESS = 51;
    public static final int AUTOCLEANTIMES = 5;

    /**
     * Copies the canvas pixel size at construction; later canvas resizes do not update
     * mCanvasWidth/mCanvasHeigh.
     */
    public GraphItem(Context context, String szDrawerName, int nGraphID, int dwLocalInterface, int dwOwnerInterface, SbCanvas sbCanvas) {
        this.mContext = context;
        this.mszDrawerName = szDrawerName;
        this.mnGraphID = nGraphID;
        this.mdwLocalInterface = dwLocalInterface;
        this.mdwOwnerInterface = dwOwnerInterface;
        this.mSbCanvas = sbCanvas;
        this.mCanvasWidth = this.mSbCanvas.mnCanvasWidth;
        this.mCanvasHeigh = this.mSbCanvas.mnCanvasHeight;
    }

    /**
     * Builds a clear-screen marker item with graph id -1; it gets no context, drawer name or
     * canvas.
     */
    public GraphItem(boolean isEarseScreen) {
        this.mbCleanScreen = isEarseScreen;
        if (isEarseScreen) {
            this.mnGraphID = -1;
        }
    }

    public boolean isMbCleanScreen() {
        return this.mbCleanScreen;
    }

    /**
     * Returns null for an index outside the enum, so callers can log and skip unknown wire values
     * instead of throwing.
     */
    private static <E extends Enum<E>> E enumAt(E[] values, int index) {
        return (index >= 0 && index < values.length) ? values[index] : null;
    }

    /**
     * Maps a pixel point onto the 0–65535 wire scale, truncating toward zero. For example, x = 540
     * on a 1080-wide canvas gives 0.5 × 65535 = 32767.5, which is sent as 32767.
     */
    public PointF getPointFInScale(PointF ptf) {
        PointF retpoint = new PointF();
        retpoint.x = (float) ((int) (ptf.x / ((float) this.mSbCanvas.mnCanvasWidth) * 65535.0f));
        retpoint.y = (float) ((int) (ptf.y / ((float) this.mSbCanvas.mnCanvasHeight) * 65535.0f));
        return retpoint;
    }

    /**
     * Records the graph id and number from every packet, and the finish number only when the
     * packet is flagged finished. The sender address then picks one of three paths: remote packets
     * are queued, local packets finish an existing shape, and local packets with no shape mark the
     * whole canvas for redraw.
     */
    public void addPacket(ELCSB_PACKET packet) {
        this.mnGraphID = packet.mnGraphID;
        this.mnGraphNo = packet.mnGraphNo;
        if (packet.mbFinish) {
            this.mnFinishNo = packet.mnFinishNo;
        }
        // Remote sender: background packets are kept aside, and everything else is sorted into the
        // queue and replayed as far as the order allows.
        if (packet.mdwIpAddress != this.mdwLocalInterface) {
            PACKET_INFO packetinfo = new PACKET_INFO(packet, packet.mnPacketSize);
            ELCSB_GRAPHIC_PACKET data = packet.mgraphPacket;
            Data_Type type = enumAt(Data_Type.values(), data.mdwType);
            if ((Data_Type.DATA_SETBKPIC != type) && (Data_Type.DATA_SETBKCLR != type)) {
                sortPackets(packetinfo);
                dealPackets();
            } else {
                this.mSpecialPacketInfo = packetinfo;
            }
            // A finished remote graph that produced no shape, such as a background change,
            // invalidates the full canvas.
            if ((this.mShgraph == null) && (packet.mbFinish)) {
                this.mrcUpdate.set(0, 0, this.mcsCanvas.cx, this.mcsCanvas.cy);
            }
        } else if (this.mShgraph != null) {
            this.mShgraph.setFinish(true);
            this.mrcUpdate.union(this.mShgraph.getUpdateRect());
            if (packet.mgraphPacket != null) {
                ELCSB_GRAPHIC_PACKET data = packet.mgraphPacket;
                if (Data_Type.DATA_DELETE == enumAt(Data_Type.values(), data.mdwType)) {
                    this.mbDelete = true;
                }
            }
        } else {
            // Local packet without a shape: stores a background packet and redraws the full
            // canvas.
            ELCSB_GRAPHIC_PACKET data = packet.mgraphPacket;
            Data_Type type = enumAt(Data_Type.values(), data.mdwType);
            if ((Data_Type.DATA_SETBKPIC == type) || (Data_Type.DATA_SETBKCLR == type)) {
                this.mSpecialPacketInfo = new PACKET_INFO(packet, packet.mnPacketSize);
            }
            this.mrcUpdate.set(0, 0, this.mcsCanvas.cx, this.mcsCanvas.cy);
        }
    }

    /**
     * The shape's own rectangle takes precedence once a shape exists, so mrcUpdate is returned
     * only before any begin packet has been processed.
     */
    public Rect getUpDateRect() {
        if (this.mShgraph != null) {
            return this.mShgraph.getUpdateRect();
        }
        return this.mrcUpdate;
    }

    public void resetUpdateRect() {
        this.mrcUpdate.setEmpty();
    }

    /**
     * The shape is resized first and the stored size second; shapes created later use the stored
     * size.
     */
    public void setCanvasSize(CSize newsize) {
        if (this.mShgraph != null) {
            this.mShgraph.setCanvasSize(newsize);
        }
        this.mcsCanvas.cx = newsize.cx;
        this.mcsCanvas.cy = newsize.cy;
    }

    public void showDrawerName(boolean show) {
        if (this.mShgraph != null) {
            this.mShgraph.showDrawerName(show);
        }
    }

    public void showDrawerIcon(boolean show) {
        if (this.mShgraph != null) {
            this.mShgraph.showDrawerIcon(show);
        }
    }

    public int getOwnerInterface() {
        return this.mdwOwnerInterface;
    }

    public int getPacketOrder() {
        return this.mnPacketOrder;
    }

    public int getGraphID() {
        return this.mnGraphID;
    }

    public void setGraphNo(int n) {
        this.mnGraphNo = n;
    }

    public int getGraphNo() {
        return this.mnGraphNo;
    }

    public void setFinishNo(int finishNo) {
        this.mnFinishNo = finishNo;
    }

    public int getFinishNo() {
        return this.mnFinishNo;
    }

    public void setCompress(boolean bCompress) {
        this.mbCompressed = bCompress;
    }

    public boolean hasCompressed() {
        return this.mbCompressed;
    }

    /**
     * Inserts by packet order into mPacketArray. Packets older than the next expected order are
     * dropped when the queue is empty or when they would go in front. A packet whose order equals
     * one already queued matches no branch and is not inserted. Example: with mnPacketOrder 0 and
     * queue [1, 4], order 3 fails both end checks, so the loop places it between 1 and 4.
     */
    protected void sortPackets(PACKET_INFO packetinfo) {
        ELCSB_PACKET packet = packetinfo.mPacket;
        int nPacketOrder = packet.mnPacketOrder;
        int nCount = this.mPacketArray.size();
        // Empty queue: accepts the packet only if it is not already processed.
        if (nCount == 0) {
            if (nPacketOrder >= this.mnPacketOrder) {
                this.mPacketArray.add(packetinfo);
            }
        } else if (nPacketOrder >= this.mnPacketOrder && nPacketOrder < this.mPacketArray.get(0).mPacket.mnPacketOrder) {
            this.mPacketArray.add(0, packetinfo);
        } else if (nPacketOrder > this.mPacketArray.get(nCount - 1).mPacket.mnPacketOrder) {
            this.mPacketArray.add(nCount, packetinfo);
        } else {
            // Otherwise finds the first gap strictly between two neighbours; equal orders never
            // satisfy both comparisons.
            for (int i = 0; i < nCount - 1; i++) {
                if ((nPacketOrder > this.mPacketArray.get(i).mPacket.mnPacketOrder) && (nPacketOrder < this.mPacketArray.get(i + 1).mPacket.mnPacketOrder)) {
                    this.mPacketArray.add(i + 1, packetinfo);
                    return;
                }
            }
        }
    }

    /**
     * Replays the queue from its head while each packet's order equals mnPacketOrder, then removes
     * the replayed prefix. For example, with mnPacketOrder 0 and queue [0, 1, 3], it processes 0
     * and 1, leaves mnPacketOrder at 2, and keeps [3] waiting for packet 2.
     */
    protected void dealPackets() {
        int nCount = this.mPacketArray.size();
        if (nCount > 0) {
            int i = 0;
            while (i < nCount) {
                ELCSB_PACKET packet = this.mPacketArray.get(i).mPacket;
                // A gap in the sequence stops replay, so later packets wait until the missing one
                // arrives.
                if (packet.mnPacketOrder != this.mnPacketOrder) {
                    break;
                }
                processPacket(packet);
                this.mnPacketOrder++;
                this.mDealedPacketArray.add(this.mPacketArray.get(i));
                i++;
            }
            // The removal comes after the loop so that indexing inside the loop stays valid;
            // removing index 0 i times drops exactly the replayed prefix.
            if (i > 0) {
                for (int n = 0; n < i; n++) {
                    this.mPacketArray.remove(0);
                }
            }
        }
    }

    /**
     * Sends one in-order packet to its type handler. An unknown type is logged and ignored, and
     * the order counter still advances in dealPackets.
     */
    protected void processPacket(ELCSB_PACKET packet) {
        ELCSB_GRAPHIC_PACKET pData = packet.mgraphPacket;
        Data_Type type = enumAt(Data_Type.values(), pData.mdwType);
        if (type == null) {
            Log.e("<<Annotation>>", "GraphItem processPacket erro");
            return;
        }
        switch (type) {
            case DATA_BEGIN:
                addBeginGraphPacket(pData.mbeginPacket);
                break;
            case  DATA_MIDDLE:
                // Middle points are scaled to the board size set by the begin packet rather than
                // the raw canvas size; before a begin packet the board size is 0, so every point
                // maps to 0.
                ELCSB_MIDDLE_PACKET middlePacket = new ELCSB_MIDDLE_PACKET();
                middlePacket.mpoint.x = (int) ((((float) pData.mMiddlePacket.mpoint.x) / 65535.0f) * ((float) this.mBoardWidth));
                middlePacket.mpoint.y = (int) ((((float) pData.mMiddlePacket.mpoint.y) / 65535.0f) * ((float) this.mBoardHeigh));
                middlePacket.mnMouseState = pData.mMiddlePacket.mnMouseState;
                addMiddlePacket(middlePacket);
                break;
            case DATA_HWB_MIDDLE:
                fillHWBInfo(pData.mHWBMiddlePacket);
                break;
            case DATA_COMPRESS_MIDDLE:
                addCompressMiddlePacket(pData.mcomMiddlePacket);
                break;
            case DATA_SETCLR:
                setGraphColor(pData.msetclrPacket);
                break;
            case DATA_SETWIDTH:
                setGraphWidth(pData.msetWidthPacket);
                break;
            case DATA_FINISH:
                finishGraph(pData.mfinishPacket);
                break;
            // Delete closes the shape and keeps its area for redraw; isDeleted then reports the
            // graph as removed.
            case DATA_DELETE:
                if (this.mShgraph == null) {
                    Log.e("<<Annotation>>", "GraphItem processPacket erro");
                } else {
                    this.mbDelete = true;
                    this.mShgraph.setFinish(true);
                    this.mrcUpdate.union(this.mShgraph.getUpdateRect());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the shape for a wire draw type only if none exists yet, so a second begin packet
     * leaves the first shape in place. Out-of-range types become DT_NONE and fall to the default
     * pencil shape.
     */
    public void setShgraph(int drawTypeInt) {
        if (this.mShgraph != null) {
            Log.e("<<Annotation>>", "graphitem addBeginGraphPacket erro");
        } else {
            DrawType drawType = enumAt(DrawType.values(), drawTypeInt);
            this.mnType = drawType != null ? drawType : DrawType.DT_NONE;
            switch (this.mnType) {
                case DT_NORMALPEN:
                    this.mShgraph = new ShPencil(this.mContext, this.mcsCanvas.cx, this.mcsCanvas.cy, this.mSbCanvas);
                    break;
                case DT_ERASER:
                    this.mShgraph = new ShTransparentEraser(this.mContext, this.mcsCanvas.cx, this.mcsCanvas.cy, this.mSbCanvas);
                    break;
                case DT_HIGHLIGHTPEN:
                    this.mShgraph = new ShHighLightPen(this.mContext, this.mcsCanvas.cx, this.mcsCanvas.cy, this.mSbCanvas);
                    break;
                case DT_LINE:
                    this.mShgraph = new ShLine(this.mContext, this.mcsCanvas.cx, this.mcsCanvas.cy, this.mSbCanvas);
                    break;
                case DT_ELLIPSE:
                    this.mShgraph = new ShEllipse(this.mContext, this.mcsCanvas.cx, this.mcsCanvas.cy, this.mSbCanvas);
                    break;
                case DT_RECTANGLE:
                    this.mShgraph = new ShRectangle(this.mContext, this.mcsCanvas.cx, this.mcsCanvas.cy, this.mSbCanvas);
                    break;
                case DT_LINE_DARROW:
                    this.mShgraph = new ShDArrow(this.mContext, this.mcsCanvas.cx, this.mcsCanvas.cy, this.mSbCanvas);
                    break;
                case DT_LINE_ARROW:
                    this.mShgraph = new ShArrow(this.mContext, this.mcsCanvas.cx, this.mcsCanvas.cy, this.mSbCanvas);
                    break;
                case DT_DRAW_TEXT:
                    this.mShgraph = new ShHandWriteText(this.mContext, this.mcsCanvas.cx, this.mcsCanvas.cy, this.mSbCanvas);
                    break;
                case DT_5STARS:
                    this.mShgraph = new Sh5Stars(this.mContext, this.mcsCanvas.cx, this.mcsCanvas.cy, this.mSbCanvas);
                    break;
                case DT_6STARS:
                    this.mShgraph = new Sh6Stars(this.mContext, this.mcsCanvas.cx, this.mcsCanvas.cy, this.mSbCanvas);
                    break;
                case DT_6SIDES:
                    this.mShgraph = new Sh6Side(this.mContext, this.mcsCanvas.cx, this.mcsCanvas.cy, this.mSbCanvas);
                    break;
                default:
                    this.mShgraph = new ShPencil(this.mContext, this.mcsCanvas.cx, this.mcsCanvas.cy, this.mSbCanvas);
                    break;
            }
            if (this.mShgraph == null) {
                Log.e("<<Annotation>>", "graphitem addBeginGraphPacket erro");
                Log.e("<<Annotation>>", "pData.mnGraphType = " + drawTypeInt);
            } else if (DrawType.DT_HIGHLIGHTPEN == this.mnType) {
                this.mShgraph.mnalpha = 100;
            } else {
                this.mShgraph.mnalpha = 255;
            }
        }
    }

    /**
     * Rebuilds a finished shape in one call from a recovery snapshot; snapshots with graph id -1
     * are ignored. Unlike the begin packet, the width is rounded: 655 on a 1080-wide canvas gives
     * 655 / 65535 × 1080 ≈ 10.79, plus 0.5, which truncates to 11.
     */
    public void processRecoverPacket(ANNO_RECOVERY_PACKET packet) {
        if (packet.nGraphID != -1) {
            setShgraph(packet.nGraphType);
            this.mnPenWidth = packet.nWidth;
            this.mShgraph.setWidth((int) ((((float) packet.nWidth) / 65535.0f) * ((float) this.mSbCanvas.mnCanvasWidth) + 0.5d));
            this.mShgraph.setBaseScale(((float) packet.nBaseScale) / 1000000.0f);
            // Red and blue channels are swapped in the transmitted color
            int nR = Color.red(packet.nColor);
            int nG = Color.green(packet.nColor);
            this.mShgraph.setColor(Color.argb(255, Color.blue(packet.nColor), nG, nR));
            this.mShgraph.setOwnerIP(this.mdwOwnerInterface);
            this.mShgraph.setDrawerIP(this.mdwLocalInterface);
            this.mShgraph.setDrawerName(this.mszDrawerName);
            this.mShgraph.setOwnerName("client");
            this.mShgraph.addRecoveryPoint(packet);
            this.mShgraph.finishRecoveryGraph();
        }
    }

    /**
     * Does nothing unless a finish packet requested auto-clean. Otherwise a new Timer waits 1000
     * ms and then fades the shape on the timer thread, lowering alpha by 51 every 50 ms and
     * posting a REFRESH_CANVAS message to the canvas handler after each step. An opaque shape
     * reaches 0 after 5 steps, and a highlight at 100 goes 49 then -2 and stops after 2.
     */
    public void startAutoCleanTimer() {
        if (this.mbAutoClean) {
            new Timer().schedule(new TimerTask() {
                public void run() {
                    GraphItem.this.mbAutoCleanTimeOut = true;
                    int i = 0;
                    while (i < AUTOCLEANTIMES) {
                        Message msg = new Message();
                        msg.what = SbCanvas.REFRESH_CANVAS;
                        // Pen-type shapes post a null object rather than their update rectangle.
                        if (GraphItem.this.mShgraph instanceof ShPenGraph) {
                            msg.obj = null;
                        } else {
                            msg.obj = GraphItem.this.mShgraph.getUpdateRect();
                        }
                        GraphItem.this.mShgraph.mnalpha -= AUTOCLEANDECRESS;
                        GraphItem.this.mSbCanvas.mPreViewHandler.sendMessage(msg);
                        // The loop ends as soon as alpha drops to zero or below, so it can stop
                        // before AUTOCLEANTIMES steps.
                        if (GraphItem.this.mShgraph.mnalpha > 0) {
                            try {
                                Thread.sleep(50);
                            } catch (Exception e) {
                                GraphItem.this.mShgraph.mnalpha = 0;
                                Message msg1 = new Message();
                                msg1.what = SbCanvas.REFRESH_CANVAS;
                                if (GraphItem.this.mShgraph instanceof ShPenGraph) {
                                    msg1.obj = null;
                                } else {
                                    msg1.obj = GraphItem.this.mShgraph.getUpdateRect();
                                }
                                GraphItem.this.mSbCanvas.mPreViewHandler.sendMessage(msg1);
                            }
                            i++;
                        } else {
                            return;
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Starts a new shape from the first packet. It sets width and colour, then derives the board
     * size from the canvas size times the transmitted scale, and passes the start point through
     * addMiddlePacket. Example: scale 500000 gives 0.5, so a 1080×1920 canvas yields a 540×960
     * board, and start x 32767 maps to about 269.99, truncated to 269.
     */
    protected void addBeginGraphPacket(ELCSB_BEGIN_PACKET pData) {
        setShgraph(pData.mnGraphType);
        if (this.mShgraph == null) {
            Log.e("<<Annotation>>", "graphitem addBeginGraphPacket erro");
            Log.e("<<Annotation>>", "pData.mnGraphType = " + pData.mnGraphType);
            return;
        }
        this.mnPenWidth = pData.mnWidth;
        // Width is scaled by the full canvas width without rounding, unlike the recovery path; 655
        // on a width of 1080 gives 10 here.
        this.mShgraph.setWidth((int) ((((float) pData.mnWidth) / 65535.0f) * ((float) this.mSbCanvas.mnCanvasWidth)));
        int nR = Color.red(pData.mncolor);
        int nG = Color.green(pData.mncolor);
        this.mShgraph.setColor(Color.argb(255, Color.blue(pData.mncolor), nG, nR));
        this.mShgraph.setOwnerIP(this.mdwOwnerInterface);
        this.mShgraph.setDrawerIP(this.mdwLocalInterface);
        this.mShgraph.setDrawerName(this.mszDrawerName);
        // The scale arrives multiplied by 1000000; the same factor is stored on the shape as its
        // base scale.
        float fScale = ((float) pData.nCanvasScale) / 1000000.0f;
        this.mBoardWidth = (int) (((float) this.mSbCanvas.mnCanvasWidth) * fScale);
        this.mBoardHeigh = (int) (((float) this.mSbCanvas.mnCanvasHeight) * fScale);
        this.mShgraph.setBaseScale(fScale);
        ELCSB_MIDDLE_PACKET middlePacket = new ELCSB_MIDDLE_PACKET();
        middlePacket.mpoint.x = (int) ((((float) pData.mPoint.x) / 65535.0f) * ((float) this.mBoardWidth));
        middlePacket.mpoint.y = (int) ((((float) pData.mPoint.y) / 65535.0f) * ((float) this.mBoardHeigh));
        middlePacket.mnMouseState = pData.mnMouseState;
        addMiddlePacket(middlePacket);
    }

    /**
     * Adds one already-scaled pixel point to the shape and merges the area it reports into
     * mrcUpdate. Packets with no shape or an unknown mouse state are dropped.
     */
    protected void addMiddlePacket(ELCSB_MIDDLE_PACKET mPacket) {
        Rect rcUpdate = new Rect(0, 0, 0, 0);
        if (this.mShgraph == null) {
            Log.e("<<Annotation>>", "GraphItem addMiddlePacket  mShgraph  NULL ");
            return;
        }
        MouseState state = enumAt(MouseState.values(), mPacket.mnMouseState);
        if (state == null) {
            Log.e("<<Annotation>>", "GraphItem addMiddlePacket erro");
            return;
        }
        this.mShgraph.addPoint(state, new Point(mPacket.mpoint.x, mPacket.mpoint.y), rcUpdate, false);
        this.mrcUpdate.union(rcUpdate);
    }

    /**
     * Adds a batch of points with one shared mouse state. The points are passed through without
     * any 0–65535 rescaling, and at most the first 100 are used.
     */
    protected void addCompressMiddlePacket(ELCSB_COMPRESS_MIDDLE_PACKET comMPacket) {
        Point pt = new Point(0, 0);
        Rect rcUpdate = new Rect(0, 0, 0, 0);
        MouseState state = enumAt(MouseState.values(), comMPacket.mnMouseState);
        if (this.mShgraph == null || state == null || comMPacket.mPtComp == null) {
            Log.e("<<Annotation>>", "GraphItem addCompressMiddlePacket erro");
            return;
        }
        // Caps the loop at 100 points even if the array is longer.
        int nPoints = Math.min(100, comMPacket.mPtComp.length);
        for (int i = 0; i < nPoints; i++) {
            pt.x = comMPacket.mPtComp[i].x;
            pt.y = comMPacket.mPtComp[i].y;
            // The same Point and Rect objects are reused on every pass, so the shape receives
            // fresh values each call and the rectangle is merged right after.
            this.mShgraph.addPoint(state, pt, rcUpdate, false);
            this.mrcUpdate.union(rcUpdate);
        }
    }

    /**
     * Replaces the pen width using the same untruncated-then-cut canvas-width scaling as the begin
     * packet, and keeps the raw wire width in mnPenWidth.
     */
    protected void setGraphWidth(ELCSB_SETWIDTH_PACKET widthPacket) {
        if (this.mShgraph != null) {
            this.mnPenWidth = widthPacket.mnWidth;
            this.mShgraph.setWidth((int) ((((float) widthPacket.mnWidth) / 65535.0f) * ((float) this.mSbCanvas.mnCanvasWidth)));
            this.mrcUpdate.union(this.mShgraph.getUpdateRect());
        }
    }

    /**
     * Applies the same red/blue swap as the begin packet and forces full opacity.
     */
    protected void setGraphColor(ELCSB_SETCLR_PACKET colorPacket) {
        if (this.mShgraph != null) {
            int nR = Color.red(colorPacket.mcolor);
            int nG = Color.green(colorPacket.mcolor);
            this.mShgraph.setColor(Color.argb(255, Color.blue(colorPacket.mcolor), nG, nR));
            this.mrcUpdate.union(this.mShgraph.getUpdateRect());
        }
    }

    /**
     * The area is merged before finishGraph is called, then the fade timer starts;
     * startAutoCleanTimer returns at once when auto-clean was not requested.
     */
    protected void finishGraph(ELCSB_FINISH_PACKET finishPacket) {
        if (this.mShgraph != null) {
            if (finishPacket.mbAutoClean) {
                this.mbAutoClean = true;
                this.mShgraph.mbAutoClean = true;
            }
            this.mrcUpdate.union(this.mShgraph.getUpdateRect());
            this.mShgraph.finishGraph();
            startAutoCleanTimer();
        }
    }

    /**
     * Handles handwriting-board packets, which only a ShHandWriteText shape accepts; other shapes
     * log the packet and ignore it. A mouse state is required only for HWB_DRAW, so undo, redo,
     * line breaks and finish work without one.
     */
    protected void fillHWBInfo(ELCSB_HWB_MIDDLE_PACKET HWbPacket) {
        if (this.mShgraph != null) {
            if (this.mShgraph instanceof ShHandWriteText) {
                PathMSG path;
                HandWB_Type hwbType = enumAt(HandWB_Type.values(), HWbPacket.mnType);
                MouseState state = enumAt(MouseState.values(), HWbPacket.mnMouseState);
                if (hwbType == null || (hwbType == HandWB_Type.HWB_DRAW && state == null)) {
                    Log.e("<<Annotation>>", "graphitem filltextinfo erro");
                    return;
                }
                switch (hwbType) {
                    case HWB_REDO:
                        ((ShHandWriteText) this.mShgraph).redo();
                        break;
                    case HWB_UNDO:
                        ((ShHandWriteText) this.mShgraph).undo();
                        break;
                    // Draw points are scaled to the handwriting board size in
                    // mnHWBWidth/mnHWBHeight, which nothing in this class assigns, so they stay 0
                    // unless set from outside.
                    case HWB_DRAW:
                        ((ShHandWriteText) this.mShgraph).addPointFromHandWritingBoard(state, new Point((int) ((((float) HWbPacket.mpoint.x) / 65535.0f) * ((float) this.mnHWBWidth)), (int) ((((float) HWbPacket.mpoint.y) / 65535.0f) * ((float) this.mnHWBHeight))), true);
                        break;
                    case HWB_NEXTLINE:
                        // A line break and an offset step are both sent as an empty PathMSG; only
                        // the boolean flag tells them apart.
                        path = new PathMSG(true, null);
                        ((ShHandWriteText) this.mShgraph).addOnePath(path);
                        break;
                    case HWB_NEXTOFFSET:
                        path = new PathMSG(false, null);
                        ((ShHandWriteText) this.mShgraph).addOnePath(path);
                        break;
                    case HWB_FINISH:
                        ((ShHandWriteText) this.mShgraph).setFinish(true);
                        break;
                    default:
                        break;
                }
                this.mrcUpdate.union(this.mShgraph.getUpdateRect());
                return;
            }
            Log.e("<<Annotation>>", "graphitem filltextinfo erro");
        }
    }

    public boolean isDeleted() {
        return this.mbDelete;
    }
}
