/*
 * Tracks whiteboard annotation shapes through their life, from network packets to drawn history.
 * Packets enter through putFrame, and processPacket routes them: the local user's own packets go
 * to the self list, and remote packets go through a buffer into the live draw lists. On its finish
 * packet an item moves to the finished queue, which drawGraphics draws once before handing each
 * item to the current history page, queuing it for saving when flagged. History is paged:
 * mListFinishList holds one FinishGraphList per cleared screen, mGraphListHistory points at the
 * current page, and undo and redo move items between that page, the self list and mListRedo.
 * Recovery and reconnect packets rebuild history and redo state, then a delayed timer refreshes
 * the canvas owner.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import belrenor.nt.AnnotationJNIBinder;
import belrenor.nt.Protocol;
import belrenor.ux.annotation.BoardSaveMSG;
import belrenor.ux.annotation.CSize;
import belrenor.ux.annotation.PACKET_INFO;
import belrenor.ux.annotation.SbCanvas;
import belrenor.ux.annotation.WBShareCommon;

/**
 * Implements the ListFinishPackets callback; the constructor registers this instance, and
 * isNextPacketTobe is the method it supplies.
 */
public class GraphManager implements ListFinishPackets.ICallback
{

    /**
     * Last value given to showDrawerName; insertGraphItem2DrawList applies it to each remote item
     * as that item enters the draw list.
     */
    protected boolean mbDisName = false;
    /**
     * Last value given to showDrawerIcon, applied the same way as mbDisName to newly placed remote
     * items.
     */
    protected boolean mbDisIcon = false;

    /**
     * Count of finished items drawn so far; drawGraphics adds the finished-queue size on each
     * pass, and setFinishNo overwrites it.
     */
    protected int mnFinishNo = 0;
    /**
     * Union of the update rectangles of processed packets; callers read it through getUpdateRect
     * and clear it through resetUpdateRect, and drawBaseBitmap and redrawBaseBitmap pass it to
     * draw2Base.
     */
    protected Rect mrcUpdate = new Rect(0, 0, 0, 0);
    /**
     * Compared with each packet's mdwIpAddress to tell the local user's own packets from remote
     * ones; it stays zero until setLocalInterFace is called.
     */
    protected int mdwLocalInterface = 0;
    protected String mszDrawerName = null;
    /**
     * Canvas size given to every new remote item. setCanvasSize replaces the reference, while
     * reset zeroes its fields in place.
     */
    protected CSize mcsCanvas = new CSize();

    /**
     * Searched first, by graph id, when matching remote packets; an item is removed from it when
     * its finish packet arrives.
     */
    protected GraphList mGraphListOnce = new GraphList();
    /**
     * Remote shapes still being drawn. insertGraphItem2DrawList adds them, drawGraphics draws them
     * on each pass, and a finish packet removes them unless they are auto-clean, in which case
     * they stay until faded.
     */
    protected GraphList mGraphListSecond = new GraphList();
    /**
     * Remote items that have received packets but have no shape yet;
     * moveTheGraphItemFromBuf2DrawList takes an item out once its mShgraph is set.
     */
    protected GraphList mGraphBuffer = new GraphList();


    /**
     * The local user's own shapes, added unfinished by insertSelfGraph2GraphList and looked up by
     * graph number when the finish packet for them comes back.
     */
    protected GraphList mGraphListSelfFinish = new GraphList();

    /**
     * Stack of undone items whose last element is redone first; GraphItem(true) entries stand for
     * a clear-screen step.
     */
    protected List<GraphItem> mListRedo = new ArrayList<GraphItem>();

    /**
     * Finished items waiting to be drawn exactly once; drawFinishGraphlist empties it, moving each
     * item on to the current history page.
     */
    protected FinishGraphList mGraphListFinished = new FinishGraphList();

    /**
     * processRecoverPacket fills it and, on a clear-screen undo record, inserts it as a page just
     * before the current history page and starts a new one.
     */
    protected FinishGraphList mGraphListTemp = new FinishGraphList();  //  temporary graph list collecting recovered undo items

    /**
     * One page per cleared screen, starting with a single page in the constructor. The index of
     * mGraphListHistory in this list decides whether a clear screen can be undone, since index 0
     * has no earlier page.
     */
    protected ArrayList<FinishGraphList> mListFinishList = new ArrayList<FinishGraphList>();

    /**
     * Reused output buffer of getFeedBackPacketArray; it is cleared and refilled on every call, so
     * a held reference sees the contents of the latest call.
     */
    protected ArrayList<PACKET_INFO> mPacketArray = new ArrayList<PACKET_INFO>();

    /**
     * Holds finish packets against the finish number. putFrame drains its need-deal array and
     * setFinishNo drains its discard array.
     */
    protected ListFinishPackets mListFinishPackets = new ListFinishPackets();

    /**
     * Current history page. It is normally an element of mListFinishList; cleanScreen,
     * undoCleanScreen, cleanCSMsg, upLoadGraphs and downLoadGraphs each reassign it together with
     * that list.
     */
    protected FinishGraphList mGraphListHistory;

    protected Context mContext = null;

    public SbCanvas mSurface;


    /**
     * Holds the single pending delayed refresh. Each recovery or reconnect packet cancels the
     * previous timer, so a burst of packets ends in one refresh 500 ms after the last of them.
     */
    private Timer mRecoveryURCTimer = null;


    /**
     * Registers as the callback and creates the first history page at index 0 of the page list.
     */
    public GraphManager(Context con, SbCanvas cs) {
        this.mContext = con;
        this.mSurface = cs;
        mListFinishPackets.SetCallBack(this);
        mGraphListHistory = new FinishGraphList();
        mListFinishList.add(mGraphListHistory);
    }

    /**
     * Accepts every packet from the local interface. A remote packet is accepted when its order is
     * 0 (the first of its shape) or when it equals getPacketOrder of the item with the same graph
     * id, looked up in mGraphListOnce and then mGraphListSecond. For example, if that item reports
     * order 3, a packet with order 3 passes and one with order 5 does not. A remote packet with
     * nonzero order whose graph id is in neither list is refused.
     */
    @Override
    public boolean isNextPacketTobe(Protocol.ELCSB_PACKET pPacket) {

        boolean bRet = false;

        if (pPacket.mdwIpAddress != mdwLocalInterface) {
            if (pPacket.mnPacketOrder == 0) {
                bRet = true;
            } else {
                GraphItem pItem = mGraphListOnce.getGraphItem(pPacket.mnGraphID);
                if (pItem == null) {
                    pItem = mGraphListSecond.getGraphItem(pPacket.mnGraphID);
                }

                if (pItem != null && (pPacket.mnPacketOrder == pItem.getPacketOrder())) {
                    bRet = true;
                }
            }
        } else { // self packet
            bRet = true;
        }

        return bRet;
    }

    /**
     * Packets whose magic is not PT_GRAPH are ignored here.
     */
    public void putFrame(Protocol.ELCSB_PACKET pPacket) {
        if (WBShareCommon.Packet_Type.PT_GRAPH.ordinal() == pPacket.mdwMagic) {
            processPacket(pPacket);


            // Processing one packet can make held finish packets ready. They are handled right
            // after it, in array order, and the array is then reset so that none is processed
            // twice.
            if (mListFinishPackets.getNeedDealPacketCount() > 0) {
                ArrayList<PACKET_INFO> packetArray = mListFinishPackets.getNeedDealPacketArray();
                int nCount = packetArray.size();
                for (int i = 0; i < nCount; i++) {
                    Protocol.ELCSB_PACKET pFinishPacket = packetArray.get(i).mPacket;
                    processPacket(pFinishPacket);
                }
                mListFinishPackets.resetNeedDealPacketArray();
            }
        }
    }

    /**
     * Draws three lists, each under its own lock: the finished queue, which is drawn once and
     * emptied, then remote shapes in progress, then the local user's own shapes.
     */
    public void drawGraphics(Bitmap bmpFixed, Bitmap bmpCanvas, Canvas canvasFixed, Canvas canvas, Rect rcClip) {

        synchronized (this.mGraphListFinished) {
            if (mGraphListFinished.getGraphCount() > 0) {
                // The count is read before drawFinishGraphlist empties the list. For example, with
                // 4 queued items and mnFinishNo at 10, mnFinishNo becomes 14.
                int nCount = mGraphListFinished.getGraphCount();
                drawFinishGraphlist(mGraphListFinished, bmpFixed, bmpCanvas, canvasFixed, canvas, rcClip);
                mnFinishNo += nCount;
            }
        }

        synchronized (this.mGraphListSecond) {
            if (mGraphListSecond.getGraphCount() > 0) {
                drawGraphList(mGraphListSecond, bmpFixed, bmpCanvas, canvasFixed, canvas, rcClip);
            }
        }

        synchronized (this.mGraphListSelfFinish) {
            if (mGraphListSelfFinish.getGraphCount() > 0) {
                drawSelfFinishGraphlist(mGraphListSelfFinish, bmpFixed, bmpCanvas, canvasFixed, canvas, rcClip);
            }
        }
    }

