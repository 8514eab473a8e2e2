package belrenor.http;

/**
 * Progress of a download.
 */
public interface INotifyProgress
{
    /**
     * @param progress percent done, 0..100
     * @param speed    bytes per second
     */
    public void notifyProgress(int progress, int speed);
}
