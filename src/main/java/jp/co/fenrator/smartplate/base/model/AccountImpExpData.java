/*
 * Carries app and cloud strings: the two-argument constructor builds import input, the empty one
 * an import result filled through status and datas, and getters return an empty string when
 * TextUtil.stringIsNull flags a value.
 */
package jp.co.fenrator.smartplate.base.model;

import jp.co.fenrator.smartplate.common.TextUtil;

public class AccountImpExpData {

	public String app ;

	public String cloud;

	public StatusData status ;

	public ImportData datas ;

	public String getAppData() {
		return TextUtil.stringIsNull(app) ? "" : app ;
	}

	public String getCloudData() {
		return TextUtil.stringIsNull(cloud) ? "" : cloud ;
	}

	/** インポート用 */
	public AccountImpExpData(String app, String cloud){
		this.app = app ;
		this.cloud = cloud ;
	}

	/** インポート結果 */
	public AccountImpExpData(){}

	/**
	 * This is a non-static inner class, so creating one needs an enclosing AccountImpExpData
	 * instance.
	 */
	public class ImportData {
		public String app ;

		public String cloud ;

		public String getAppData() {
			return TextUtil.stringIsNull(app) ? "" : app ;
		}

		public String getCloudData() {
			return TextUtil.stringIsNull(cloud) ? "" : cloud ;
		}
	}

}
