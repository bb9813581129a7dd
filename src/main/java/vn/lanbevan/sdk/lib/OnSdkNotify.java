package vn.lanbevan.sdk.lib;

/** Notice from an SDK module to the game (tag of the module, a code, optional data). */
public interface OnSdkNotify {
    void onSdkNotify(String tag, int code, String data);
}
