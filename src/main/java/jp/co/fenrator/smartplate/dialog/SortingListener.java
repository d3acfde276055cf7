/*
 * Callback from SortingDialog carrying the resource id of the tapped sort button.
 */
package jp.co.fenrator.smartplate.dialog;

import java.util.EventListener;

public interface SortingListener extends EventListener {

    void onClick(int id);
}
