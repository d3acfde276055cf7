/*
 * Defines the callback that receives a status, a request code and a result object.
 */
package jp.co.fenrator.smartplate.api;

public interface ApiCallback {

    public static final int SUCCESS = 0;
    public static final int ERROR = -1;
    public void callback(int statusCode, int requestCode, Object object);

}
