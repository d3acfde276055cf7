/*
 * Plain mutable holder for one point item's name, points, release flag and ID.
 */
package jp.co.fenrator.smartplate.point;

public class PointItemData {
	public String itemName;
	public int point;
	public boolean isReleased;
	public int itemId;
}
