package jp.co.fenrator.smartplate.base.model;

//- total_count_type	Array			各アクションの参照数

//    - name	String（文字列）	任意	任意	アクション種類名（twitter/facebook/line。）
//    - count	String（文字列）	任意	任意	件数

public class AnalyticsTotalCountTypeData {

	public String name;
	public String count;

    /**
     * Sample only, with fixed name and count.
     */
    static AnalyticsTotalCountTypeData demo() {
        AnalyticsTotalCountTypeData self = new AnalyticsTotalCountTypeData();
        self.name = "Plate Name";
        self.count = "100";
        return self;
    }
}
