/*
 * Sorts incoming finished graph packets by finish number and releases them in sequence as each
 * expected number comes up. addPacket files a packet into mPacketArray in ascending order, or into
 * the discard list if its number is already behind mnFinishNo. dealPackets then moves the run
 * starting at mnFinishNo to the need-deal list while the callback approves. setFinishNo jumps the
 * expected number and sweeps the buffer in a similar way. Callers read and reset the need-deal and
 * discard lists, which are returned live.
 */
package belrenor.ux.annotation.graph;

import java.util.ArrayList;

import belrenor.nt.Protocol;
import belrenor.ux.annotation.PACKET_INFO;
import belrenor.ux.annotation.WBShareCommon;

public class ListFinishPackets {
    /**
     * 保存最新的接受的包所对应的完成线
     */
    protected int mnFinishNo = 0;
    /**
     * 回调指针对象
     */
    protected ICallback mpCallback = null;
    /**
     * 包列表
     */
    protected ArrayList<PACKET_INFO> mPacketArray = new ArrayList<PACKET_INFO>();
    /**
     * 需要处理的包列表
     */
    protected ArrayList<PACKET_INFO> mNeedDealPacketArray = new ArrayList<PACKET_INFO>();
    /**
     * 被丢弃的包的列表
     */
    protected ArrayList<PACKET_INFO> mDiscardPacketArray = new ArrayList<PACKET_INFO>();

    /**
     * 方法用途：释放所有数组空间
     */
    public void fressAllGraphics() {
        this.mPacketArray.clear();
        this.mNeedDealPacketArray.clear();
        this.mDiscardPacketArray.clear();
    }

    /**
     * 方法用途：重置NeedDealPacketArray 队列
     */
    public void resetNeedDealPacketArray() {
        this.mNeedDealPacketArray.clear();
    }

    /**
     * 方法用途：重置DiscardPacketArray队列
     */
    public void resetDisCardPacketArray() {
        this.mDiscardPacketArray.clear();
    }

    /**
     * 新的包添加
     */
    public void addPacket(Protocol.ELCSB_PACKET pPacket) {
        // 保存的数据包如果为图形，且充许接受则添加到数组列表
        if ((pPacket.mdwMagic == WBShareCommon.Packet_Type.PT_GRAPH.ordinal()) && (pPacket.mbFinish)) {
            PACKET_INFO pPacketInfo = new PACKET_INFO(pPacket, pPacket.mnPacketSize);
            this.sortPackets(pPacketInfo);
            // dealPackets runs only when something is buffered, so a packet discarded while the
            // buffer is empty triggers no callback.
            if (this.mPacketArray.size() > 0) {
                this.dealPackets();
            }
        }
    }

    /**
     * 方法用途：返回丢弃数组的句柄
     */
    public ArrayList<PACKET_INFO> getDisCardPacketArray() {
        // The live list is returned, so clearing or editing it changes this object's state.
        return this.mDiscardPacketArray;
    }

    /**
     * 方法用途：返回需要处理的数组列表
     */
    public ArrayList<PACKET_INFO> getNeedDealPacketArray() {
        return this.mNeedDealPacketArray;
    }

    /**
     * 方法用途：获取当前接受的包所对应的完成线
     */
    public int getFinishNo() {
        return this.mnFinishNo;
    }

    /**
     * 方法用途：设置当前接受的包所对应的完成线
     */
    public void setFinishNo(int nFinishNo) {
        int nDisCardCount = 0;
        this.mnFinishNo = nFinishNo;
        int nCount = this.mPacketArray.size();
        int i = 0;
        for (i = 0; i < nCount; i++) {
            // Depends on ascending order. Lower numbers come first and are discarded, then each
            // packet equal to the advancing number is released. All handled packets therefore sit
            // at the front and are removed from index 0. No callback is consulted here. Example:
            // buffer [3,5,6,9] with setFinishNo(5) discards 3, releases 5 and 6, leaves mnFinishNo
            // at 7 and the buffer as [9].
            if (this.mPacketArray.get(i).mPacket.mnFinishNo == this.mnFinishNo) {
                this.mnFinishNo++;
                this.mNeedDealPacketArray.add(this.mPacketArray.get(i));
                nDisCardCount++;
            } else if (this.mPacketArray.get(i).mPacket.mnFinishNo < this.mnFinishNo) {
                this.mDiscardPacketArray.add(this.mPacketArray.get(i));
                nDisCardCount++;
            }
        }
        if (nDisCardCount > 0) {
            for (i = 0; i < nDisCardCount; i++) {
                this.mPacketArray.remove(0);
            }
        }
    }

