/*
 * Sort orders for analytics lists: by access count descending or ascending, and by name descending
 * or ascending. The comparators are inner non-static classes, so creating one needs an
 * AnalyticsUtil instance, as in new AnalyticsUtil().new TitleAscComparator(). Direction comes from
 * multiplying an ascending comparison by ASC or DESC. Null elements sort first in the
 * null-checking descending comparators and last in the ascending ones.
 */
package jp.co.fenrator.smartplate.common;

import java.util.Comparator;

import jp.co.fenrator.smartplate.analytics.AnalyticsPieListActivity;
import jp.co.fenrator.smartplate.base.model.AnalyticsCustomData;
import jp.co.fenrator.smartplate.base.model.AnalyticsTotalCountLocaleData;

public class AnalyticsUtil {

	/**
	 * Multiplying a compare result by DESC flips its sign. Example: counts 5 and 3 give (5-3)*-1 =
	 * -2, so 5 sorts first.
	 */
	public static final int ASC  =  1; // 昇順
	public static final int DESC = -1; // 降順

	/** Locale Comparator */
	public class LocaleListComparator implements Comparator<AnalyticsTotalCountLocaleData> {

		/**
		 * Here count is a String and is parsed on each comparison; a non-numeric count throws
		 * NumberFormatException.
		 */
		@Override
		public int compare(AnalyticsTotalCountLocaleData obj1, AnalyticsTotalCountLocaleData obj2) {
			// null check
			if (obj1 == null && obj2 == null) {
				return 0;
			}

			if (obj1 == null) {
				return -1;
			}

			if (obj2 == null) {
				return 1;
			}

			// アクセス回数の降順（値の大きいものが先）
			return (Integer.parseInt(obj1.count) - Integer.parseInt(obj2.count)) * DESC;
		}
	}

	// =================================================================
	//	データ並び替えComparator
	// =================================================================

	/** アクセス回数が多い順 */
	public class AccessDescComparator implements Comparator<AnalyticsPieListActivity.PieListData> {

		@Override
		public int compare(AnalyticsPieListActivity.PieListData obj1, AnalyticsPieListActivity.PieListData obj2) {
			// null check
			if (obj1 == null && obj2 == null) {
				return 0;
			}

            // obj1がnullの場合は-1、obj2がnullの場合は1を返す
            if (obj1 == null) {
                return -1;
            } else if (obj2 == null) {
                return 1;
            }

			// アクセス回数の降順（値の大きいものが先）
			return (obj1.count - obj2.count) * DESC;
		}
	}

	/** アクセス回数が多い順 */
    public class AccessDescComparator1 implements Comparator<AnalyticsPieListActivity.PieListData> {

		/**
		 * Has no null handling. Equal counts compare as 0.
		 */
		@Override
        public int compare(AnalyticsPieListActivity.PieListData obj1, AnalyticsPieListActivity.PieListData obj2) {

			// Compares with < and == rather than subtraction, giving only -1, 0 or 1, with higher
			// counts first.
			if (obj2.count < obj1.count) {
				return -1;
			 } else if (obj2.count == obj1.count) {
				return 0;
			 } else {
				return 1;
			 }
		}
	}

	/** アクセス回数が少ない順 */
	public class AccessAscComparator implements Comparator<AnalyticsPieListActivity.PieListData> {

		/**
		 * Ascending by count, with nulls going last.
		 */
		@Override
		public int compare(AnalyticsPieListActivity.PieListData obj1, AnalyticsPieListActivity.PieListData obj2) {
			// null check
			if (obj1 == null && obj2 == null) {
				return 0;
			}

			if (obj1 == null) {
				return 1;
			}

			if (obj2 == null) {
				return -1;
			}

			// アクセス回数の昇順（値の小さいものが先）
			return (obj1.count - obj2.count) * ASC;
		}
	}

    /** アクセス回数が多い順 */
    public class AccessDescComparator2 implements Comparator<AnalyticsCustomData.CustomDataUnitObj> {

        /**
         * Same ordering and null placement as AccessDescComparator, applied to custom data units.
         */
        @Override
        public int compare(AnalyticsCustomData.CustomDataUnitObj obj1, AnalyticsCustomData.CustomDataUnitObj obj2) {
            // null
            if (obj1 == null && obj2 == null) {
                return 0;
            }

            // obj1がnullの場合は-1、obj2がnullの場合は1を返す
            if (obj1 == null) {
                return -1;
            } else if (obj2 == null) {
                return 1;
            }

            // アクセス回数の降順（値の大きいものが先）
            return (obj1.count - obj2.count) * DESC;
        }
    }

	/** 名前が降順 */
	public class TitleDescComparator implements Comparator<AnalyticsPieListActivity.PieListData> {

		/**
		 * Reverses String.compareTo, which orders by UTF-16 code unit rather than by locale; a
		 * null name throws NullPointerException.
		 */
		@Override
		public int compare(AnalyticsPieListActivity.PieListData obj1, AnalyticsPieListActivity.PieListData obj2) {
			// null check
			if (obj1 == null && obj2 == null) {
				return 0;
			}

			if (obj1 == null) {
				return -1;
			}

			if (obj2 == null) {
				return 1;
			}

			// 文字列の降順
			return obj1.name.compareTo(obj2.name) * DESC;
		}
	}

	/** 名前が昇順 */
	public class TitleAscComparator implements Comparator<AnalyticsPieListActivity.PieListData> {

		/**
		 * Plain String.compareTo order, with nulls last.
		 */
		@Override
		public int compare(AnalyticsPieListActivity.PieListData obj1, AnalyticsPieListActivity.PieListData obj2) {
			// null check
			if (obj1 == null && obj2 == null) {
				return 0;
			}

			if (obj1 == null) {
				return 1;
			}

			if (obj2 == null) {
				return -1;
			}

			// 文字列の昇順
			return obj1.name.compareTo(obj2.name) * ASC;
		}
	}
}
