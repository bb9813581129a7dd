/*
 * getData passes the base null result, so a registered handler gets onNetworkError.
 */
package vn.lanbevan.sdk.event.view;

public class DownloadNTPProvider extends BaseProvider {

    @Override
    protected void _doUpdateData() {
    }
}