    /**
     * 方法用途：获取未处理的包数量
     */
    public int getNeedDealPacketCount() {
        return this.mNeedDealPacketArray.size();
    }

    /**
     * 方法用途：获取丢弃的包数量
     */
    public int getDisCardFinishPacketCount() {
        return this.mDiscardPacketArray.size();
    }

    /**
     * 内部功能函数：处理所有需要处理的PACKET
     */
    protected void dealPackets() {
        Protocol.ELCSB_PACKET pPacket;
        boolean bAddpoint = false;
        int nCount = this.mPacketArray.size();
        int nIndex = 0;
        for (nIndex = 0; nIndex < nCount; nIndex++) {
            pPacket = this.mPacketArray.get(nIndex).mPacket;
            // Because of &&, the callback is reached only when the numbers match, and SetCallBack
            // must have been called by then. The scan stops at the first gap or refusal. Example:
            // mnFinishNo 4 and buffer [4,5,7] release 4 and 5, leave mnFinishNo at 6 and remove
            // two from the front, leaving [7].
            if (pPacket.mnFinishNo == this.mnFinishNo
                    && this.mpCallback.isNextPacketTobe(pPacket)) { // 判断设置该包是否合法
                this.mnFinishNo++;
                bAddpoint = true;
                this.mNeedDealPacketArray.add(this.mPacketArray.get(nIndex));
            } else {
                break;
            }
        }
        if (bAddpoint) {
            for (int i = 0; i < nIndex; i++) {
                this.mPacketArray.remove(0);
            }
        }

    }

    /**
     * 内部功能函数：把包按顺序放置
     */
    protected void sortPackets(PACKET_INFO pPacketInfo) {
        Protocol.ELCSB_PACKET pPacket = pPacketInfo.mPacket;
        int nCount = this.mPacketArray.size();
        if (pPacket.mnFinishNo < this.mnFinishNo) {
            //当接受的包的完成线小于当前完成线
            this.mDiscardPacketArray.add(pPacketInfo);
        } else if (nCount == 0) {
            //当接受的包数组列表为空
            this.mPacketArray.add(pPacketInfo);
        } else {
            // Buffered numbers stay strictly ascending. A packet whose number equals one already
            // buffered fails every strict comparison and is added nowhere, not even to the discard
            // list.
            if (pPacket.mnFinishNo < this.mPacketArray.get(0).mPacket.mnFinishNo) {
                //当接受的包的完成线比当前包数列的最小线都小时,将该包放置到第一个位置
                this.mPacketArray.add(0, pPacketInfo);
            } else {
                if (pPacket.mnFinishNo > this.mPacketArray.get(nCount - 1).mPacket.mnFinishNo) {
                    //当接受的包的完成线比当前包数列的最大线都大时,将该包放置到最后一个位置
                    this.mPacketArray.add(nCount, pPacketInfo);
                } else {
                    for (int i = 0; i < nCount - 1; i++) {
                        if (pPacket.mnFinishNo > this.mPacketArray.get(i).mPacket.mnFinishNo
                                && pPacket.mnFinishNo < this.mPacketArray.get(i + 1).mPacket.mnFinishNo) {
                            //当接受的包的完成线比当前包数列某包大，又比后一包小时，将该包放置到两者之间
                            this.mPacketArray.add(i + 1, pPacketInfo);
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * 方法用途：设置回调
     */
    public void SetCallBack(ICallback pCallback) {
        this.mpCallback = pCallback;
    }

    /**
     * 方法用途：包处理回调接口
     */
    public interface ICallback {
        /**
         * 方法用途：判断设置该包是否合法
         */
        boolean isNextPacketTobe(Protocol.ELCSB_PACKET pPacket);
    }
}
