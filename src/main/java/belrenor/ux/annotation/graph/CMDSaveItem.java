/*
 * Plain public fields and a no-argument constructor let Gson write the snapshot as one JSON object
 * and rebuild it when the log is replayed. CMDType decides which of the other fields carry meaning
 * for that entry.
 */
package belrenor.ux.annotation.graph;

/**
 * Serializable snapshot of a board command for the local replay log. Only the fields of its
 * command are set; the others stay 0, false or null, and 0 reads back as "not set".
 */
public class CMDSaveItem {

    /**
     * 命令类型（ANNO_CMD_TYPE的序号）
     */
    public int CMDType = 0;
    /**
     * 画笔类型（DrawType的序号）
     */
    public int GraphPenType = 0;
    /**
     * 画笔颜色
     */
    public int GraphPenColor = 0;
    /**
     * 画笔粗细
     */
    public int GraphPenWidth = 0;
    /**
     * 历史图片文件名
     */
    public String FileName = null;
    /**
     * 画板缩放比例及偏移
     */
    public float BoardScale = 0f;
    public int BoardOffsetX = 0;
    public int BoardOffsetY = 0;
    /**
     * 撤销/恢复的图形序号及画图教师机IP（IP为0表示最近一次操作）
     */
    public int GraphId = 0;
    public int GraphIp = 0;
    /**
     * 自动擦除
     */
    public boolean AutoClean = false;

    public CMDSaveItem() {
    }
}
