/*
 * Wraps a status together with one content detail record.
 */
package jp.co.fenrator.smartplate.base.model;

import java.io.Serializable;

public class ContentDetailData implements Serializable {
	private static final long serialVersionUID = 1L;

	public StatusData status;
	public ContentDetailContentData content;
}
