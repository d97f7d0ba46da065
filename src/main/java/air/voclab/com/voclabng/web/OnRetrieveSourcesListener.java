/*
 * Callbacks through which a source retrieval reports an error, its progress and its completion.
 */
package air.voclab.com.voclabng.web;

public interface OnRetrieveSourcesListener {

    public void onError(String errorMsg);
    public void onCompletedAll();
    public void onSetupProgressBar(int max);
    public void onProgressUpdate(int totalProgress);
}
