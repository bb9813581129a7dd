package vn.lanbevan.sdk.lib;

/** Answer of an asynchronous SDK call. */
public interface ResultListener<T> {
    void onSuccess(T result);

    void onFail(String error);
}
