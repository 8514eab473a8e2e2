/*
 * Saves a GraphItem as plain values for history and can rebuild a GraphItem from them.
 * getDataFromGraphItem captures the ID, type ordinal, owner, colour, a width normalised to the
 * canvas width and the base scale. It also stores either the recovery packet for handwritten text
 * or the scaled point list for other shapes. getGraphItem reverses this on the given canvas and
 * turns the stored width back into pixels.
 */
package belrenor.ux.annotation.graph;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;

import belrenor.nt.Protocol;
import belrenor.ux.annotation.SbCanvas;
import belrenor.ux.annotation.WBShareCommon;

public class GraphSaveItem {

    /**
     * 历史记录序号
     */
    private int GraphId = 0;
    /**
     * 图形类型（对应GraphItem的枚举类型）
     */
    private int GraphType = 0;
    /**
     * 画图教师机IP
     */
    private int GraphIp = 0;
    /**
     * 颜色值
     */
    private int GraphColor = 0;
    /**
     * 粗细
     */
    private int GraphWidth = 0;
    /**
     * 图形（采用当时缩放因子）
     */
    private float GraphBaseScale = 1.0f;

    private ArrayList<PointF> GraphPoints = null;
    //手写类图形
    private Protocol.ANNO_COMPRESS_DRAWTEXT_PACKET Packet = null;

    public GraphSaveItem() {
    }

    public void getDataFromGraphItem(GraphItem itemstatus) {
        GraphId = itemstatus.mnGraphID;
        GraphType = itemstatus.mnType.ordinal();
        GraphIp = itemstatus.mdwOwnerInterface;
        int num = 0;
        if (itemstatus.mShgraph != null) {
            GraphColor = itemstatus.mShgraph.getColor();
            // 粗细按画布宽度归一化到0~65535
            GraphWidth = (int) ((float) itemstatus.mShgraph.getWidth() / itemstatus.mCanvasWidth * 65535.0f);
            GraphBaseScale = itemstatus.mShgraph.getBaseScale();
            num = itemstatus.mShgraph.mptArray.size();
        }

        if (GraphType == WBShareCommon.DrawType.DT_DRAW_TEXT.ordinal()) {
            ShHandWriteText shHandWriteText = (ShHandWriteText) itemstatus.mShgraph;
            Packet = shHandWriteText.getRecoveryPacket();
        } else {
            GraphPoints = new ArrayList<PointF>();
            for (int j = 0; j < num; j++) {
                PointF pfsrc = itemstatus.mShgraph.mptArray.get(j);
                // Each point is passed through getPointFInScale before saving, instead of being
                // stored as it appears in mptArray.
                PointF pf = itemstatus.getPointFInScale(pfsrc);
                GraphPoints.add(pf);
            }

        }
    }

    /**
     * 获取图形
     */
    public GraphItem getGraphItem(Context context, int dwLocalInterface, SbCanvas mSbCanvas) {
        GraphItem pItem ;
        // An ID of -1 gives a placeholder item and a DT_NONE type gives null, so callers must
        // handle a null result.
        if (GraphId == -1) {
            pItem = new GraphItem(true);//新建一个需要展示的空图形GraphItem，用作历史信息占位
        } else {
            if (GraphType == WBShareCommon.DrawType.DT_NONE.ordinal()) {
                pItem = null;
            } else {
                pItem = new GraphItem(context,"teacher",GraphId, dwLocalInterface,GraphIp,mSbCanvas);
                pItem.mbNeedSave = false;
                // setShgraph(GraphType) runs before any mShgraph setter, because everything after
                // it works on pItem.mShgraph.
                pItem.setShgraph(GraphType);
                pItem.mnPenWidth = GraphWidth;

                // Example: width 20 on a 1280-wide canvas was saved as 1023. On a 1920-wide canvas
                // that becomes 1023/65535*1920 ≈ 29.97, truncated to 29.
                int width = (int) ((float) GraphWidth / 65535.0f * (float) mSbCanvas.mnCanvasWidth);
                pItem.mShgraph.setWidth(width);
                pItem.mShgraph.setBaseScale(GraphBaseScale);
                pItem.mShgraph.setColor(GraphColor);
                pItem.mShgraph.setOwnerIP(GraphIp);
                pItem.mShgraph.setDrawerIP(dwLocalInterface);
                pItem.mShgraph.setDrawerName("recovery");
                pItem.mShgraph.setOwnerName("client");
                if (GraphType == WBShareCommon.DrawType.DT_DRAW_TEXT.ordinal()) {
                    ShHandWriteText shHandWriteText = (ShHandWriteText) pItem.mShgraph;
                    shHandWriteText.addRecoveryPoint(Packet);
                } else {
                    pItem.mShgraph.addRecoveryPoint(GraphPoints);
                }
                // Runs only after the packet or the points have been added.
                pItem.mShgraph.finishRecoveryGraph();
            }
        }
        return pItem;
    }
}
