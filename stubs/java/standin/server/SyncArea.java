/*
 * Stand-in server for the app's JSON API, written from the app's calls (not the real server's code):
 * data migration (ApiSync 800/810/820). The local tables (bookmark, tag, label, links, purchase)
 * the app sends are kept with the account, and handed back to load_datas.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class SyncArea extends Area {

	public SyncArea(State state) {
		super(state);
	}

	@Override
	public void register(StandInServer server) {
		server.route("api/load_datas.php", this::load);
		server.route("api/save_datas.php", req -> save(req, false));
		server.route("convert_app_data.php", req -> save(req, true));
	}

	/** AllData {status, datas:{tables:{bookmark[], tag[], label[], links[], purchase[]}}} */
	private Object load(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		JsonObject tables = req.user.tables == null ? new JsonObject() : req.user.tables;
		return ok().with("datas", new Json().with("tables", tables));
	}

	/** form datas = {"tables":{...}}; convert: the account now holds the app's local data */
	private Object save(Req req, boolean convert) {
		if (req.user == null) {
			return loginRequired();
		}
		JsonElement tables;
		try {
			tables = JsonParser.parseString(req.get("datas")).getAsJsonObject().get("tables");
		} catch (RuntimeException e) {
			return answer(BAD_PARAMETER, "No data.");
		}
		req.user.tables = tables != null && tables.isJsonObject() ? tables.getAsJsonObject() : new JsonObject();
		if (convert) {
			req.user.converted = 1;
		}
		return ok();
	}
}
