/*
 * Runs one analytics request per instance. The constructor stores a numeric task code, a parameter
 * bag and the device's default time zone ID. doInBackground then switches on the task code to one
 * private fetch method. Each fetch builds a GET query from Constants.getURL, the common analytics
 * parameters and the fields it reads from ApiAnalyticsParams, and parses the reply through
 * getJsonDataGet into a model of the expected type. It leaves that model, or an ErrorData if
 * anything throws, in the inherited obj field. Two demo builders return fixed model data without
 * building a request here.
 */
package jp.co.fenrator.smartplate.api;

import android.content.Context;

import java.util.Arrays;
import java.util.TimeZone;

import jp.co.fenrator.smartplate.R;
import jp.co.fenrator.smartplate.SmartPlateApp;
import jp.co.fenrator.smartplate.base.model.AnalyticsCustomData;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailData;
import jp.co.fenrator.smartplate.base.model.AnalyticsDetailOption;
import jp.co.fenrator.smartplate.base.model.AnalyticsDeviceCountData;
import jp.co.fenrator.smartplate.base.model.AnalyticsEveryHourData;
import jp.co.fenrator.smartplate.base.model.AnalyticsEveryMinuteData;
import jp.co.fenrator.smartplate.base.model.AnalyticsHomeData;
import jp.co.fenrator.smartplate.base.model.AnalyticsListData;
import jp.co.fenrator.smartplate.base.model.AnalyticsPlatformData;
import jp.co.fenrator.smartplate.base.model.AnalyticsTopData;
import jp.co.fenrator.smartplate.base.model.AnalyticsTopDataNew;
import jp.co.fenrator.smartplate.base.model.AnalyticsUserCookieData;
import jp.co.fenrator.smartplate.base.model.AnalyticsUserData;
import jp.co.fenrator.smartplate.base.model.ErrorData;
import jp.co.fenrator.smartplate.base.model.StatusData;
import jp.co.fenrator.smartplate.common.Constants;
import jp.co.fenrator.smartplate.common.DateUtil;
import jp.co.fenrator.smartplate.common.MAAMLog;
import jp.co.fenrator.smartplate.common.Util;

/**
 * @brief Analytics API
 */
public class ApiAnalytics extends BaseApi
{
	public static class detailOption
	{
	}

	/**
	 * Class.toString() yields "class " followed by the fully qualified name; that string is passed
	 * as the source label of every ErrorData built below.
	 */
	private String TAG = getClass().toString();

	/**
	 * Selects both the fetch method in doInBackground and, in most fetches, the endpoint via
	 * Constants.getURL(task); -1 is overwritten by the constructor.
	 */
	private int task = -1;
	/**
	 * Read by every fetch except the two home fetches; a null bag makes a fetch throw
	 * NullPointerException, which its catch turns into ErrorData.
	 */
	private ApiAnalyticsParams params = null;

	/**
	 * Captured once at construction, so a time zone change between construction and execution is
	 * not reflected; every request built in this class sends it as the tz parameter.
	 */
	private String timeZone;

	/**
	 * Stores the inputs only; no request is made until doInBackground runs.
	 */
	public ApiAnalytics(Context context, int task, ApiCallback callback, int callbackTaskId, ApiAnalyticsParams params)
	{
		super(context, callback, callbackTaskId);

		this.task = task;
		this.params = params;
		final TimeZone tz = TimeZone.getDefault();
		timeZone = tz.getID();
	}

