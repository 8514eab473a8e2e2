/*
 * Keeps the graph items of a drawing in one list and finds them by graph ID, graph number, owner
 * IP or index, each lookup scanning from the front and returning null when nothing fits.
 * insertGraphItem keeps the list in ascending ID order, while insertGraphItemWithNoOrder and both
 * addGraphItem methods place items without checking IDs. removeDiscardGraphItems drops the graphs
 * named by a packet list and also removes the matching packets from that list.
 * setGraphItemsCanvasSize passes one canvas size to every item.
 */
package belrenor.ux.annotation.graph;

import java.util.ArrayList;

import belrenor.ux.annotation.CSize;
import belrenor.ux.annotation.PACKET_INFO;

public class GraphList {

    /**
     * 图列表
     */
    protected ArrayList<GraphItem> mGraphArray = new ArrayList<>();

    public int getGraphCount() {
        return this.mGraphArray.size();
    }

    /**
     * 获取第一个GraphItem元素
     */
    public GraphItem getFirstGraphItem() {
        GraphItem graphitem = null;
        // An empty list gives null rather than throwing.
        if (this.mGraphArray.size() > 0) {
            graphitem = this.mGraphArray.get(0);
        }
        return graphitem;
    }

    /**
     * 通过图ID 搜索图形
     *
     * @param nGraphID 需要查找的图形ID
     * @return 图形
     */
    public GraphItem getGraphItem(int nGraphID) {
        GraphItem graphitem = null;
        int nCount = this.mGraphArray.size();
        for (int i = 0; i < nCount; i++) {
            // The first match in list order wins, so with duplicate IDs the earliest item is
            // returned.
            if (this.mGraphArray.get(i).getGraphID() == nGraphID) {
                graphitem = this.mGraphArray.get(i);
                break;
            }
        }
        return graphitem;
    }

    /**
     * 通过图ID 和主人屏幕IP 搜索图形
     */
    public GraphItem getGraphItem(int nGraphID, int ip) {
        GraphItem graphitem = null;
        int nCount = this.mGraphArray.size();
        for (int i = 0; i < nCount; i++) {
            // The item that has both the ID and an mShgraph.mdwOwnerIP equal to ip is returned at
            // once. If items have the ID but none has that IP, the last item with the ID is
            // returned. The result is null only when no ID matches.
            if (this.mGraphArray.get(i).getGraphID() == nGraphID) {
                graphitem = this.mGraphArray.get(i);
                if (graphitem.mShgraph.mdwOwnerIP == ip) {
                    return graphitem;
                }
            }
        }
        return graphitem;
    }

    /**
     * 设置GraphArray
     *
     * @param gpharray 图列表
     */
    public void setGraphList(ArrayList<GraphItem> gpharray) {
        // The old list object is emptied before the given list is taken by reference, so later
        // inserts and removals act on the caller's list.
        this.mGraphArray.clear();
        this.mGraphArray = gpharray;
    }