    /**
     * Rescales every shape in all history pages and in the redo list, skipping entries without a
     * shape; the live, self and finished-queue lists are not rescaled here.
     */
    public void setItemsScale(float nscalex,float nscaley){
        FinishGraphList graphList;
        GraphItem pItem;
        int nCount = mListFinishList.size();
        for(int k = 0;k < nCount;k++){
            graphList = mListFinishList.get(k);
            int nCountSize = graphList.getGraphCount();
            for(int i = 0;i<nCountSize;i++){
                pItem = graphList.getGraphByIndex(i);
                if(pItem == null||pItem.mShgraph == null){
                    continue;
                }
                pItem.mShgraph.setGraphScale(nscalex,nscaley);
            }
        }
        nCount = mListRedo.size();
        for(int k = 0;k < nCount;k++){
            pItem = mListRedo.get(k);
            if(pItem == null||pItem.mShgraph == null){
                continue;
            }
            pItem.mShgraph.setGraphScale(nscalex,nscaley);
        }
    }

    public Rect getUpdateRect() {
        return mrcUpdate;
    }

    public void resetUpdateRect() {
        mrcUpdate.setEmpty();
    }

    /**
     * Stores the size and passes it to the live, buffer, self and finished lists; history pages
     * and the redo list keep their earlier size.
     */
    public void setCanvasSize(CSize csCanvas) {
        mcsCanvas = csCanvas;
        mGraphListOnce.setGraphItemsCanvasSize(csCanvas);
        mGraphListSecond.setGraphItemsCanvasSize(csCanvas);
        mGraphBuffer.setGraphItemsCanvasSize(csCanvas);
        mGraphListSelfFinish.setGraphItemsCanvasSize(csCanvas);
        mGraphListFinished.setGraphItemsCanvasSize(csCanvas);
    }

    public void setDrawerName(String strDrawName) {
        mszDrawerName = strDrawName;
    }

    public void setLocalInterFace(int dwLocalInterface) {
        mdwLocalInterface = dwLocalInterface;
    }

    /**
     * Returns true as soon as any remote item in mGraphListOnce or mGraphListSecond has a finished
     * shape. It reads mShgraph without a null check, so items in these lists are expected to carry
     * a shape.
     */
    public boolean hasFinishedGraph() {
        boolean bRet = true;
        int nCount = 0;
        nCount = mGraphListOnce.getGraphCount();
        for (int i = 0; i < nCount; i++) {
            GraphItem pItem = mGraphListOnce.getGraphByIndex(i);
            if (pItem.mShgraph.isFinished()) {
                return bRet;
            }
        }

        nCount = mGraphListSecond.getGraphCount();
        for (int i = 0; i < nCount; i++) {
            GraphItem pItem = mGraphListSecond.getGraphByIndex(i);
            if (pItem.mShgraph.isFinished()) {
                return bRet;
            }
        }

        return false;
    }

    /**
     * History pages and the redo list are not counted; only the live, self and finished-queue
     * lists are.
     */
    public boolean hasGraph() {

        return (mGraphListOnce.getGraphCount() > 0 || mGraphListSecond.getGraphCount() > 0
                || mGraphListFinished.getGraphCount() > 0 || mGraphListSelfFinish.getGraphCount() > 0);

    }

    /**
     * Applies the setting to remote items in both live lists. It returns at the first item without
     * a shape, so mbDisName is stored only when every item was reached.
     */
    public void showDrawerName(boolean bShow) {
        int nCount = mGraphListOnce.getGraphCount();
        for (int i = 0; i < nCount; i++) {
            GraphItem pItem = mGraphListOnce.getGraphByIndex(i);
            if (pItem == null || pItem.mShgraph == null) {
                return;
            }
            pItem.showDrawerName(bShow);
        }

        nCount = mGraphListSecond.getGraphCount();
        for (int i = 0; i < nCount; i++) {
            GraphItem pItem = mGraphListSecond.getGraphByIndex(i);
            if (pItem == null || pItem.mShgraph == null) {
                return;
            }
            pItem.showDrawerName(bShow);

        }

        mbDisName = bShow;
    }

    /**
     * Mirrors showDrawerName for the icon: mbDisIcon is stored only when no item without a shape
     * cuts the loops short.
     */
    public void showDrawerIcon(boolean bShow) {
        int nCount = mGraphListOnce.getGraphCount();
        for (int i = 0; i < nCount; i++) {
            GraphItem pItem = mGraphListOnce.getGraphByIndex(i);
            if (pItem == null || pItem.mShgraph == null) {
                return;
            }
            pItem.showDrawerIcon(bShow);
        }

        nCount = mGraphListSecond.getGraphCount();
        for (int i = 0; i < nCount; i++) {
            GraphItem pItem = mGraphListSecond.getGraphByIndex(i);
            if (pItem == null || pItem.mShgraph == null) {
                return;
            }
            pItem.showDrawerIcon(bShow);
        }

        mbDisIcon = bShow;
    }

    /**
     * Wraps a local shape as an unfinished item owned by the local interface. Highlighter strokes
     * get alpha 100 and all other types 255. The item joins the self list, where processPacket
     * later finds it by graph number when the finish echo arrives.
     */
    public void insertSelfGraph2GraphList(ShGraph pGraph, WBShareCommon.DrawType nType, int nGraphNo, int nGraphId, boolean bDelete, boolean bAutoClean) {
        // The graph number passed to the constructor is 0; setGraphNo below sets the real one.
        GraphItem pItem = new GraphItem(mContext, mszDrawerName, 0, mdwLocalInterface, mdwLocalInterface, mSurface);
        pGraph.setFinish(false);
        pItem.mShgraph = pGraph;
        pItem.mnType = nType;
        if (WBShareCommon.DrawType.DT_HIGHLIGHTPEN == nType) {
            pItem.mShgraph.mnalpha = 100;
        } else {
            pItem.mShgraph.mnalpha = 255;
        }
        pItem.mnGraphID = nGraphId;
        pItem.mbDelete = bDelete;
        pItem.mbAutoClean = bAutoClean;
        pItem.mShgraph.mbAutoClean = bAutoClean;
        pItem.setGraphNo(nGraphNo);
        synchronized (this.mGraphListSelfFinish) {
            mGraphListSelfFinish.insertGraphItemWithNoOrder(pItem);
        }
    }

    /**
     * Same setup as insertSelfGraph2GraphList, but the shape is marked finished and the item goes
     * straight into the finished queue, so the next drawGraphics pass draws it and moves it to
     * history. The item is returned to the caller.
     */
    public GraphItem insertSelfGraph2FinishList(ShGraph pGraph, WBShareCommon.DrawType nType, int nGraphNo, int nGraphId, boolean bDelete, boolean bAutoClean) {
        GraphItem pItem = new GraphItem(mContext, mszDrawerName, nGraphNo, mdwLocalInterface, mdwLocalInterface, mSurface);
        pGraph.setFinish(true);
        pItem.mShgraph = pGraph;
        pItem.mnType = nType;

        if (WBShareCommon.DrawType.DT_HIGHLIGHTPEN == nType) {
            pItem.mShgraph.mnalpha = 100;
        } else {
            pItem.mShgraph.mnalpha = 255;
        }
        pItem.mnGraphID = nGraphId;
        pItem.mbDelete = bDelete;
        pItem.mbAutoClean = bAutoClean;
        pItem.mShgraph.mbAutoClean = bAutoClean;
        pItem.setGraphNo(nGraphNo);

        synchronized (this.mGraphListFinished) {
            mGraphListFinished.addGraphItem(pItem);
        }

        return pItem;
    }

    /**
     * Rebuilds mPacketArray from the remote lists before returning it.
     */
    public ArrayList<PACKET_INFO> getFeedBackPacketArray() {
        formPacektArray();
        return mPacketArray;
    }