	@Override
	protected String[] doInBackground(String... args)
	{
		// Locking on the shared Context serialises fetches from every instance built with the same
		// Context, so two tasks never run their requests at the same time.
		synchronized (context)
		{
			// Each case calls exactly one fetch; the fetch writes obj, since this method itself
			// always returns null.
			switch (task)
			{
			case 105:
				getAnalyticsList();
				break;
			case 120:
				getAnalyticsTagDetail();
				break;
			case 122:
				getAnalyticsTagDetailAll();
				break;
			case 121:
				getAnalyticsContentsDetail();
				break;
			case 123:
				getAnalyticsContentsDetailAll();
				break;
			case 106:
				getAnalyticsContentsList();
				break;
			case 100:
				getAnalyticsTop();
				break;
			case 101:
				getAnalyticsTopContents();
				break;
			case 130:
				getAnalyticsEveryHour();
				break;
			case 140:
				getAnalyticsEveryMinute();
				break;
			case 1000:
				getAnalyticsHome();
				break;
			case 1001:
				getAnalyticsHome2();
				break;

			case 111:
				getAnalyticsUserInfo();
				break;
			case 112:
				getAnalyticsPlatform();
				break;
			case 113:
				getAnalyticsCustom();
				break;
			case 115:
				getUserCookie();
				break;
			case 116:
				getCookieInfo();
				break;
			case 114:
				getDeviceCount();
				break;
			// 件数系タスクはすべて同じ取得処理
			case 150:
			case 151:
			case 152:
			case 153:
			case 154:
			case 155:
			case 156:
			case 157:
				// getTopCount builds its URL from the task field, so each of these eight codes
				// still reaches its own endpoint while sharing one query layout and one response
				// model.
				getTopCount();
				break;

			// An unknown code makes no request and leaves obj untouched.
			default:
				break;
			}
		}
		// The args passed in are ignored; results travel only through obj.
		return null;
	}

