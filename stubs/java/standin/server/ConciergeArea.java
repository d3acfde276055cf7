/*
 * Stand-in server for the app's JSON API, written from the app's calls (not the real server's code):
 * concierge users (ApiConcierge 1200-1203): the account's concierge users and the plates set for them.
 */
package standin.server;

import java.util.ArrayList;
import java.util.List;

public class ConciergeArea extends Area {

	public ConciergeArea(State state) {
		super(state);
	}

	@Override
	public void register(StandInServer server) {
		server.route("api/concierge/user_list", this::userList);
		server.route("api/concierge/set_plates", this::setPlates);
		server.route("api/concierge/get_plates", this::getPlates);
		server.route("api/concierge/delete_plate", this::deletePlate);
	}

	/** ConciergeData {status, users:[{id, parent_id, name, login_name, memo}]} */
	private Object userList(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		List<Json> users = new ArrayList<>();
		for (State.ConciergeUser user : state.conciergeUsers) {
			if (user.parentId == req.user.id) {
				users.add(new Json()
						.with("id", user.id)
						.with("parent_id", user.parentId)
						.with("name", user.name)
						.with("login_name", user.loginName)
						.with("memo", user.memo));
			}
		}
		return ok().with("users", users);
	}

	/** user_id, ids[]: the account's plates are added to the user's */
	private Object setPlates(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		State.ConciergeUser user = user(req, "user_id");
		if (user == null) {
			return answer(NOT_FOUND, "The user does not exist.");
		}
		if (req.list("ids").isEmpty()) {
			return answer(BAD_PARAMETER, "No plates.");
		}
		List<Integer> ids = new ArrayList<>();
		for (String id : req.list("ids")) {
			State.Plate plate = state.plate(toInt(id));
			if (plate == null || plate.userId != req.user.id) {
				return answer(AUTHORITY, "The plate is not the account's.");
			}
			ids.add(plate.id);
		}
		for (Integer id : ids) {
			if (!user.plateIds.contains(id)) {
				user.plateIds.add(id);
			}
		}
		return ok();
	}

	/** con_id. ConciergeData {status, tags:[{id, tag, name}]} */
	private Object getPlates(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		State.ConciergeUser user = user(req, "con_id");
		if (user == null) {
			return answer(NOT_FOUND, "The user does not exist.");
		}
		List<Json> tags = new ArrayList<>();
		for (int id : user.plateIds) {
			State.Plate plate = state.plate(id);
			tags.add(new Json().with("id", plate.id).with("tag", plate.tag).with("name", plate.name));
		}
		return ok().with("tags", tags);
	}

	/** con_id, tag_id */
	private Object deletePlate(Req req) {
		if (req.user == null) {
			return loginRequired();
		}
		State.ConciergeUser user = user(req, "con_id");
		if (user == null || !user.plateIds.remove(Integer.valueOf(toInt(req.get("tag_id"))))) {
			return answer(NOT_FOUND, "The plate is not set for this user.");
		}
		return ok();
	}

	/** The logged-in account's concierge user named by the parameter */
	private State.ConciergeUser user(Req req, String param) {
		int id = toInt(req.get(param));
		for (State.ConciergeUser user : state.conciergeUsers) {
			if (user.id == id && user.parentId == req.user.id) {
				return user;
			}
		}
		return null;
	}
}