    /**
     * The order matters. ListFinishPackets first learns the new number and works out which held
     * packets to discard; the items built from those packets are then removed from the remote
     * lists, the discard array is reset, and finally the finished queue is told the number.
     */
    public void setFinishNo(int nFinishNo) {
        mnFinishNo = nFinishNo;
        mListFinishPackets.setFinishNo(nFinishNo);
        if (mListFinishPackets.getDisCardFinishPacketCount() > 0) {
            ArrayList<PACKET_INFO> packetArray = mListFinishPackets.getDisCardPacketArray();
            removeDisGrardGraphItems(packetArray);
            mListFinishPackets.resetDisCardPacketArray();
        }

        mGraphListFinished.setFinishNo(nFinishNo);
    }

    public int getFinishNo() {
        return mnFinishNo;
    }

    /**
     * Only the two live lists and the self list are checked; the buffer and the finished queue do
     * not count.
     */
    public boolean isIsAllItemsFinished() {
        if (mGraphListOnce.getGraphCount() == 0 && mGraphListSecond.getGraphCount() == 0&&mGraphListSelfFinish.getGraphCount()==0) {
            return true;
        }

        return false;
    }

    /**
     * Draws each non-deleted item and rebuilds the list from those drawn. Deleted items are
     * dropped, and faded auto-clean items (timed out with alpha at most 5) are removed. On
     * removal, i and nCount both step back so the item that slid into the freed slot is still
     * visited. A null entry returns before setGraphList, which leaves the list as it was.
     */
    protected void drawGraphList(GraphList graphList, Bitmap bmpFixed, Bitmap bmpCanvas, Canvas canvasFixed, Canvas canvas, Rect rcClip) {
        int nCount = graphList.getGraphCount();

        ArrayList<GraphItem> arrayRemain = new ArrayList<GraphItem>();
        for (int i = 0; i < nCount; i++) {
            GraphItem pItem = graphList.getGraphByIndex(i);

            if (pItem == null) {
                Log.e("<<Annotation>>", "drawGraphList get graphitem erro");
                return;
            }

            if (pItem.mbAutoCleanTimeOut && pItem.mShgraph.mnalpha <= 5) {
                graphList.removeGraphItem(pItem);
                i--;
                nCount--;
            } else {
                if (!pItem.mbDelete) {
                    pItem.mShgraph.draw(bmpFixed, bmpCanvas, canvasFixed, canvas, rcClip, false);

                    arrayRemain.add(pItem);
                }
            }
        }

        graphList.setGraphList(arrayRemain);

    }

    /**
     * Walks the current page from newest to oldest and returns the first drawable item whose shape
     * owner matches IPAddr, or null. The walk stops early at a null entry.
     */
    public GraphItem getHistoryDrawItem(int IPAddr) {

        GraphItem item = null;
        int nCount = mGraphListHistory.getGraphCount();
        for (int i = nCount - 1; i >= 0; i--) {
            GraphItem pItem = mGraphListHistory.getGraphByIndex(i);
            if (pItem == null) {
                Log.e("<<Annotation>>", "GraphManager  getHistoryDrawItem  item is null ");
                break;
            }
            if (pItem.mShgraph != null && pItem.mShgraph.mdwOwnerIP == IPAddr && pItem.mShgraph.mbDrawable) {
                item = mGraphListHistory.getGraphByIndex(i);
                break;
            }
        }

        return item;
    }

    /**
     * Undoes the newest own step. The self list is searched first, newest first, skipping finished
     * auto-clean items; the first drawable item is moved to the redo list and returned. Otherwise
     * the newest drawable item on the current page is moved.
     */
    public GraphItem undoHistoryDrawItem() {

        GraphItem pItem;
        int num = mGraphListSelfFinish.getGraphCount();
        for (int i = num - 1; i >= 0; i--) {
            pItem = mGraphListSelfFinish.getGraphByIndex(i);
            if (pItem == null) {
                Log.e("<<Annotation>>", "GraphManager  getSelfDrawItem  item is null ");
            } else {
                if (pItem.mShgraph != null) {
                    if (pItem.mShgraph.mbFinish && pItem.mbAutoClean) {

                    } else if (pItem.mShgraph.mbDrawable) {
                        mGraphListSelfFinish.removeGraphItem(i);
                        mListRedo.add(pItem);
                        return pItem;
                    }
                }
            }
        }

        pItem = null;
        int nCount = mGraphListHistory.getGraphCount();
        for (int i = nCount - 1; i >= 0; i--) {
            GraphItem historyItem = mGraphListHistory.getGraphByIndex(i);
            if (historyItem == null) {
                Log.e("<<Annotation>>", "GraphManager  getHistoryDrawItem  item is null ");
            } else {
                if (historyItem.mShgraph != null) {
                    if (historyItem.mShgraph.mbDrawable) {
                        mListRedo.add(historyItem);
                        synchronized (this.mGraphListHistory) {
                            mGraphListHistory.removeGraphItem(i);
                        }
                        pItem = historyItem;
                        break;
                    }
                }
            }
        }
        // With nothing left to undo on this page: on page 0 the result is null; on a later page a
        // clear-screen marker is pushed to the redo list and returned, and the page itself is not
        // changed here.
        if (pItem == null) {
            if (mListFinishList.indexOf(mGraphListHistory) == 0) {
                pItem = null;
            } else {  // add  clear screen item to redo list
                pItem = new GraphItem(true);
                mListRedo.add(pItem);
            }

        }

        return pItem;
    }

    /**
     * Undoes a specific item by graph id and owner on the current page, moving it to the redo
     * list. A graphID of -1 instead pushes and returns a clear-screen marker; no match gives null,
     * and so does a null entry, which ends the search.
     */
    public GraphItem undoHistoryDrawItem(int graphID, int IPAddr) {
        GraphItem pItem = null;
        if (graphID != -1) {
            int nCount = mGraphListHistory.getGraphCount();
            for (int i = nCount - 1; i >= 0; i--) {
                pItem = mGraphListHistory.getGraphByIndex(i);
                if (pItem == null) {
                    Log.e("<<Annotation>>", "GraphManager  undoHistoryDrawItem getHistoryDrawItem  item is null ");
                    return null;
                }
                if (pItem.mShgraph != null) {
                    if (pItem.mShgraph.mdwOwnerIP == IPAddr && pItem.mShgraph.mbDrawable) {
                        if (pItem.getGraphID() == graphID) {
                            mListRedo.add(pItem);
                            synchronized (this.mGraphListHistory) {
                                mGraphListHistory.removeGraphItem(i);
                            }
                            return pItem;
                        }
                    }
                }
            }
            pItem = null;
        } else {  // add  clear screen item to redo list
            pItem = new GraphItem(true);
            mListRedo.add(pItem);
        }

        return pItem;
    }

    /**
     * Pops the newest redo entry. A clear-screen marker repeats the clear; a finished shape
     * returns to the current history page and an unfinished one to the self list. Entries are
     * expected to be non-null, since isMbCleanScreen is called before the null test. An empty
     * stack returns null.
     */
    public GraphItem redoHistoryDrawItem() {
        GraphItem pItem;
        if (mListRedo.size() < 1) {
            pItem = null;
        } else {
            pItem = mListRedo.remove(mListRedo.size() - 1);
            if (pItem.isMbCleanScreen()) {
                cleanScreen();
            } else if (pItem != null && pItem.mShgraph != null) {       // move back to history, not redo list
                if (pItem.mShgraph.mbFinish) {
                    synchronized (this.mGraphListHistory) {
                        mGraphListHistory.addGraphItem(pItem);
                    }
                } else {
                    mGraphListSelfFinish.addGraphItem(pItem);
                }
            }
        }
        return pItem;
    }

    /**
     * Searches the redo stack from newest to oldest for the entry with this owner interface and
     * graph id, and removes it. Each mismatch resets pItem, so an exhausted search ends with null.
     * A found item always goes back to the current history page, whatever its finish state, while
     * a clear-screen marker repeats the clear.
     */
    public GraphItem redoHistoryDrawItem(int id, int ip) {
        if (mListRedo.size() < 1) {
            return null;
        }

        GraphItem pItem = null;
        int num = mListRedo.size();
        for (int i = num - 1; i >= 0; i--) {

            pItem = mListRedo.get(i);
            if (pItem != null) {
                if (pItem.mdwOwnerInterface == ip) {
                    if (pItem.mnGraphID == id) {
                        mListRedo.remove(i);
                        break;
                    } else {
                        pItem = null;
                    }
                } else {
                    pItem = null;
                }
            }
        }

        if (pItem == null) {
            return null;
        }

        if (pItem.isMbCleanScreen()) {
            cleanScreen();
        } else {
            synchronized (this.mGraphListHistory) {
                mGraphListHistory.addGraphItem(pItem);
            }
        }
        return pItem;
    }

