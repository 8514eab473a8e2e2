/*
 * Holds the current drawing settings: a colour with its index in GraphHelper.COLOR, a width that
 * the getters reset to 0 when it lies outside 0..100, and a graph selector. The pen and eraser
 * pixel widths are derived from that width.
 */
package belrenor.ux.annotation.graph;

/**
 * 绘图数据区
 */
public class GraphMsg {

    /**
     * this.color 的下标
     */
    private int colorIndex = 0;
    /**
     * 绘图颜色
     */
    private int color = GraphHelper.COLOR[0];
    /**
     * 画笔粗细
     */
    private int width = 50;
    /**
     * 图形
     */
    private int graph = 4;

    public void setColor(int color) {
        this.color = color;
        this.colorIndex = 0;
        // Checks COLOR[0] through COLOR[5]; if none match, the index falls back to 0 but the given
        // colour is still kept.
        while (!(this.color == GraphHelper.COLOR[colorIndex])) {
            this.colorIndex++;
            if (this.colorIndex > 5) {
                this.colorIndex = 0;
                break;
            }
        }
    }

    public int getColor() {
        return this.color;
    }

    /**
     * 通过下标设置颜色
     *
     * @param index 下标
     */
    public void setColorByIndex(int index) {
        this.colorIndex = index;
        this.color = GraphHelper.COLOR[index];
    }

    public int getWidth() {
        // An out-of-range width is stored back as 0, not just returned as 0.
        if (this.width < 0 || this.width > 100) {
            this.width = 0;
        }
        return this.width;
    }

    public int getPaintWidth() {
        if (this.width < 0 || this.width > 100) {
            this.width = 0;
        }
        // Integer division: width 50 gives 50/5+2 = 12, and width 0 gives 2.
        return this.width / 5 + 2;
    }

    public int getEraserWidth() {
        if (this.width < 0 || this.width > 100) {
            this.width = 0;
        }
        // Width 50 gives 50/2.5+2 = 22, and width 100 gives 42.
        return (int) (this.width / 2.5 + 2);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getGraph() {
        return this.graph;
    }

    public void setGraph(int graph) {
        this.graph = graph;
    }

    public int getColorIndex() {
        return this.colorIndex;
    }

}
