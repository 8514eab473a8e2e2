/*
 * Plain public fields and a no-argument constructor let Gson write an entry as one JSON object and
 * build it back when the log is read. A reader must check mDataType before using either payload,
 * since the other one is null.
 */
package belrenor.ux.annotation;

import belrenor.ux.annotation.graph.CMDSaveItem;
import belrenor.ux.annotation.graph.GraphSaveItem;

/**
 * One entry of a board's local replay log (recovery/&lt;canvasId&gt;/board.json, one Gson line per
 * entry). mDataType is an ANNO_DATA_TYPE ordinal and tells which payload is set: ANNO_CMD fills
 * mCMDSaveItem, ANNO_DATA fills mGraphSaveItem. The other stays null and is left out of the JSON.
 */
public class BoardSaveMSG {

    public int mDataType = 0;
    public CMDSaveItem mCMDSaveItem = null;
    public GraphSaveItem mGraphSaveItem = null;

    public BoardSaveMSG() {
    }
}
