/*
 * A mutable holder built with all three values and changed through setters. Nothing is checked, so
 * a null path or a negative count is kept as given.
 */
package belrenor.ux.setting;

/**
 * One row of the local album list: the album (folder path or shown name), how many images it
 * holds and the image shown as its cover.
 */
public class PhotoAlbumLVItem {
    private String pathName;
    /**
     * Set by whoever builds the row; nothing here counts the folder's files again.
     */
    private int fileCount;
    private String firstImagePath;

    public PhotoAlbumLVItem(String pathName, int fileCount, String firstImagePath) {
        this.pathName = pathName;
        this.fileCount = fileCount;
        this.firstImagePath = firstImagePath;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }
}
