/*
 * A callback interface that receives an int id through onClick.
 */
package jp.co.fenrator.smartplate.dialog;

import java.util.EventListener;

public interface FilteringListener extends EventListener {
	void onClick(int id);
}