    /**
     * 插入新的graph
     *
     * @param pItem 需要被载入到mGraphArray列表的图形
     */
    public void insertGraphItem(GraphItem pItem) {
        // Keeps ascending ID order. An item goes before the head if its ID is below the first ID
        // and after the tail if it is above the last. Otherwise it goes between the first
        // neighbours whose IDs bracket it. Example: IDs [2,5,9] and a new ID 7 give index 2, so
        // the list becomes [2,5,7,9]. An ID equal to one already present passes none of the strict
        // comparisons, so that item is not added.
        int nCount = this.mGraphArray.size();
        if (nCount == 0) {
            this.mGraphArray.add(pItem);// 无图列表，直接在图列表的开头插入
        } else {
            if (pItem.getGraphID() < this.mGraphArray.get(0).getGraphID()) {
                this.mGraphArray.add(0, pItem);//直接添加到mGraphArray列表的开头
            } else {
                if (pItem.getGraphID() > this.mGraphArray.get(nCount - 1).getGraphID()) {
                    this.mGraphArray.add(nCount, pItem); //直接添加到mGraphArray列表的末尾
                } else {
                    for (int i = 0; i < (nCount - 1); i++) {
                        if (pItem.getGraphID() > this.mGraphArray.get(i).getGraphID()
                                && pItem.getGraphID() < this.mGraphArray.get(i + 1).getGraphID()) {
                            this.mGraphArray.add(i + 1, pItem);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 插入新的graph
     */
    public void insertGraphItemWithNoOrder(GraphItem pItem) {
        // insertGraphItem only compares against the first, last and neighbouring IDs, so it
        // assumes an ascending list; appending here does not keep that order.
        this.mGraphArray.add(pItem);
    }

    /**
     * 用索引获取GraphItem实例
     */
    public GraphItem getGraphByIndex(int nIndex) {
        GraphItem mGp = null;
        // Out-of-range indexes, negatives included, return null instead of throwing.
        if (nIndex >= 0 && nIndex < this.mGraphArray.size()) {
            mGp = this.mGraphArray.get(nIndex);
        }
        return mGp;
    }

    /**
     * 通过图形编号搜索图形
     */
    public GraphItem getGraphItemByGraphNo(int nGraphNo) {
        GraphItem me = null;
        int nCount = this.mGraphArray.size();
        for (int i = 0; i < nCount; i++) {
            // Matches on getGraphNo rather than the graph ID.
            if (this.mGraphArray.get(i).getGraphNo() == nGraphNo) {
                me = this.mGraphArray.get(i);
                break;
            }
        }
        return me;
    }

    /**
     * 移除mGraphArray中指定图形
     */
    public void removeGraphItem(GraphItem pItem) {
        int nCount = this.mGraphArray.size();
        for (int i = 0; i < nCount; i++) {
            // Compares by reference, not equals, and removes at most one occurrence; an item not
            // in the list leaves it unchanged.
            if (this.mGraphArray.get(i) == pItem) {
                this.mGraphArray.remove(i);
                break;
            }
        }
    }

    /**
     * 移除指定索引的GraphItem实例
     */
    public GraphItem removeGraphItem(int index) {
        // Unlike getGraphByIndex, this passes the index straight to ArrayList.remove, which throws
        // IndexOutOfBoundsException when the index is out of range.
        return mGraphArray.remove(index);
    }

    public void freeAllGraphItems() {
        this.mGraphArray.clear();
    }

    /**
     * 添加Graph实例，将该实例添加至mGraphArray列表
     */
    public void addGraphItem(GraphItem pItem) {
        this.mGraphArray.add(pItem);
    }

    /**
     * 添加Graph实例，将该实例添加至mGraphArray列表
     */
    public void addGraphItem(int index, GraphItem graphItem) {
        this.mGraphArray.add(index, graphItem);
    }

    /**
     * 移除与packetArray中的包图形ID相同的图形
     *
     * @param packetArray 包列表
     */
    public void removeDiscardGraphItems(ArrayList<PACKET_INFO> packetArray) {
        int nGraphCount = this.mGraphArray.size();
        int nPacketCount = packetArray.size();

        // Nothing changes when either list is empty. Each graph consumes at most one packet with
        // its ID, and that packet is removed from the caller's packetArray. Decrementing
        // nPacketCount keeps the inner loop in range. Example: graph IDs [1,2,3] and packet graph
        // IDs [2,2] leave graphs [1,3], with one packet for ID 2 still in packetArray.
        if (nGraphCount > 0 && nPacketCount > 0) {
            boolean bFound = false;
            ArrayList<GraphItem> arrayRemain = new ArrayList<>();

            for (int i = 0; i < nGraphCount; i++) {
                for (int j = 0; j < nPacketCount; j++) {
                    if (this.mGraphArray.get(i).getGraphID() ==
                            packetArray.get(j).mPacket.mnGraphID) {
                        bFound = true;
                        packetArray.remove(j);
                        nPacketCount--;
                        break;
                    }
                }
                if (!bFound) {
                    arrayRemain.add(this.mGraphArray.get(i));
                }
                // Reset for each graph so that one match does not mark later graphs as found.
                bFound = false;
            }
            this.mGraphArray.clear();
            this.mGraphArray = arrayRemain;
        }
    }

    public void setGraphItemsCanvasSize(CSize csCanvas) {
        int nCount = this.mGraphArray.size();
        for (int i = 0; i < nCount; i++) {
            this.mGraphArray.get(i).setCanvasSize(csCanvas);
        }

    }
}
