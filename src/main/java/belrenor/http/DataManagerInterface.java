/*
 * Callback through which the HTTP tasks return a response body, with null meaning the request
 * failed.
 */
package belrenor.http;

public interface DataManagerInterface
{
    public void getDataOnResult(String responseBody);
}
