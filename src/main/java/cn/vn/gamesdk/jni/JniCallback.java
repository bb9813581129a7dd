package cn.vn.gamesdk.jni;

/**
 * Implemented in native code. Java calls these to report SDK results back to the game, and code 0
 * means success.
 */
public class JniCallback {

    /**
     * @param code 
     *     0 login success
     */
    public static native void nativeLoginResultCallback(int code, String signedData, String signString);
    
    /**
     * logout callback
     * @param code
     *     0 logout success
     */
    public static native void nativeLogoutCallback(int code);

    /**
     * @param code 
     *     0 pay success
     */
    public static native void nativePayCallback(int code);

}