	/**
	 * Sends tz, start and end to the endpoint for the current count task and parses the reply as
	 * AnalyticsTopDataNew; any exception becomes ErrorData 20700, the same code the two home
	 * fetches use.
	 */
	private void getTopCount()
	{
		// Cleared first, so if building the request throws before getJsonDataGet returns, only the
		// ErrorData from the catch is left.
		obj = null;
		try
		{
			String req = Constants.getURL(task) + getCommonParamsAnalytics();
			req += createGetParams_tz(timeZone);
			req += createGetParams_start(params.start);
			req += createGetParams_end(params.end);
			obj = this.getJsonDataGet(req, new AnalyticsTopDataNew());
			if (obj instanceof AnalyticsTopDataNew)
			{
				AnalyticsTopDataNew dst = (AnalyticsTopDataNew) obj;
				// Converting to a string and comparing with "0" is equivalent to testing code ==
				// 0; a code of 3 gives "3" and skips the branch.
				String code = Integer.toString(dst.status.getCode());
				if ("0".equals(code))
				{
					obj = dst;
				}
			}
		} catch (final Exception e)
		{
			obj = new ErrorData(20700, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * Fetches per-cookie user data for either a tag or a content, parsed as
	 * AnalyticsUserCookieData, with ErrorData 20214 on failure.
	 */
	private void getUserCookie()
	{
		obj = null;
		try
		{
			String req = Constants.getURL(task) + getCommonParamsAnalytics();
			req += createGetParams_type(params.type);
			req += createGetParams_start(params.start);
			req += createGetParams_tz(timeZone);
			req += createGetParams_end(params.end);
			// type "0" selects the tag filter; any other non-null value, such as "1", selects
			// contentId. A null type throws NullPointerException here and ends as ErrorData.
			if (params.type.equals("0"))
			{
				req += createGetParams_tag(params.tag);
			}
			else
			{
				req += createGetParams_content_id(params.contentId);
			}
			req += createGetParams_key(params.keyword);
			req += createGetParams_label(params.labelId);
			// The three array filters are sent only when an option object was supplied; without it
			// the request carries no ost, ut or at parameters.
			if (null != params.option)
			{
				req += createGetParamsArray("ost", params.option.os, false);
				req += createGetParamsArray("ut", params.option.uu, false);
				req += createGetParamsArray("at", params.option.at, true);
			}
			obj = this.getJsonDataGet(req, new AnalyticsUserCookieData());
		} catch (final Exception e)
		{
			obj = new ErrorData(20214, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * Like getUserCookie but also sends the ck cookie value plus offset and direction for paging,
	 * and parses the reply as AnalyticsListData; failures give ErrorData 20215.
	 */
	private void getCookieInfo()
	{
		obj = null;
		try
		{
			String req = Constants.getURL(task) + getCommonParamsAnalytics();
			req += createGetParams_type(params.type);
			req += createGetParams_start(params.start);
			req += createGetParams_tz(timeZone);
			req += createGetParams_end(params.end);
			req += createGetParams("ck", params.cookie, true);
			req += createGetParams_offset(params.offset);
			req += createGetParams_direction(params.direction);
			if (params.type.equals("0"))
			{
				req += createGetParams_tag(params.tag);
			}
			else
			{
				req += createGetParams_content_id(params.contentId);
			}
			req += createGetParams_key(params.keyword);
			req += createGetParams_label(params.labelId);
			if (null != params.option)
			{
				req += createGetParamsArray("ost", params.option.os, false);
				req += createGetParamsArray("ut", params.option.uu, false);
				req += createGetParamsArray("at", params.option.at, true);
			}
			obj = this.getJsonDataGet(req, new AnalyticsListData());
		} catch (final Exception e)
		{
			obj = new ErrorData(20215, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * Sends only tz and tag to the endpoint for task 100-style requests; shares error code 20200
	 * with getAnalyticsTopContents.
	 */
	private void getAnalyticsTop()
	{
		obj = null;
		try
		{
			String req = Constants.getURL(task) + getCommonParamsAnalytics();
			req += createGetParams_tz(timeZone);
			req += createGetParams_tag(params.tag);
			obj = this.getJsonDataGet(req, new AnalyticsTopData());
		} catch (final Exception e)
		{
			obj = new ErrorData(20200, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * Content counterpart of getAnalyticsTop, filtering by contentId and parsing into the same
	 * AnalyticsTopData model.
	 */
	private void getAnalyticsTopContents()
	{
		obj = null;
		try
		{
			String req = Constants.getURL(task) + getCommonParamsAnalytics();
			req += createGetParams_tz(timeZone);
			// Uses createGetParams_id here, whereas the other content-filtered fetches use
			// createGetParams_content_id.
			req += createGetParams_id(params.contentId);
			obj = this.getJsonDataGet(req, new AnalyticsTopData());
		} catch (final Exception e)
		{
			obj = new ErrorData(20200, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * Builds a paged list query (start, end, offset, limit, direction) with keyword, label and
	 * optional array filters; differs from getAnalyticsContentsList only in the endpoint chosen by
	 * task and the error code.
	 */
	private void getAnalyticsList()
	{
		obj = null;
		try
		{
			String req = Constants.getURL(task) + getCommonParamsAnalytics();
			req += createGetParams_start(params.start);
			req += createGetParams_end(params.end);
			req += createGetParams_offset(params.offset);
			req += createGetParams_limit(params.limit);
			req += createGetParams_direction(params.direction);
			req += createGetParams_tz(timeZone);
			req += createGetParams_key(params.keyword);
			req += createGetParams_label(params.labelId);
			if (null != params.option)
			{
				req += createGetParamsArray("ost", params.option.os, false);
				req += createGetParamsArray("ut", params.option.uu, false);
				req += createGetParamsArray("at", params.option.at, true);
			}
			obj = this.getJsonDataGet(req, new AnalyticsListData());
		} catch (final Exception e)
		{
			obj = new ErrorData(20203, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * Same query layout as getAnalyticsList; the endpoint comes from the task code and failures
	 * report 20204 instead of 20203.
	 */
	private void getAnalyticsContentsList()
	{
		obj = null;
		try
		{
			String req = Constants.getURL(task) + getCommonParamsAnalytics();
			req += createGetParams_start(params.start);
			req += createGetParams_end(params.end);
			req += createGetParams_offset(params.offset);
			req += createGetParams_limit(params.limit);
			req += createGetParams_direction(params.direction);
			req += createGetParams_tz(timeZone);
			req += createGetParams_key(params.keyword);
			req += createGetParams_label(params.labelId);
			if (null != params.option)
			{
				req += createGetParamsArray("ost", params.option.os, false);
				req += createGetParamsArray("ut", params.option.uu, false);
				req += createGetParamsArray("at", params.option.at, true);
			}
			obj = this.getJsonDataGet(req, new AnalyticsListData());
		} catch (final Exception e)
		{
			obj = new ErrorData(20204, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * @brief getAnalyticsList()用デモデータ取得.
	 *
	 * @return AnalyticsListData
	 */
	AnalyticsListData getDemoAnalyticsListData()
	{
		AnalyticsListData dst = new AnalyticsListData();

		AnalyticsListData.AnalyticsDetail detail = new AnalyticsListData.AnalyticsDetail();

		AnalyticsListData.AnalyticsDetailTag detailTag = new AnalyticsListData.AnalyticsDetailTag();
		detailTag.icon = "";
		detailTag.name = "tag name";
		detailTag.plate = "Plate name";
		detailTag.nfc = 100;
		detailTag.qr = 100;
		// Totals are the sum of the two channel counts: 100 + 100 = 200 here and 200 + 200 = 400
		// for the contents entry.
		detailTag.total = 200;

		AnalyticsListData.AnalyticsDetailContents detailContents = new AnalyticsListData.AnalyticsDetailContents();
		detailContents.contents = "contents";
		detailContents.name = "My Name";
		detailContents.bookmark_id = 1232;
		detailContents.icon = "";
		detailContents.nfc = 200;
		detailContents.qr = 200;
		detailContents.total = 400;

		// Arrays.asList holds the same object three times, so changing one list entry changes all
		// three.
		detail.tag_data = Arrays.asList(detailTag, detailTag, detailTag);
		detail.contents_data = Arrays.asList(detailContents, detailContents, detailContents);
		detail.total = 2;
		detail.first_access = "";

		dst.analytics = detail;

		StatusData status = new StatusData();
		// Code 0 is the value the status checks in this class treat as success.
		status.code = 0;
		status.activate = 0;
		status.message = "";
		dst.status = status;

		return dst;
	}

	/**
	 * Filters one tag's detail by tag, tz, start, end and optional arrays; keyword and labelId are
	 * not sent here, unlike getAnalyticsTagDetailAll.
	 */
	private void getAnalyticsTagDetail()
	{
		obj = null;
		try
		{
			String req = Constants.getURL(task) + getCommonParamsAnalytics();
			req += createGetParams_tag(params.tag);
			req += createGetParams_tz(timeZone);
			req += createGetParams_start(params.start);
			req += createGetParams_end(params.end);
			if (null != params.option)
			{
				req += createGetParamsArray("ost", params.option.os, false);
				req += createGetParamsArray("ut", params.option.uu, false);
				req += createGetParamsArray("at", params.option.at, true);
			}
			obj = this.getJsonDataGet(req, new AnalyticsDetailData());
		} catch (final Exception e)
		{
			obj = new ErrorData(20202, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * Detail across all tags, so instead of a tag it sends keyword and label filters; failures
	 * report 20208.
	 */
	private void getAnalyticsTagDetailAll()
	{
		obj = null;
		try
		{
			String req = Constants.getURL(task) + getCommonParamsAnalytics();
			req += createGetParams_tz(timeZone);
			req += createGetParams_start(params.start);
			req += createGetParams_end(params.end);
			req += createGetParams_key(params.keyword);
			req += createGetParams_label(params.labelId);
			if (null != params.option)
			{
				req += createGetParamsArray("ost", params.option.os, false);
				req += createGetParamsArray("ut", params.option.uu, false);
				req += createGetParamsArray("at", params.option.at, true);
			}
			obj = this.getJsonDataGet(req, new AnalyticsDetailData());
		} catch (final Exception e)
		{
			obj = new ErrorData(20208, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * Content counterpart of getAnalyticsTagDetail, keyed by contentId, reporting 20207 on
	 * failure.
	 */
	private void getAnalyticsContentsDetail()
	{
		obj = null;
		try
		{
			String req = Constants.getURL(task) + getCommonParamsAnalytics();
			req += createGetParams_content_id(params.contentId);
			req += createGetParams_tz(timeZone);
			req += createGetParams_start(params.start);
			req += createGetParams_end(params.end);
			if (null != params.option)
			{
				req += createGetParamsArray("ost", params.option.os, false);
				req += createGetParamsArray("ut", params.option.uu, false);
				req += createGetParamsArray("at", params.option.at, true);
			}
			obj = this.getJsonDataGet(req, new AnalyticsDetailData());
		} catch (final Exception e)
		{
			obj = new ErrorData(20207, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * All-contents counterpart of getAnalyticsTagDetailAll; its query is identical apart from the
	 * endpoint chosen by task, with failure code 20209.
	 */
	private void getAnalyticsContentsDetailAll()
	{
		obj = null;
		try
		{
			String req = Constants.getURL(task) + getCommonParamsAnalytics();
			req += createGetParams_tz(timeZone);
			req += createGetParams_start(params.start);
			req += createGetParams_end(params.end);
			req += createGetParams_key(params.keyword);
			req += createGetParams_label(params.labelId);
			if (null != params.option)
			{
				req += createGetParamsArray("ost", params.option.os, false);
				req += createGetParamsArray("ut", params.option.uu, false);
				req += createGetParamsArray("at", params.option.at, true);
			}
			obj = this.getJsonDataGet(req, new AnalyticsDetailData());
		} catch (final Exception e)
		{
			obj = new ErrorData(20209, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * @brief 詳細データ用デモデータ取得.
	 *
	 * @return AnalyticsDetailData
	 */
	AnalyticsDetailData getDemoAnalyticsDetailData()
	{
		// Delegates entirely to the model's own demo factory, so both demo builders return data
		// shaped like a successful response.
		return AnalyticsDetailData.demo();
	}

	/**
	 * Hourly breakdown for one tag or content chosen by type, parsed as AnalyticsEveryHourData;
	 * failure code 20205.
	 */
	private void getAnalyticsEveryHour()
	{
		obj = null;
		try
		{
			String req = Constants.getURL(task) + getCommonParamsAnalytics();
			req += createGetParams_type(params.type);
			req += createGetParams_start(params.start);
			req += createGetParams_tz(timeZone);
			req += createGetParams_end(params.end);
			if (params.type.equals("0"))
			{
				req += createGetParams_tag(params.tag);
			}
			else
			{
				req += createGetParams_content_id(params.contentId);
			}
			req += createGetParams_key(params.keyword);
			req += createGetParams_label(params.labelId);
			if (null != params.option)
			{
				req += createGetParamsArray("ost", params.option.os, false);
				req += createGetParamsArray("ut", params.option.uu, false);
				req += createGetParamsArray("at", params.option.at, true);
			}
			obj = this.getJsonDataGet(req, new AnalyticsEveryHourData());
		} catch (final Exception e)
		{
			obj = new ErrorData(20205, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * Same query as getAnalyticsEveryHour; only the task endpoint, the AnalyticsEveryMinuteData
	 * model and failure code 20206 differ.
	 */
	private void getAnalyticsEveryMinute()
	{
		obj = null;
		try
		{
			String req = Constants.getURL(task) + getCommonParamsAnalytics();
			req += createGetParams_type(params.type);
			req += createGetParams_start(params.start);
			req += createGetParams_tz(timeZone);
			req += createGetParams_end(params.end);
			if (params.type.equals("0"))
			{
				req += createGetParams_tag(params.tag);
			}
			else
			{
				req += createGetParams_content_id(params.contentId);
			}
			req += createGetParams_key(params.keyword);
			req += createGetParams_label(params.labelId);
			if (null != params.option)
			{
				req += createGetParamsArray("ost", params.option.os, false);
				req += createGetParamsArray("ut", params.option.uu, false);
				req += createGetParamsArray("at", params.option.at, true);
			}
			obj = this.getJsonDataGet(req, new AnalyticsEveryMinuteData());
		} catch (final Exception e)
		{
			obj = new ErrorData(20206, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * Wraps a content top response in AnalyticsHomeData. It reads no params, so it works even with
	 * a null parameter bag.
	 */
	private void getAnalyticsHome()
	{
		obj = null;
		try
		{
			AnalyticsHomeData analyticsHome = new AnalyticsHomeData();
			// The endpoint is fixed to code 101, the same one getAnalyticsTopContents uses,
			// regardless of the task field.
			String req = Constants.getURL(101) + getCommonParamsAnalytics();
			req += createGetParams_tz(timeZone);
			obj = this.getJsonDataGet(req, new AnalyticsTopData());
			// If the parsed object is not an AnalyticsTopData, obj keeps whatever getJsonDataGet
			// returned.
			if (obj instanceof AnalyticsTopData)
			{
				AnalyticsTopData src = (AnalyticsTopData) obj;
				String code = Integer.toString(src.status.getCode());
				if ("0".equals(code))
				{
					analyticsHome.analyticsContentTop = src;
					// These conversions run after the fetch succeeded; if either throws, the catch
					// replaces the wrapped result with ErrorData 20700.
					final String END = DateUtil.getDateRfc2822End();
					String start = DateUtil.getDateRfc2822StartCustom(1) + " +0000";

					// 変換結果は使われない
					Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", start));
					Util.convertRfc2822toDate("yyyy/MM/dd HH:mm:ss", Util.convertRfc2822toDate1("yyyy/MM/dd HH:mm:ss", END + " +0000"));

					// On success the wrapper gets a fresh StatusData instead of the server's, so
					// callers see only the default status.
					analyticsHome.status = new StatusData();
					obj = analyticsHome;
				}
				else
				{
					// On a non-zero code the wrapper carries the server's status with
					// analyticsContentTop left unset, letting callers read the error through one
					// model type.
					analyticsHome.status = src.status;
					obj = analyticsHome;
				}
			}
		} catch (final Exception e)
		{
			obj = new ErrorData(20700, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * Same wrapping as getAnalyticsHome but against the fixed endpoint 100 without a tag filter,
	 * storing the result in analyticsTagTop.
	 */
	private void getAnalyticsHome2()
	{
		obj = null;
		try
		{
			AnalyticsHomeData analyticsHome = new AnalyticsHomeData();
			String req = Constants.getURL(100) + getCommonParamsAnalytics();
			req += createGetParams_tz(timeZone);
			obj = this.getJsonDataGet(req, new AnalyticsTopData());
			if (obj instanceof AnalyticsTopData)
			{
				AnalyticsTopData src = (AnalyticsTopData) obj;
				String code = Integer.toString(src.status.getCode());
				if ("0".equals(code))
				{
					analyticsHome.analyticsTagTop = src;
					analyticsHome.status = new StatusData();
					obj = analyticsHome;
				}
				else
				{
					analyticsHome.status = src.status;
					obj = analyticsHome;
				}
			}
		} catch (final Exception e)
		{
			obj = new ErrorData(20700, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * User breakdown for one tag or content, parsed as AnalyticsUserData; failure code 20210.
	 */
	private void getAnalyticsUserInfo()
	{
		obj = null;
		try
		{
			String req = Constants.getURL(task) + getCommonParamsAnalytics();
			req += createGetParams_type(params.type);
			req += createGetParams_start(params.start);
			req += createGetParams_tz(timeZone);
			req += createGetParams_end(params.end);
			if (params.type.equals("0"))
			{
				req += createGetParams_tag(params.tag);
			}
			else
			{
				req += createGetParams_content_id(params.contentId);
			}
			req += createGetParams_key(params.keyword);
			req += createGetParams_label(params.labelId);
			if (null != params.option)
			{
				req += createGetParamsArray("ost", params.option.os, false);
				req += createGetParamsArray("ut", params.option.uu, false);
				req += createGetParamsArray("at", params.option.at, true);
			}
			obj = this.getJsonDataGet(req, new AnalyticsUserData());
		} catch (final Exception e)
		{
			obj = new ErrorData(20210, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * Platform breakdown with the same query as getAnalyticsUserInfo, parsed as
	 * AnalyticsPlatformData; failure code 20211.
	 */
	private void getAnalyticsPlatform()
	{
		obj = null;
		try
		{
			String req = Constants.getURL(task) + getCommonParamsAnalytics();
			req += createGetParams_type(params.type);
			req += createGetParams_start(params.start);
			req += createGetParams_tz(timeZone);
			req += createGetParams_end(params.end);
			if (params.type.equals("0"))
			{
				req += createGetParams_tag(params.tag);
			}
			else
			{
				req += createGetParams_content_id(params.contentId);
			}
			req += createGetParams_key(params.keyword);
			req += createGetParams_label(params.labelId);
			if (null != params.option)
			{
				req += createGetParamsArray("ost", params.option.os, false);
				req += createGetParamsArray("ut", params.option.uu, false);
				req += createGetParamsArray("at", params.option.at, true);
			}
			obj = this.getJsonDataGet(req, new AnalyticsPlatformData());
		} catch (final Exception e)
		{
			obj = new ErrorData(20211, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	private void getAnalyticsCustom()
	{
		obj = null;
		try
		{
			// In app mode no request is made and the result is an empty AnalyticsCustomData.
			if (Util.isAppMode())
			{
				AnalyticsCustomData analyticsCustomData = new AnalyticsCustomData();
				// Status is left null, so callers that read status on this path must handle null.
				analyticsCustomData.status = null;

				obj = analyticsCustomData;
				// Returning inside try skips the request code; the catch is not involved.
				return;
			}

			String req = Constants.getURL(task) + getCommonParamsAnalytics();
			req += createGetParams_type(params.type);
			req += createGetParams_start(params.start);
			req += createGetParams_tz(timeZone);
			req += createGetParams_end(params.end);
			if (params.type.equals("0"))
			{
				req += createGetParams_tag(params.tag);
			}
			else
			{
				req += createGetParams_content_id(params.contentId);
			}
			req += createGetParams_key(params.keyword);
			req += createGetParams_label(params.labelId);
			if (null != params.option)
			{
				req += createGetParamsArray("ost", params.option.os, false);
				req += createGetParamsArray("ut", params.option.uu, false);
				req += createGetParamsArray("at", params.option.at, true);
			}
			obj = this.getJsonDataGet(req, new AnalyticsCustomData());
		} catch (final Exception e)
		{
			obj = new ErrorData(20212, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * Paged device count query: type picks tag or contentId before the date range, then offset,
	 * limit and direction; parsed as AnalyticsDeviceCountData with failure code 20213.
	 */
	private void getDeviceCount()
	{
		obj = null;
		try
		{
			String req = Constants.getURL(task) + getCommonParamsAnalytics();
			req += createGetParams_type(params.type);
			if (params.type.equals("0"))
			{
				req += createGetParams_tag(params.tag);
			}
			else
			{
				req += createGetParams_content_id(params.contentId);
			}
			req += createGetParams_start(params.start);
			req += createGetParams_end(params.end);
			req += createGetParams_tz(timeZone);
			req += createGetParams_offset(params.offset);
			req += createGetParams_limit(params.limit);
			req += createGetParams_direction(params.direction);
			req += createGetParams_key(params.keyword);
			req += createGetParams_label(params.labelId);
			if (null != params.option)
			{
				req += createGetParamsArray("ost", params.option.os, false);
				req += createGetParamsArray("ut", params.option.uu, false);
				req += createGetParamsArray("at", params.option.at, true);
			}

			obj = this.getJsonDataGet(req, new AnalyticsDeviceCountData());
		} catch (final Exception e)
		{
			obj = new ErrorData(20213, TAG, context.getString(R.string.error_get_data));
			MAAMLog.print(SmartPlateApp.DEBUG_MODE, e);
		}
	}

	/**
	 * Mutable input bag read by the fetch methods; each setter fills only the fields its task
	 * needs, and no setter clears the others. Reusing one instance across tasks therefore keeps
	 * earlier values, such as a type left from a previous call.
	 */
	public static class ApiAnalyticsParams
	{
		public String tag;
		public String contentId;
		public String type;
		public String start;
		public String end;
		public String offset;
		public String limit;
		public String direction;
		public String labelId;
		public String keyword;
		public AnalyticsDetailOption option;
		public String cookie;

		/**
		 * Sets only the date range and paging; offset and limit become decimal strings, so 20 and
		 * 50 are stored as "20" and "50".
		 */
		public void setDataAnalytics(String start, String end, int offset, int limit)
		{
			this.start = start;
			this.end = end;
			this.offset = Integer.toString(offset);
			this.limit = Integer.toString(limit);
		}

		public void setDataAnalyticsList(String start, String end, int offset, int limit, final String direction, final String labelId, final String keyword, final AnalyticsDetailOption option)
		{
			this.start = start;
			this.end = end;
			this.offset = Integer.toString(offset);
			this.limit = Integer.toString(limit);
			// Trimmed so " asc " is sent as "asc"; a null direction throws NullPointerException
			// here, in the caller's thread rather than inside a fetch's catch.
			this.direction = direction.trim();
			this.labelId = labelId;
			this.keyword = keyword;
			this.option = option;
		}

		public void setDataAnalyticsContentsList(String start, String end, int offset, int limit, final String direction, final String labelId, final String keyword,
				final AnalyticsDetailOption option)
		{
			this.start = start;
			this.end = end;
			this.offset = Integer.toString(offset);
			this.limit = Integer.toString(limit);
			this.direction = direction.trim();
			this.labelId = labelId;
			this.keyword = keyword;
			this.option = option;
		}

		/**
		 * labelId and keyword set here are not added to the query by getAnalyticsTagDetail.
		 */
		public void setDataAnalyticsTagDetail(String tag, String start, String end, final String labelId, final String keyword, final AnalyticsDetailOption option)
		{
			this.start = start;
			this.end = end;
			this.tag = tag;
			this.labelId = labelId;
			this.keyword = keyword;
			this.option = option;
		}

		public void setDataAnalyticsContentDetail(String contentId, String start, String end, final String labelId, final String keyword, final AnalyticsDetailOption option)
		{
			this.start = start;
			this.end = end;
			this.contentId = contentId;
			this.labelId = labelId;
			this.keyword = keyword;
			this.option = option;
		}

		public void setDataAnalyticsEveryHour(String start, String end, final String type, final String tag, final String contentId, final String labelId, final String keyword,
				final AnalyticsDetailOption option)
		{
			this.start = start;
			this.end = end;
			this.type = type;
			this.tag = tag;
			this.contentId = contentId;
			this.labelId = labelId;
			this.keyword = keyword;
			this.option = option;
		}

		public void setDataAnalyticsEveryMinute(String start, String end, final String type, final String tag, final String contentId, final String labelId, final String keyword,
				final AnalyticsDetailOption option)
		{
			this.start = start;
			this.end = end;
			this.type = type;
			this.tag = tag;
			this.contentId = contentId;
			this.labelId = labelId;
			this.keyword = keyword;
			this.option = option;
		}

		public void setDataAnalyticsUser(String start, String end, final String type, final String tag, final String contentId, final String labelId, final String keyword,
				final AnalyticsDetailOption option)
		{
			this.start = start;
			this.end = end;
			this.type = type;
			this.tag = tag;
			this.contentId = contentId;
			this.labelId = labelId;
			this.keyword = keyword;
			this.option = option;
		}

		public void setDataAnalyticsPlatform(String start, String end, final String type, final String tag, final String contentId, final String labelId, final String keyword,
				final AnalyticsDetailOption option)
		{
			this.start = start;
			this.end = end;
			this.type = type;
			this.tag = tag;
			this.contentId = contentId;
			this.labelId = labelId;
			this.keyword = keyword;
			this.option = option;
		}

		public void setDataAnalyticsCustom(String start, String end, final String type, final String tag, final String contentId, final String labelId, final String keyword,
				final AnalyticsDetailOption option)
		{
			this.start = start;
			this.end = end;
			this.type = type;
			this.tag = tag;
			this.contentId = contentId;
			this.labelId = labelId;
			this.keyword = keyword;
			this.option = option;
		}

		/**
		 * Fills every field getDeviceCount reads; note the argument order starts with type,
		 * contentId and tag, unlike the other setters, which start with the dates.
		 */
		public void setDataAnalyticsDeviceCount(String type, String contentId, String tag, String start, String end, int offset, int limit, String direction, final String labelId,
				final String keyword, final AnalyticsDetailOption option)
		{
			this.type = type;
			this.contentId = contentId;
			this.tag = tag;
			this.start = start;
			this.end = end;
			this.offset = Integer.toString(offset);
			this.limit = Integer.toString(limit);
			this.direction = direction.trim();
			this.labelId = labelId;
			this.keyword = keyword;
			this.option = option;
		}

		public void setDataAnalyticsUserCookie(String start, String end, final String type, final String tag, final String contentId, final String labelId, final String keyword,
				final AnalyticsDetailOption option)
		{
			this.start = start;
			this.end = end;
			this.type = type;
			this.tag = tag;
			this.contentId = contentId;
			this.labelId = labelId;
			this.keyword = keyword;
			this.option = option;
		}

		/**
		 * The only setter that fills cookie, which getCookieInfo sends as ck; direction is trimmed
		 * and must be non-null, as in the other paged setters.
		 */
		public void setDataAnalyticsUserCookieInfo(String start, String end, final String type, final String tag, final String contentId, final String labelId, final String keyword,
				final String cookie, int offset, int limit, final String direction, final AnalyticsDetailOption option)
		{
			this.start = start;
			this.end = end;
			this.type = type;
			this.tag = tag;
			this.contentId = contentId;
			this.labelId = labelId;
			this.keyword = keyword;
			this.cookie = cookie;
			this.offset = Integer.toString(offset);
			this.limit = Integer.toString(limit);
			this.direction = direction.trim();
			this.option = option;
		}
	}
}
