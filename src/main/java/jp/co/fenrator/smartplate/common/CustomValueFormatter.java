/*
 * Formats chart values as whole numbers with grouping, e.g. 1234.6 becomes "1,235" in an English
 * locale.
 */
package jp.co.fenrator.smartplate.common;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

/**
 * グラフの値の表示形式（整数・カンマ区切り）
 */
public class CustomValueFormatter implements ValueFormatter {

	private DecimalFormat mFormat = new DecimalFormat("#,##0");

	@Override
	public String getFormattedValue(float value) {
		return mFormat.format(value);
	}
}
