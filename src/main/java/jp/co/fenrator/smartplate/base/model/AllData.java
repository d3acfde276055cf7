/*
 * Wraps a status and nested Datas, whose Tables hold bookmark, links, label, tag and purchase
 * lists from the database models.
 */
package jp.co.fenrator.smartplate.base.model;

import java.util.List;

import jp.co.fenrator.smartplate.database.model.Bookmark;
import jp.co.fenrator.smartplate.database.model.Label;
import jp.co.fenrator.smartplate.database.model.Links;
import jp.co.fenrator.smartplate.database.model.Tag;

public class AllData {

	public StatusData status ;

	public Datas datas ;

	/**
	 * These are non-static inner classes, so each instance needs an enclosing instance.
	 */
	public class Datas
	{
		public Tables tables ;
	}

	public class Tables
	{
		/**
		 * Any of these lists is null until it is assigned, so check each one before iterating.
		 */
		public List<Bookmark> bookmark ;
		public List<Links> links ;
		public List<Label> label ;
		public List<Tag> tag ;
		public List<jp.co.fenrator.smartplate.database.model.Purchase> purchase ;
	}

}