    public void cleanRedoList() {
        if (mListRedo.size() > 0) {
            mListRedo.clear();
        }
    }

    /**
     * True when an earlier page exists or the current page holds items; the self list is not
     * considered.
     */
    public boolean hasGraphItemLeftInAll() {

        int index = mListFinishList.indexOf(mGraphListHistory);
        int count = mGraphListHistory.getGraphCount();

        if (index > 0 || count > 0) {
            return true;
        }

        return false;
    }

    /**
     * True when the current page or the self list holds items.
     */
    public boolean hasGraphItemLeft() {
        int count = mGraphListHistory.getGraphCount();
        if (count > 0) {
            return true;
        } else {
            int num = mGraphListSelfFinish.getGraphCount();
            if (num > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean isRedoListHasItem() {
        int size = mListRedo.size();
        if (size > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns null both for a missing entry and for an entry without a shape.
     */
    public GraphItem getHistoryItem(int index) {
        GraphItem pItem = mGraphListHistory.getGraphByIndex(index);
        if (pItem == null || pItem.mShgraph == null) {
            Log.e("<<Annotation>>", "GraphManager  getHistoryDrawItem  item is null ");
            pItem = null;
        }
        return pItem;
    }

    public int getRedoListSize() {
        return mListRedo.size();
    }

    /**
     * Plain list access, so an index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public GraphItem getRedoItem(int index) {
        return mListRedo.get(index);
    }

    public int getListFinishedListSize() {
        return mListFinishList.size();
    }

    public FinishGraphList getListFinishListItem(int index) {
        return mListFinishList.get(index);
    }

    public int getHistoryListSize() {
        return mGraphListHistory.getGraphCount();
    }

    public int getFinishedListSize() {
        return mGraphListFinished.getGraphCount();
    }

    /**
     * Flattens the unfinished (own) items of every page, plus the whole self list, into one list,
     * separating pages with clear-screen markers. Pages whose last item is finished contribute
     * nothing but a possible marker. For example, pages [u1,u2], [], [u3] give M,u1,u2 from the
     * first page, M for the empty page and M,M,u3 for the third, so the result is M,u1,u2,M,M,u3
     * followed by the self items.
     */
    public GraphList getAllSelfFinishItems() {
        GraphList list = new GraphList();
        GraphItem pItem;
        int nCount = mListFinishList.size();
        for (int i = 0; i < nCount; i++) {
            FinishGraphList fList = mListFinishList.get(i);
            // A separator goes in before each page after output has begun, including before empty
            // pages.
            if(list.getGraphCount()>0){
                list.addGraphItem(new GraphItem(true));
            }
            int num = fList.getGraphCount();
            if(num<1){
                if(list.getGraphCount()==0){
                    list.addGraphItem(new GraphItem(true));
                }
                continue;
            }
            pItem = fList.getGraphByIndex(num-1);
            if(pItem == null||pItem.mShgraph == null){
                   continue;
            }
            if(pItem.mShgraph.mbFinish){
                continue;
            }
            for (int j = 0; j < num; j++) {
                pItem = fList.getGraphByIndex(j);
                if(pItem == null||pItem.mShgraph == null){
                    continue;
                }
                if(pItem.mShgraph.mbFinish){
                    continue;
                }
                // Leads the very first page's output with a marker, so the result always opens
                // with one once anything is added.
                if(list.getGraphCount() == 0&&j==0){
                    list.addGraphItem(new GraphItem(true));
                }
                list.addGraphItem(pItem);
            }
        }
        int num = mGraphListSelfFinish.getGraphCount();
        for (int i = 0; i < num; i++) {
            pItem = mGraphListSelfFinish.getGraphByIndex(i);
            list.addGraphItem(pItem);
        }

        return list;
    }

    /**
     * Copies references from mGraphListSecond, locking per element only; the count is read outside
     * the lock. getUnfinishedItems below does exactly the same.
     */
    public GraphList getUnfinishedItem() {
        GraphList list = new GraphList();
        int nCount = mGraphListSecond.getGraphCount();
        for (int i = 0; i < nCount; i++) {
            synchronized (this.mGraphListSecond) {
                list.addGraphItem(mGraphListSecond.getGraphByIndex(i));
            }
        }
        return list;
    }

    public GraphItem getFinishedItem(int index) {
        GraphItem pItem = mGraphListFinished.getGraphByIndex(index);
        if (pItem == null || pItem.mShgraph == null) {
            Log.e("<<Annotation>>", "GraphManager  getHistoryDrawItem  item is null ");
            pItem = null;
        }
        return pItem;
    }

    public int getSelfFinishListSize() {
        return mGraphListSelfFinish.getGraphCount();
    }

    /**
     * Drains the self list. Each step removes index 0 under the lock, so the list is empty
     * afterwards unless items are added meanwhile, and the caller then owns the returned items.
     */
    public GraphList getSelfFinishItems() {
        GraphList list = new GraphList();
        int nCount = mGraphListSelfFinish.getGraphCount();
        for (int i = 0; i < nCount; i++) {
            synchronized (this.mGraphListSelfFinish) {
                list.addGraphItem(mGraphListSelfFinish.removeGraphItem(0));
            }
        }

        return list;
    }

    public GraphList getUnfinishedItems() {
        GraphList list = new GraphList();
        int nCount = mGraphListSecond.getGraphCount();
        for (int i = 0; i < nCount; i++) {
            synchronized (this.mGraphListSecond) {
                list.addGraphItem(mGraphListSecond.getGraphByIndex(i));
            }
        }
        return list;
    }

    /**
     * Unlike drawGraphList, it never rebuilds the list. Deleted items stay in place undrawn, and
     * only faded auto-clean items are removed, with the same index step-back.
     */
    protected void drawSelfFinishGraphlist(GraphList graphList, Bitmap bmpFixed, Bitmap bmpCanvas, Canvas canvasFixed, Canvas canvas, Rect rcClip) {
        int nCount = graphList.getGraphCount();

        for (int i = 0; i < nCount; i++) {
            GraphItem pItem = graphList.getGraphByIndex(i);
            if (pItem == null) {
                Log.e("<<Annotation>>", "drawGraphList get graphitem erro");
                return;
            }
            if (!pItem.isDeleted()) {
                if (pItem.mbAutoCleanTimeOut && pItem.mShgraph.mnalpha <= 5) {
                    graphList.removeGraphItem(pItem);
                    i--;
                    nCount--;
                } else {
                    pItem.mShgraph.draw(bmpFixed, bmpCanvas, canvasFixed, canvas, rcClip, false);
                }
            }
        }

    }

    /**
     * Always takes index 0 and removes it, so nCount iterations consume the whole queue. Deleted
     * items are dropped undrawn. Drawn items pass true as the last draw argument, where the other
     * draw paths pass false. Items flagged for saving queue a save message first, then move to the
     * current history page.
     */
    protected void drawFinishGraphlist(GraphList graphList, Bitmap bmpFixed, Bitmap bmpCanvas, Canvas canvasFixed, Canvas canvas, Rect rcClip) {
        int nCount = graphList.getGraphCount();

        if (nCount > 0) {
            for (int i = 0; i < nCount; i++) {
                GraphItem pItem = graphList.getGraphByIndex(0);
                if (pItem == null) {
                    Log.e("<<Annotation>>", " GraphManager   drawFinishGraphlist  pItem  NULL  ");
                    return;
                }
                if (pItem.isDeleted()) {
                    graphList.removeGraphItem(pItem);
                } else {

                    if (pItem.mShgraph != null) {
                        ShGraph pGraph = pItem.mShgraph;
                        pGraph.draw(bmpFixed, bmpCanvas, canvasFixed, canvas, rcClip, true);
                    }

                    graphList.removeGraphItem(pItem);

                    if (pItem.mbNeedSave)                    //  queue the item's data for saving
                    {
                        BoardSaveMSG bsm = new BoardSaveMSG();
                        bsm.mDataType = Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal();
                        bsm.mGraphSaveItem = new GraphSaveItem();
                        bsm.mGraphSaveItem.getDataFromGraphItem(pItem);


                        mSurface.mListSave.add(bsm);
                    }


                    if (pItem.mShgraph != null) {
                        // Items whose shape owner is 0 are drawn but never reach history, so undo
                        // cannot find them.
                        if (pItem.mShgraph.mdwOwnerIP == 0) {
                            Log.e("<<Annotation>>", " GraphManager  drawFinishGraphlist  item IP is null  ");
                        } else {
                            synchronized (this.mGraphListHistory) {
                                mGraphListHistory.addGraphItem(pItem);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Draws every drawable shape on the current page into canvasFixed. Entries without a shape but
     * with special packet info are examined, and neither the background picture branch nor the
     * background colour branch draws anything.
     */
    public void drawHistoryGraphlist(Bitmap bmpFixed, Bitmap bmpCanvas, Canvas canvasFixed, Canvas canvas, Rect rcClip) {
        FinishGraphList graphList = mGraphListHistory;
        int nCount = graphList.getGraphCount();

        if (nCount > 0) {

            for (int i = 0; i < nCount; i++) {
                GraphItem pItem = graphList.getGraphByIndex(i);
                if (pItem == null || pItem.isDeleted()) {
                    continue;
                }
                if (pItem.mShgraph != null) {
                    if (pItem.mShgraph.mbDrawable) {
                        pItem.mShgraph.drawHistory(canvasFixed, rcClip);
                    }
                } else {
                    if (pItem.mSpecialPacketInfo != null) {
                        Protocol.ELCSB_PACKET pPacket = pItem.mSpecialPacketInfo.mPacket;

                        Protocol.ELCSB_GRAPHIC_PACKET pData = pPacket.mgraphPacket;
                        // background picture and colour packets are not drawn here
                        if (WBShareCommon.Data_Type.DATA_SETBKPIC.ordinal() == pData.mdwType) {

                        } else if (WBShareCommon.Data_Type.DATA_SETBKCLR.ordinal() == pData.mdwType) {

                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the drawable, non-deleted items of the finished queue onto the given canvas, clipped
     * by the shared update rectangle.
     */
    public void drawBaseBitmap(Canvas canvas) {
        int nCount = mGraphListFinished.getGraphCount();
        for (int i = 0; i < nCount; i++) {
            GraphItem pItem = mGraphListFinished.getGraphByIndex(i);
            if (pItem != null && pItem.mShgraph != null && pItem.mShgraph.mbDrawable && !pItem.mbDelete) {
                pItem.mShgraph.draw2Base(canvas, getUpdateRect());
            }
        }
    }

    /**
     * Same as drawBaseBitmap but over the current history page, for rebuilding the base image.
     */
    public void redrawBaseBitmap(Canvas canvas) {
        int nCount = mGraphListHistory.getGraphCount();
        for (int i = 0; i < nCount; i++) {
            GraphItem pItem = mGraphListHistory.getGraphByIndex(i);
            if (pItem != null && pItem.mShgraph != null && pItem.mShgraph.mbDrawable && !pItem.mbDelete) {
                pItem.mShgraph.draw2Base(canvas, getUpdateRect());
            }
        }
    }

    /**
     * Trims the current page to SbCanvas.HISTORYCOUNT items by removing the oldest and drawing
     * each into the given canvas. Removed items are painted permanently and leave the undo path;
     * with a limit of N and N+3 items, the three oldest are removed.
     */
    public void updateHistoryBitmap(Canvas canvas) {
        while (mGraphListHistory.getGraphCount() > SbCanvas.HISTORYCOUNT) {
            GraphItem pItem;
            synchronized (this.mGraphListHistory) {
                pItem = mGraphListHistory.getFirstGraphItem();
                mGraphListHistory.removeGraphItem(pItem);
            }
            if (pItem == null) {
                continue;
            }
            if (pItem.mShgraph != null) {
                pItem.mShgraph.drawHistory(canvas, pItem.mShgraph.getUpdateRect());
            }

        }
    }

    /**
     * Does nothing when both the current page and the self list are empty. Otherwise it moves the
     * self items onto the current page, dropping auto-clean ones, then makes the next page
     * current: it reuses an existing later page, or appends a new empty one. For example, pages
     * [P0] with P0 current become [P0, P1] with P1 current.
     */
    public void cleanScreen() {

        if (mGraphListHistory.getGraphCount() >= 1 || mGraphListSelfFinish.getGraphCount() >= 1) {
            // The index is taken before the self items move, and it stays valid because only the
            // page's contents change.
            int index = mListFinishList.indexOf(mGraphListHistory);
            int size = mListFinishList.size();

            int num = mGraphListSelfFinish.getGraphCount();

            GraphItem pItem;
            for (int i = 0; i < num; i++) {
                pItem = mGraphListSelfFinish.removeGraphItem(0);
                if (pItem != null) {
                    if (!pItem.mbAutoClean) { // auto clean items are not added to history list
                        mGraphListHistory.addGraphItem(pItem);
                    }
                }
            }


            // If mGraphListHistory is not in the list (index -1, as after reset), the second
            // branch holds because size-1 equals -1 only when the list is empty; it then appends a
            // new page.
            if (index < size - 1) {
                synchronized (this.mGraphListHistory) {
                    this.mGraphListHistory = mListFinishList.get(index + 1);
                }
            } else if (index == size - 1) {

                synchronized (this.mGraphListHistory) {
                    this.mGraphListHistory = new FinishGraphList();
                    mListFinishList.add(mGraphListHistory);
                }

            }

        }

    }

    /**
     * Drops every earlier page and the redo stack, empties the current page in place, and keeps it
     * as the only page at index 0. The self list is untouched.
     */
    public void cleanCSMsg() {
        mListRedo.clear();
        mListFinishList.clear();
        mGraphListHistory.mGraphArray.clear();
        mListFinishList.add(mGraphListHistory);

    }

    /**
     * Steps back to the previous page and discards the page being left, along with its items.
     * Walking the previous page newest first, it then moves unfinished items (own strokes that
     * cleanScreen placed there) to the front of the self list, stopping at the first finished
     * item. Inserting at 0 while walking backwards keeps their order: page [f1,s1,s2] becomes
     * [f1], with the self list starting s1,s2.
     */
    public void undoCleanScreen() {

        int index = mListFinishList.indexOf(mGraphListHistory);
        if (index <= 0) {

        } else {

            // The lock expression is evaluated before the reassignment, so the lock held is the
            // page being abandoned.
            synchronized (this.mGraphListHistory) {
                this.mGraphListHistory = mListFinishList.get(index - 1);
                mListFinishList.remove(index);
                int nCount = mGraphListHistory.getGraphCount();
                for (int i = nCount - 1; i >= 0; i--) {
                    GraphItem pItem = mGraphListHistory.getGraphByIndex(i);
                    if (pItem != null && pItem.mShgraph != null) {
                        if (pItem.mShgraph.mbFinish) {
                            return;
                        } else {
                            mGraphListHistory.removeGraphItem(i);
                            mGraphListSelfFinish.addGraphItem(0, pItem);
                        }
                    }
                }

            }
        }

    }

    /**
     * True when the current page has an earlier page before it.
     */
    public boolean isUndoCleanScreenEnable() {

        int index = mListFinishList.indexOf(mGraphListHistory);
        if (index <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Collects the packets of every remote item in order: mGraphListOnce, mGraphListSecond, then
     * the buffer, which is read without a lock.
     */
    protected void formPacektArray() {
        mPacketArray.clear();

        synchronized (this.mGraphListOnce) {
            appendPacketArray(mPacketArray, mGraphListOnce);
        }

        synchronized (this.mGraphListSecond) {
            appendPacketArray(mPacketArray, mGraphListSecond);
        }

        appendPacketArray(mPacketArray, mGraphBuffer);
    }

    /**
     * Removal from the buffer happens after the insert, and items without a shape stay buffered.
     */
    protected void moveTheGraphItemFromBuf2DrawList(GraphItem pItem) {
        if (pItem != null && pItem.mShgraph != null) {
            insertGraphItem2DrawList(pItem);
            mGraphBuffer.removeGraphItem(pItem);
        }
    }

    /**
     * Applies the current name and icon settings. Only the listed draw types are inserted into
     * mGraphListSecond; other types are inserted nowhere, and because the caller then removes them
     * from the buffer they end up in neither list.
     */
    protected void insertGraphItem2DrawList(GraphItem pItem) {
        pItem.showDrawerIcon(mbDisIcon);
        pItem.showDrawerName(mbDisName);
        switch (pItem.mnType) {
            case DT_NORMALPEN:
            case DT_ERASER:
            case DT_HIGHLIGHTPEN:
            case DT_LINE:
            case DT_ELLIPSE:
            case DT_RECTANGLE:
            case DT_6SIDES:
            case DT_5STARS:
            case DT_6STARS:
            case DT_DRAW_TEXT:
            case DT_LINE_ARROW:
            case DT_LINE_DARROW: {
                synchronized (this.mGraphListSecond) {
                    mGraphListSecond.insertGraphItem(pItem);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * For each item with a shape, copies its dealt and pending packets and recomputes every
     * packet's mnPacketSize as the sum of header sizes plus its body. The copy holds the same
     * packet objects, so sizes and compressed data are written into the item's own packets.
     * Results are appended to mPacketArray directly; the only caller passes that same list. The
     * loop stops at the first null item.
     */
    protected void appendPacketArray(ArrayList<PACKET_INFO> parray, GraphList graphList) {
        int nCount = graphList.getGraphCount();

        for (int i = 0; i < nCount; i++) {
            GraphItem pItem = graphList.getGraphByIndex(i);
            if (pItem == null) {
                break;
            } else {
                if (pItem.mShgraph != null) {
                    ArrayList<PACKET_INFO> picarray = new ArrayList<PACKET_INFO>();
                    picarray.addAll(pItem.mDealedPacketArray);
                    picarray.addAll(pItem.mPacketArray);


                    for (int j = 0; j < picarray.size(); j++) {

                        Protocol.ELCSB_PACKET packet = picarray.get(j).mPacket;

                        if (packet.mgraphPacket != null) {
                            // A background picture is compressed once per item. The output buffer
                            // is sized to the uncompressed length, the data is swapped only when
                            // the returned size differs, and the packet size then counts the
                            // compressed length.
                            if (packet.mgraphPacket.mSetBkPicPacket != null && !pItem.hasCompressed()) {
                                pItem.setCompress(true);
                                byte[] dataCompress =new byte[packet.mgraphPacket.mSetBkPicPacket.mnUnCompressSize];
                                packet.mgraphPacket.mSetBkPicPacket.mnCompressSize = AnnotationJNIBinder.JNIJTCCompress(packet.mgraphPacket.mSetBkPicPacket.mData,dataCompress,2);

                                if(packet.mgraphPacket.mSetBkPicPacket.mnCompressSize != packet.mgraphPacket.mSetBkPicPacket.mnUnCompressSize){
                                    packet.mgraphPacket.mSetBkPicPacket.mData = dataCompress;
                                }

                                packet.mnPacketSize = Protocol.ELCSB_GRAPHIC_PACKET.size() + Protocol.ELCSB_SETBKPIC_PACKET.size()
                                        + Protocol.ELCSB_PACKET.size() + packet.mgraphPacket.mSetBkPicPacket.mnCompressSize;

                            }
                            // Only the first non-null sub-packet in this chain sets the size. A
                            // picture packet whose other sub-packets are all null keeps the size
                            // set just above.
                            if (packet.mgraphPacket.mMiddlePacket != null) {
                                packet.mnPacketSize = Protocol.ELCSB_GRAPHIC_PACKET.size() + Protocol.ELCSB_MIDDLE_PACKET.size()
                                        + Protocol.ELCSB_PACKET.size();
                            } else if (packet.mgraphPacket.mbeginPacket != null) {
                                packet.mnPacketSize = Protocol.ELCSB_GRAPHIC_PACKET.size() + Protocol.ELCSB_BEGIN_PACKET.size()
                                        + Protocol.ELCSB_PACKET.size();
                            } else if (packet.mgraphPacket.mcomMiddlePacket != null) {
                                packet.mnPacketSize = Protocol.ELCSB_GRAPHIC_PACKET.size() + Protocol.ELCSB_COMPRESS_MIDDLE_PACKET.size()
                                        + Protocol.ELCSB_PACKET.size();
                            } else if (packet.mgraphPacket.msetWidthPacket != null) {
                                packet.mnPacketSize = Protocol.ELCSB_GRAPHIC_PACKET.size() + Protocol.ELCSB_SETWIDTH_PACKET.size()
                                        + Protocol.ELCSB_PACKET.size();
                            } else if (packet.mgraphPacket.msetclrPacket != null) {
                                packet.mnPacketSize = Protocol.ELCSB_GRAPHIC_PACKET.size() + Protocol.ELCSB_SETCLR_PACKET.size()
                                        + Protocol.ELCSB_PACKET.size();
                            } else if (packet.mgraphPacket.mfinishPacket != null) {
                                packet.mnPacketSize = Protocol.ELCSB_GRAPHIC_PACKET.size() + Protocol.ELCSB_FINISH_PACKET.size()
                                        + Protocol.ELCSB_PACKET.size();
                            } else if (packet.mgraphPacket.mHWBMiddlePacket != null) {
                                packet.mnPacketSize = Protocol.ELCSB_GRAPHIC_PACKET.size() + Protocol.ELCSB_HWB_MIDDLE_PACKET.size()
                                        + Protocol.ELCSB_PACKET.size();
                            }
                        }

                    }

                    mPacketArray.addAll(picarray);
                } else {
                    mPacketArray.addAll(pItem.mDealedPacketArray);
                    mPacketArray.addAll(pItem.mPacketArray);
                }
            }
        }
    }

    /**
     * Queues the item under the finished queue's lock so that drawGraphics draws it once on its
     * next pass.
     */
    protected void putGraphItemToFinishList(GraphItem pItem) {
        synchronized (this.mGraphListFinished) {
            mGraphListFinished.addGraphItem(pItem);
        }
    }

    /**
     * Remote packets go to processSpecialGraph for a background picture type and to
     * processNormalGraph otherwise. Own packets act here only when they are finish packets.
     */
    protected void processPacket(Protocol.ELCSB_PACKET pPacket) {
        Protocol.ELCSB_GRAPHIC_PACKET pData = pPacket.mgraphPacket;

        if (pPacket.mdwIpAddress != mdwLocalInterface) {
            if (WBShareCommon.Data_Type.DATA_SETBKPIC.ordinal() != pData.mdwType) {
                processNormalGraph(pPacket);
            } else {
                processSpecialGraph(pPacket);
            }
        } else {
            if (pPacket.mbFinish)//finished
            {
                // The surface is told about the finish echo before any lookup, even when no
                // matching item is found below.
                mSurface.receiveSelfGraph(pPacket.mnGraphID);

                boolean mbSelfFinish = true;
                GraphItem pItem;

                synchronized (this.mGraphListSelfFinish) {
                    // Own items are matched by graph number here, while the fallback searches
                    // below match by graph id and owner.
                    pItem = mGraphListSelfFinish.getGraphItemByGraphNo(pPacket.mnGraphNo);
                }

                if (pItem != null) {
                    if (pItem.mShgraph == null) {
                        return;
                    }
                    // Auto-clean items stay in the self list so they keep drawing while they fade
                    // out.
                    if (!pItem.mbAutoClean) {
                        synchronized (this.mGraphListSelfFinish) {
                            mGraphListSelfFinish.removeGraphItem(pItem);
                        }
                    }
                } else {
                    // not in the self list: look in the redo list, then in older history lists
                    mbSelfFinish = false;
                    // An item that is missing from the self list may already have been undone, or
                    // moved to an older page by cleanScreen. It still receives the packet but is
                    // not queued for drawing, because mbSelfFinish is false.
                    pItem = findGraphItemInRedoList(mdwLocalInterface, pPacket.mnGraphID);

                    if (pItem != null) {
                        if (pItem.mShgraph == null) {
                            return;
                        }
                    } else {
                        pItem = findGraphItemInListHistoryList(mdwLocalInterface, pPacket.mnGraphID);
                        if (pItem != null) {
                            if (pItem.mShgraph == null) {
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                }

                if (pItem != null) {
                    pItem.addPacket(pPacket);
                    if (!pItem.mbAutoClean) {
                        if (mbSelfFinish) {
                            putGraphItemToFinishList(pItem);
                        }
                    } else {
                        pItem.startAutoCleanTimer();
                    }

                    // The rectangle is merged into the shared update area and posted to the
                    // preview handler, then the item's own rectangle is reset for the next packet.
                    this.mrcUpdate.union(pItem.getUpDateRect());

                    Message msg=new Message();

                    msg.what=SbCanvas.REFRESH_CANVAS;

                    msg.obj=pItem.getUpDateRect();

                    mSurface.mPreViewHandler.sendMessage(msg);


                    pItem.resetUpdateRect();
                }

            }
        }

    }

    /**
     * Linear search of the redo stack, oldest first, by owner interface and graph id. Entries are
     * read without a null check.
     */
    private GraphItem findGraphItemInRedoList(int ip, int graphId) {
        GraphItem pItem = null;
        int num = mListRedo.size();
        for (int i = 0; i < num; i++) {

            pItem = mListRedo.get(i);
            if (pItem.mdwOwnerInterface == ip && pItem.mnGraphID == graphId) {
                return pItem;
            }

        }

        return null;
    }

    /**
     * Searches pages newest first, then the self list, then the redo list, matching graph id and
     * owner interface. Entries with no item or no shape, other than clean-screen markers, are
     * removed from their lists as the search passes them.
     */
    public GraphItem findGraphItem(int ip, int graphId) {
        GraphItem pItem = null;

        for (int i = mListFinishList.size() - 1; i >= 0; i--) {
            FinishGraphList list = mListFinishList.get(i);
            for (int j = list.getGraphCount() - 1; j >= 0; j--) {
                pItem = list.getGraphByIndex(j);
                // Removing while walking backwards leaves the lower, unvisited indices unchanged.
                if (pItem == null || pItem.mShgraph == null) {
                    list.removeGraphItem(j);
                    continue;
                }
                if (pItem.mnGraphID == graphId && pItem.mdwOwnerInterface == ip) {
                    return pItem;
                }
            }
        }

        int num = mGraphListSelfFinish.getGraphCount();
        for (int i = 0; i < num; i++) {
            pItem = mGraphListSelfFinish.getGraphByIndex(i);
            if (pItem == null || pItem.mShgraph == null) {
                mGraphListSelfFinish.removeGraphItem(i);
                i--;
                num--;
                continue;
            }
            if (pItem.mnGraphID == graphId && pItem.mdwOwnerInterface == ip) {
                return pItem;
            }
        }

        num = mListRedo.size();
        for (int i = 0; i < num; i++) {
            pItem = mListRedo.get(i);
            if (pItem == null || pItem.mShgraph == null) {
                // Clean-screen markers have no shape but are kept, so the redo stack keeps its
                // clear steps.
                if (pItem == null || !pItem.isMbCleanScreen()) {
                    mListRedo.remove(i);
                    i--;
                    num--;
                }
                continue;
            }
            if (pItem.mnGraphID == graphId && pItem.mdwOwnerInterface == ip) {
                return pItem;
            }
        }


        pItem = null;

        return pItem;
    }

    /**
     * Searches every page except the last one in mListFinishList, newest first, by owner interface
     * and graph id. It returns null at the first finished item, so only the run of unfinished
     * items at the end of the second-to-last page is searched, and earlier pages only when that
     * page holds no finished item.
     */
    private GraphItem findGraphItemInListHistoryList(int ip, int graphId) {
        for (int i = mListFinishList.size() - 2; i >= 0; i--) {
            FinishGraphList list = mListFinishList.get(i);
            for (int j = list.getGraphCount() - 1; j >= 0; j--) {
                GraphItem pItem = list.getGraphByIndex(j);
                if (pItem == null || pItem.mShgraph == null) {
                    list.removeGraphItem(j);
                    continue;
                }
                if (pItem.mShgraph.mbFinish) {
                    return null;
                }
                if (pItem.mdwOwnerInterface == ip && pItem.mnGraphID == graphId) {
                    return pItem;
                }
            }
        }

        return null;
    }

    /**
     * Replays server-side undo, redo and draw records. Undo records gather in mGraphListTemp until
     * a graph id of -1 arrives, which turns them into a page. For example, temp [a,b] and pages
     * [H] become [T(a,b), H], with a new empty temp list. Redo records, including clear-screen
     * markers, are pushed onto the redo stack, and draw records go straight onto the current
     * history page.
     */
    public void processRecoverPacket(Protocol.ANNO_CMD_PACKET packet) {

        if (packet.mRecoveryPacket.nType == Protocol.ANNO_RECOVERY_TYPE.ANNO_RECOVERY_UNDO.ordinal()) {

            if (packet.mRecoveryPacket.nGraphID == -1) {   // clear screen: close the collected list before the history list
                mListFinishList.remove(mGraphListHistory);
                mListFinishList.add(mGraphListTemp);
                mListFinishList.add(mGraphListHistory);
                mGraphListTemp = new FinishGraphList();
            } else {
                GraphItem pItem = new GraphItem(this.mContext, "teacher", packet.mRecoveryPacket.nGraphID, mdwLocalInterface, packet.mRecoveryPacket.nIpAddr, mSurface);
                pItem.processRecoverPacket(packet.mRecoveryPacket);

                synchronized (this.mGraphListTemp) {
                    mGraphListTemp.addGraphItem(pItem);
                }
            }
        } else if (packet.mRecoveryPacket.nType == Protocol.ANNO_RECOVERY_TYPE.ANNO_RECOVERY_REDO.ordinal()) {
            GraphItem pItem;
            if (packet.mRecoveryPacket.nGraphID == -1) {   // add  clear screen item to redo list
                pItem = new GraphItem(true);
            } else {
                pItem = new GraphItem(this.mContext, "teacher", packet.mRecoveryPacket.nGraphID, mdwLocalInterface, packet.mRecoveryPacket.nIpAddr, mSurface);
            }
            pItem.processRecoverPacket(packet.mRecoveryPacket);

            synchronized (mListRedo) {
                mListRedo.add(pItem);
            }

        } else if (packet.mRecoveryPacket.nType == Protocol.ANNO_RECOVERY_TYPE.ANNO_RECOVERY_DRAW.ordinal()) {

            GraphItem pItem = new GraphItem(this.mContext, "teacher", packet.mRecoveryPacket.nGraphID, mdwLocalInterface, packet.mRecoveryPacket.nIpAddr, mSurface);
            pItem.processRecoverPacket(packet.mRecoveryPacket);

            synchronized (mGraphListHistory) {
                mGraphListHistory.addGraphItem(pItem);
            }
        }

        // Restarting the timer collapses a series of recovery packets into one refresh.
        if (mRecoveryURCTimer != null) {
            mRecoveryURCTimer.cancel();
        }

        mRecoveryURCTimer = new Timer();
        // Runs on the Timer's own thread. It refreshes the undo/redo/clear status, asks the
        // surface to draw history, posts a canvas refresh through the handler, and rebuilds the
        // base bitmap.
        mRecoveryURCTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                mSurface.refreshURCStatus();

                mSurface.setMbDrawHistory(true);

                mSurface.mPreViewHandler.sendEmptyMessage(SbCanvas.REFRESH_CANVAS);

                mSurface.reDrawBaseBitmap();
            }

        }, 500);


    }

    /**
     * Only draw records are handled. Each one is queued for saving when flagged, added to the
     * current page, and followed by an immediate refresh; the delayed timer then only refreshes
     * the undo/redo/clear status.
     */
    public void processReconnectPacket(Protocol.ANNO_CMD_PACKET packet) {
        if (packet.mRecoveryPacket.nType == Protocol.ANNO_RECOVERY_TYPE.ANNO_RECOVERY_DRAW.ordinal()) {
            GraphItem pItem = new GraphItem(this.mContext, "teacher", packet.mRecoveryPacket.nGraphID, mdwLocalInterface, packet.mRecoveryPacket.nIpAddr, mSurface);
            pItem.processRecoverPacket(packet.mRecoveryPacket);

            if (pItem.mbNeedSave) {
                BoardSaveMSG bsm = new BoardSaveMSG();
                bsm.mDataType = Protocol.ANNO_DATA_TYPE.ANNO_DATA.ordinal();
                bsm.mGraphSaveItem = new GraphSaveItem();
                bsm.mGraphSaveItem.getDataFromGraphItem(pItem);

                mSurface.mListSave.add(bsm);
            }

            synchronized (mGraphListHistory) {
                mGraphListHistory.addGraphItem(pItem);
            }

            mSurface.setMbDrawHistory(true);

            mSurface.mPreViewHandler.sendEmptyMessage(SbCanvas.REFRESH_CANVAS);
        }

        if (mRecoveryURCTimer != null) {
            mRecoveryURCTimer.cancel();
        }

        mRecoveryURCTimer = new Timer();
        mRecoveryURCTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                mSurface.refreshURCStatus();
            }

        }, 500);
    }

    /**
     * Rebuilds a saved item for the local interface and appends it to the current page without
     * taking the page's lock.
     */
    public void processRecoveryItem(GraphSaveItem item) {

        if (item != null) {
            GraphItem pItem = item.getGraphItem(mContext, mdwLocalInterface, mSurface);

            mGraphListHistory.addGraphItem(pItem);
        }
    }

    /**
     * The items built from discarded packets are dropped from all three remote lists; only the two
     * live lists are locked.
     */
    protected void removeDisGrardGraphItems(ArrayList<PACKET_INFO> packetArray) {
        synchronized (this.mGraphListOnce) {
            mGraphListOnce.removeDiscardGraphItems(packetArray);
        }

        synchronized (this.mGraphListSecond) {
            mGraphListSecond.removeDiscardGraphItems(packetArray);
        }

        mGraphBuffer.removeDiscardGraphItems(packetArray);
    }

    /**
     * Finds the item for a remote packet by graph id, looking in mGraphListOnce, then
     * mGraphListSecond, then the buffer, and creating a buffered item owned by the sender when
     * none exists. Once the item has a shape it moves into the draw list. Every branch leaves
     * pItem non-null, so the finish handling below can use it directly.
     */
    protected void processNormalGraph(Protocol.ELCSB_PACKET pPacket) {
        GraphItem pItem;

        synchronized (this.mGraphListOnce) {
            pItem = mGraphListOnce.getGraphItem(pPacket.mnGraphID);
        }
        if (pItem != null) {
            pItem.addPacket(pPacket);
        } else {
            synchronized (this.mGraphListSecond) {
                pItem = mGraphListSecond.getGraphItem(pPacket.mnGraphID);
            }

            if (pItem != null) {
                pItem.addPacket(pPacket);
            } else {
                pItem = mGraphBuffer.getGraphItem(pPacket.mnGraphID);
                if (pItem != null) {
                    pItem.addPacket(pPacket);

                    if (pItem.mShgraph != null) // move the graph from buffer to draw list
                    {
                        moveTheGraphItemFromBuf2DrawList(pItem);
                    }
                } else {
                    pItem = new GraphItem(this.mContext, mszDrawerName, pPacket.mnGraphID, mdwLocalInterface, pPacket.mdwIpAddress, mSurface);
                    pItem.setCanvasSize(mcsCanvas);
                    pItem.addPacket(pPacket);
                    mGraphBuffer.insertGraphItem(pItem);

                    if (pItem.mShgraph != null) {
                        moveTheGraphItemFromBuf2DrawList(pItem);
                    }
                }
            }
        }

        if (pPacket.mbFinish) {

            // A finished remote shape clears the redo stack, turns redo off and undo and clear-all
            // on, and queues the item for its one-time draw. Auto-clean items instead start their
            // fade timer.
            if (!pItem.mbAutoClean) {
                if (mListRedo.size() > 0) {
                    mListRedo.clear();
                }
                mSurface.setMbRedoEnable(false);
                mSurface.setMbUndoEnable(true);
                mSurface.setMbCleanallEnable(true);
                putGraphItemToFinishList(pItem);
            } else {
                pItem.startAutoCleanTimer();
            }


            synchronized (this.mGraphListOnce) {
                mGraphListOnce.removeGraphItem(pItem);
            }

            synchronized (this.mGraphListSecond) {

                // Auto-clean items stay in mGraphListSecond so drawGraphList keeps drawing them
                // until their alpha drops to 5 or less.
                if (!pItem.mbAutoClean) {
                    mGraphListSecond.removeGraphItem(pItem);
                }
            }
        }

        if (pItem != null) {
            this.mrcUpdate.union(pItem.getUpDateRect());


            Message msg=new Message();

            msg.what=SbCanvas.REFRESH_CANVAS;

            msg.obj=pItem.getUpDateRect();

            mSurface.mPreViewHandler.sendMessage(msg);


            pItem.resetUpdateRect();
        }
    }

    /**
     * Every background picture or colour packet builds a new item, which is queued for drawing
     * unless it is auto-clean. The update rectangle is merged, but no refresh message is posted
     * here.
     */
    protected void processSpecialGraph(Protocol.ELCSB_PACKET pPacket) {
        Protocol.ELCSB_GRAPHIC_PACKET pData = pPacket.mgraphPacket;

        if (WBShareCommon.Data_Type.DATA_SETBKPIC.ordinal() == pData.mdwType || WBShareCommon.Data_Type.DATA_SETBKCLR.ordinal() == pData.mdwType) {
            GraphItem pItem = new GraphItem(this.mContext, mszDrawerName, pPacket.mnGraphID, mdwLocalInterface, pPacket.mdwIpAddress, mSurface);
            pItem.setCanvasSize(mcsCanvas);
            pItem.addPacket(pPacket);

            if (!pItem.mbAutoClean) {
                putGraphItemToFinishList(pItem);
            }

            if (pItem != null) {
                this.mrcUpdate.union(pItem.getUpDateRect());
                pItem.resetUpdateRect();
            }

        }
    }

    /**
     * Frees the items of every working list and of the current page, and clears the held packets.
     * Earlier pages and the redo stack are left as they are.
     */
    public void resetAllGraphItems() {
        synchronized (mGraphBuffer) {
            mGraphBuffer.freeAllGraphItems();
        }
        synchronized (mGraphListOnce) {
            mGraphListOnce.freeAllGraphItems();
        }
        synchronized (mGraphListSecond) {
            mGraphListSecond.freeAllGraphItems();
        }
        synchronized (mGraphListSelfFinish) {
            mGraphListSelfFinish.freeAllGraphItems();
        }
        synchronized (mGraphListFinished) {
            mGraphListFinished.freeAllGraphItems();
        }
        synchronized (mGraphListHistory) {
            mGraphListHistory.freeAllGraphItems();
        }

        mListFinishPackets.fressAllGraphics();
        mPacketArray.clear();
    }

    public void resetGraphListSecondItems() {
        synchronized (mGraphListSecond) {
            mGraphListSecond.freeAllGraphItems();
        }
    }

    public void resetSelfGraphItems() {
        synchronized (mGraphListSelfFinish) {
            mGraphListSelfFinish.freeAllGraphItems();
        }
    }

    public void resetHistoryGraphItems() {
        synchronized (mGraphListHistory) {
            mGraphListHistory.freeAllGraphItems();
        }
    }

    public void resetUnfinishNetworkGraphItems() {
        synchronized (mGraphBuffer) {
            mGraphBuffer.freeAllGraphItems();
        }
        synchronized (mGraphListOnce) {
            mGraphListOnce.freeAllGraphItems();
        }
        synchronized (mGraphListSecond) {
            mGraphListSecond.freeAllGraphItems();
        }
    }

    /**
     * Clears the page list without adding a page back, so mGraphListHistory is no longer in it and
     * its index is -1. Index checks such as isUndoCleanScreenEnable then return false until a page
     * list is set again. The canvas size fields are zeroed in place, which also changes the CSize
     * object last passed to setCanvasSize.
     */
    public void reset() {
        resetAllGraphItems();
        mListFinishList.clear();
        mbDisName = false;
        mbDisIcon = false;

        mnFinishNo = 0;
        mrcUpdate.setEmpty();
        mdwLocalInterface = 0;
        mszDrawerName = null;
        mcsCanvas.cx = 0;
        mcsCanvas.cy = 0;
    }


    /**
     * Hands the page list and redo stack to the returned info and starts again with one empty page
     * and an empty redo stack; the live and self lists stay as they are.
     */
    public CanvasSaveInfo upLoadGraphs() {
        CanvasSaveInfo info = new CanvasSaveInfo();

        info.mListFinishList = this.mListFinishList;
        info.mListRedo = this.mListRedo;
        mListRedo = new ArrayList<GraphItem>();
        mListFinishList = new ArrayList<FinishGraphList>();
        mGraphListHistory = new FinishGraphList();
        mListFinishList.add(mGraphListHistory);

        return info;
    }

    /**
     * Adopts a page list saved by upLoadGraphs. A null info or list leaves the current state
     * unchanged, and the redo stack is replaced only when the info carries one.
     */
    public void downLoadGraphs(CanvasSaveInfo info) {

        if (info == null) {
            Log.w("download", "CanvasSave Info  null");
            return;
        }

        ArrayList<FinishGraphList> list = info.mListFinishList;

        if (list == null) {
            Log.w("download", "list null");
            return;
        }

        mListFinishList = list;
        mGraphListHistory = list.get(list.size() - 1);//  history list always be latest finish list.

        if (info.mListRedo != null) {

            mListRedo = info.mListRedo;
        }


    }

    public interface IGraphManagerCallBack
    {
        void setHasDrawSymbol(boolean b);

        void insertPicture(Bitmap bmpCapture, int nLeft, int nTop);

        void setBkPicByPacket(Protocol.ELCSB_SETBKPIC_PACKET setBkPicPacket);

        void resetToRgnSelection();
    }
}
