/*
 * Callback that receives the picked place's latitude and longitude as strings.
 */
package jp.co.fenrator.smartplate.dialog;

import java.util.EventListener;

public interface  SearchPlaceDialogListener extends EventListener {
    void select(String latitude, String longtitude);
}
