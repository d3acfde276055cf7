/*
 * Holds a status and a single total with its per-type units, a one-period version of the
 * AnalyticsTopData layout.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

/**
 * QR別・開封別詳細解析用のアナリティクスホーム（総計系）
 */
public class AnalyticsTopDataNew {
    public StatusData status;
    public AnalyticsTopDetail analytics;

    public class AnalyticsTopDetail {
        public int count;//合計アクセス
        public List<AnalyticsTopUnit> details;
    }

    public class AnalyticsTopUnit {
        public String type;//NFC・QRなどのタイプ
        public int count;//各タイプの合計アクセス
    }
}
