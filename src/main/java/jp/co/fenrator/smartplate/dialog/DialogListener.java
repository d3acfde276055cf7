package jp.co.fenrator.smartplate.dialog;

import java.util.EventListener;

/**
 * Yes/no callback. Both methods take the same int id, so one implementation can branch on it.
 */
public interface DialogListener extends EventListener {

    /**
     * 'はい' is selected.
     */
    abstract void yes(int id);

    /**
     * 'いいえ' is selected.
     */
    abstract void no(int id);
}
